/*
 * Wires the bank account save operation into TmcOperationServicePlugIn through two collaborators:
 * BankAcctSaveValidator for the checks and BankAcctSaveService for the work itself.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankAcctSaveService;
import kd.tmc.am.business.validate.bankacct.BankAcctSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户保存
 */
public class BankAcctSaveOp extends TmcOperationServicePlugIn {

    public BankAcctSaveOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so this class keeps no state between
        // operations.
        return new BankAcctSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctSaveValidator();
    }

}
