/*
 * Closes the bank accounts it receives. It takes an optional close reason and date from the
 * operation variables, sets each account to CLOSED, and turns off the direct-connection flag of
 * accounts that have it on and have no internal account. That last case also calls the bank sync.
 * All accounts are saved in one batch after the loop.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * description 银行账户关闭服务
 */
public class BankAcctCloseService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("acctstatus");
        selector.add("closereason");
        selector.add("closedate");
        selector.add("issetbankinterface");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bankAcct : dataEntities) {
            // The same operation variables are read for each account, so every account in the
            // batch gets the same reason and date.
            Map<String, String> param = this.getOperationVariable();
            if (!EmptyUtil.isEmpty(param)) {
                String reason = param.get("closereason");
                String closeDate = param.get("closedate");
                // An empty or missing value leaves the account's existing field unchanged.
                if (!EmptyUtil.isEmpty(reason)) {
                    bankAcct.set("closereason", reason);
                }
                if (!EmptyUtil.isEmpty(closeDate)) {
                    // Parsed with date and time, in the form yyyy-MM-dd HH:mm:ss.
                    bankAcct.set("closedate", DateUtils.stringToDate(closeDate, "yyyy-MM-dd HH:mm:ss"));
                }
            }
            bankAcct.set("acctstatus", BankAcctStatusEnum.CLOSED.getValue());
            boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
            // The inneracct check uses a separately loaded bd_accountbanks copy, not the passed
            // entity.
            DynamicObject info = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),
                    "bd_accountbanks");
            //关闭直联
            if(info.getDynamicObject("inneracct")==null && isSetBankInterface){
                bankAcct.set("issetbankinterface","0");
                // The sync receives the loaded copy, not bankAcct, together with true.
                BankServiceHelper.syncAccount(info,true);
            }
        }
        // Saved once after the loop, so the status and flag changes of all accounts are written
        // together.
        SaveServiceHelper.save(dataEntities);
    }
}
