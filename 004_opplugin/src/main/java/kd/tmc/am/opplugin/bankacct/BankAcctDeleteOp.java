/*
 * Wires the bank account delete operation into TmcOperationServicePlugIn through two
 * collaborators: BankAcctDeleteValidator for the checks and BankAcctDeletService for the work
 * itself.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankAcctDeletService;
import kd.tmc.am.business.validate.bankacct.BankAcctDeleteValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户删除
 */
public class BankAcctDeleteOp extends TmcOperationServicePlugIn {

    public BankAcctDeleteOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so this class keeps no state between
        // operations.
        return new BankAcctDeletService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctDeleteValidator();
    }

}
