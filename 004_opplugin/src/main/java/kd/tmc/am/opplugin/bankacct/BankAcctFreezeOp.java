/*
 * Wires the bank account freeze operation into TmcOperationServicePlugIn through two
 * collaborators: BankAcctFreezeValidator for the checks and BankAcctFreezeService for the work
 * itself.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankAcctFreezeService;
import kd.tmc.am.business.validate.bankacct.BankAcctFreezeValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户冻结
 */
public class BankAcctFreezeOp extends TmcOperationServicePlugIn {

    public BankAcctFreezeOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so this class keeps no state between
        // operations.
        return new BankAcctFreezeService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctFreezeValidator();
    }

}
