/*
 * Asks the downloadbankstatement service of fi/cas to run download once for each selected bank
 * account, passing the account's id; getSelector loads only company and bankaccountnumber.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 按银行账户下载银行对账单
 *
 */
public class BankStatementDownSchService extends AbstractTmcBizOppService {
    public List<String> getSelector() {
        // Starts a new list rather than calling super.getSelector, so the parent's fields are not
        // added.
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("bankaccountnumber");
        return selector;
    }
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject accountBank = dataEntities[i];
            DispatchServiceHelper.invokeBizService("fi", "cas", "downloadbankstatement",
                    "download", new Object[]{accountBank.getLong("id")});
        }
    }
}
