/*
 * Audits account close bills, split by whether the bill's account is inner. process keeps bills
 * whose account BankAcctHelper reports as inner in the innerBills field and hands the rest at once
 * to a new BankAcctCloseAuditService. afterProcess then sets the kept bills to HANDLE, saves them
 * and pushes them through pushinneraccount on am_acctclosebill. innerBills is the only state
 * passed between the two methods, so afterProcess depends on process having run earlier on the
 * same instance.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * description 内部账户关闭单审核服务：内部账户的关闭单下推内部账户受理单，其余账户直接关闭
 */
public class InnerBankAcctCloseAuditService extends AbstractTmcBizOppService {

    /**
     * Filled by process and read by afterProcess on the same service instance.
     */
    private final List<DynamicObject> innerBills = new ArrayList<>();

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("closedate");
        selector.add("closereason");
        selector.add("billstatus");
        return selector;
    }

    /**
     * Bills of inner accounts wait for the inner finance acceptance; the others close their account
     * as the bank account close audit does.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Example: of three bills where one has an inner account, that one goes to innerBills and
        // the other two are audited here.
        List<DynamicObject> bankBills = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            if (BankAcctHelper.isInnerAcct(data.getDynamicObject("accountbank"))) {
                innerBills.add(data);
            } else {
                bankBills.add(data);
            }
        }
        // No delegate service is created when every bill is inner.
        if (!bankBills.isEmpty()) {
            new BankAcctCloseAuditService().process(bankBills.toArray(new DynamicObject[0]));
        }
    }

    /**
     * After the audit, the inner account bills are handled and pushed to the inner account
     * acceptance bill.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // Nothing is saved or pushed when no bill had an inner account.
        if (innerBills.isEmpty()) {
            return;
        }
        for (DynamicObject data : innerBills) {
            data.set("billstatus", BillStatusEnum.HANDLE.getValue());
        }
        DynamicObject[] bills = innerBills.toArray(new DynamicObject[0]);
        // The HANDLE status is stored before the push runs.
        SaveServiceHelper.save(bills);
        OperateOption option = OperateOption.create();
        // The push operation receives isneedvalidate as the string "false".
        option.setVariableValue("isneedvalidate", "false");
        // Overwrites the inherited operationResult with the push's result.
        operationResult = TmcOperateServiceHelper.execOperate("pushinneraccount", "am_acctclosebill", bills, option);
    }
}
