/*
 * Wires the operation that lifts an account's closure into TmcOperationServicePlugIn through two
 * collaborators: BankAcctUnCloseValidator for the checks and BankAcctUnCloseService for the work
 * itself.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankAcctUnCloseService;
import kd.tmc.am.business.validate.bankacct.BankAcctUnCloseValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户解除销户
 */
public class BankAcctUnCloseOp extends TmcOperationServicePlugIn {

    public BankAcctUnCloseOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so this class keeps no state between
        // operations.
        return new BankAcctUnCloseService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctUnCloseValidator();
    }

}
