/*
 * Scheduled task that asks the cas service of the fi cloud to run automatic bank reconciliation.
 * It makes one dispatch call per selected bank account.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 按银行账户自动银企对账
 *
 */
public class BankVCCheckScheduleService extends AbstractTmcBizOppService {
    /**
     * Builds its own list instead of extending super.getSelector(), so only company and account
     * number are requested explicitly.
     */
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("bankaccountnumber");
        return selector;
    }
    /**
     * Each selected account triggers one automatic reconciliation call in the cas app, passing only its id.
     */
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject accountBank = dataEntities[i];
            // There is no try/catch around the dispatch, so a failure for one account stops the
            // accounts after it.
            DispatchServiceHelper.invokeBizService("fi", "cas", "bankvccheck",
                    "check", new Object[]{accountBank.getLong("id")});
        }
    }
}
