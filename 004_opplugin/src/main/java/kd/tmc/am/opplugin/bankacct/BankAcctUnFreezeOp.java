/*
 * Wires the operation that lifts an account's freeze into TmcOperationServicePlugIn through two
 * collaborators: BankAcctUnFreezeValidator for the checks and BankAcctUnFreezeService for the work
 * itself.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankAcctUnFreezeService;
import kd.tmc.am.business.validate.bankacct.BankAcctUnFreezeValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户解除冻结
 */
public class BankAcctUnFreezeOp extends TmcOperationServicePlugIn {

    public BankAcctUnFreezeOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so this class keeps no state between
        // operations.
        return new BankAcctUnFreezeService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctUnFreezeValidator();
    }

}
