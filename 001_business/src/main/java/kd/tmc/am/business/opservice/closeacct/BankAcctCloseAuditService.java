/*
 * Approves account close bills. For each bill it loads the full account, copies the bill's close
 * date and reason onto it, sets the status to NORMAL and runs the account's "closeacct" operation
 * with validation off.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * description 银行账户关闭单审核服务
 */
public class BankAcctCloseAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the bill's account reference and close details to the parent's selector list.
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("closereason");
        selector.add("closedate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            DynamicObject bankAcct = data.getDynamicObject("accountbank");
            // The bill holds only a reference, so the full account is loaded before fields are set
            // on it and it is passed to the operation.
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank");
            Date closeDate = data.getDate("closedate");
            String closeReason = data.getString("closereason");
            // 正常
            bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
            bankAcct.set("closedate", closeDate);
            bankAcct.set("closereason", closeReason);
            // 关闭银行账户
            OperateOption option = OperateOption.create();
            option.setVariableValue("isneedvalidate", "false");
            // The operation runs once per bill, each time on a single account.
            TmcOperateServiceHelper.execOperate("closeacct", "am_accountbank",
                    new DynamicObject[]{bankAcct}, option);
        }
    }
}
