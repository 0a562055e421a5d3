/*
 * Supplies BankAcctCloseService as the business service and BankAcctCloseValidator as the
 * validator, creating a new instance of each on every call.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.opservice.closeacct.BankAcctCloseService;
import kd.tmc.am.business.validate.closeacct.BankAcctCloseValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctCloseOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankAcctCloseService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseValidator();
    }
}
