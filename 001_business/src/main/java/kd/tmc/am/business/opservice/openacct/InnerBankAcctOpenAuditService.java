/*
 * Moves audited open-account applications on to handling. process does nothing. afterProcess sets
 * every bill to HANDLE and saves all of them, then pushes only those whose finorgtype equals the
 * clearinghouse value through pushinneraccount with isneedvalidate set to "false". Because the
 * save comes first, the HANDLE status is stored before the push runs.
 */
package kd.tmc.am.business.opservice.openacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * description 银行账户开户申请审核服务：审核后进入办理，结算中心的开户申请下推内部账户受理单
 */
public class InnerBankAcctOpenAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("finorgtype");
        return selector;
    }

    /**
     * Left empty; all work happens in afterProcess.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    /**
     * Runs after the audit has set the bills to audited: every bill moves on to HANDLE, and the
     * settlement-centre ones are pushed to the inner account acceptance bill.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        List<DynamicObject> innerBills = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", BillStatusEnum.HANDLE.getValue());
            // Objects.equals treats a null finorgtype as not clearinghouse, so such a bill is set
            // to HANDLE but not pushed.
            if (Objects.equals(dataEntity.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                innerBills.add(dataEntity);
            }
        }
        SaveServiceHelper.save(dataEntities);
        if (!innerBills.isEmpty()) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("isneedvalidate", "false");
            // operationResult is replaced only when at least one bill is pushed.
            operationResult = TmcOperateServiceHelper.execOperate("pushinneraccount", "am_accopenbill",
                    innerBills.toArray(new DynamicObject[0]), option);
        }
    }
}
