/*
 * Generates bank accounts from open-account applications through the pushaccount operation on
 * am_accopenbill. Applications whose finorgtype equals the clearinghouse value are left out. Those
 * are pushed to the inner account acceptance bill by InnerBankAcctOpenAuditService instead.
 */
package kd.tmc.am.business.opservice.openacct;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * description 银行账户开户申请生成银行账户（结算中心的内部账户由内部账户受理单生成）
 */
public class BankAcctOpenPushService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("finorgtype");
        selector.add("muiticurrency");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Keeps only non-clearinghouse bills. Because Objects.equals is used, a null finorgtype
        // counts as non-clearinghouse.
        DynamicObject[] bankBills = Arrays.stream(dataEntities)
                .filter(bill -> !Objects.equals(bill.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue()))
                .toArray(DynamicObject[]::new);
        // When every bill is a clearinghouse bill, nothing is pushed and operationResult keeps its
        // earlier value.
        if (bankBills.length > 0) {
            operationResult = TmcOperateServiceHelper.execOperate("pushaccount", "am_accopenbill", bankBills, OperateOption.create());
        }
    }
}
