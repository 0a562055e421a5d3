/*
 * On save, sets each bank account strategy record to audited and enabled. Each field is
 * overwritten only when it already holds a value, so a null status or enable stays null.
 */
package kd.tmc.am.business.opservice.strategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * describe: 银行账户策略保存时将状态置为已审核并启用
 */
public class BankAcctStrategySaveService extends AbstractTmcBizOppService {

    public void process(DynamicObject[] dynamicObjects) throws KDException {
        for (DynamicObject dataEntity : dynamicObjects) {
            if (dataEntity.get("status") != null) {
                dataEntity.set("status", BillStatusEnum.AUDIT.getValue());
            }
            if (dataEntity.get("enable") != null) {
                dataEntity.set("enable", BaseEnableEnum.ENABLE.getValue());
            }
        }
    }
}
