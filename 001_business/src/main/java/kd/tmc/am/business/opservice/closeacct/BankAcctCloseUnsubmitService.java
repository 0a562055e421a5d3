/*
 * Moves accounts out of closing when a close bill's submission is withdrawn, and also handles each
 * account's internal account where there is one.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * description 关闭单撤销提交
 */
public class BankAcctCloseUnsubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the bill's account reference and status fields to the parent's selector list.
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("acctstatus");
        selector.add("inneracct");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Reverses close submit: the accounts, and the internal accounts set to closing at submit,
        // go back to normal; each kind is saved in one batch.
        List<DynamicObject> bankAccts = new ArrayList<>(dataEntities.length);
        List<DynamicObject> innerAccts = new ArrayList<>();
        for (DynamicObject closeBill : dataEntities) {
            DynamicObject bankAcct = closeBill.getDynamicObject("accountbank");
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), bankAcct.getDynamicObjectType());
            //  正常
            bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
            bankAccts.add(bankAcct);
            // Read from the reloaded account, so an account with no internal account is skipped.
            DynamicObject innerAcct = bankAcct.getDynamicObject("inneracct");
            if (innerAcct != null) {
                innerAcct = TmcDataServiceHelper.loadSingle(innerAcct.getPkValue(), "ifm_inneracct");
                innerAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
                innerAccts.add(innerAcct);
            }
        }
        // Bank accounts are saved before internal accounts. When no account had an internal
        // account, the second save gets an empty array.
        SaveServiceHelper.save(bankAccts.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(innerAccts.toArray(new DynamicObject[0]));
    }
}
