/*
 * Plugs the bank account assign operation into TmcOperationServicePlugIn, returning a new
 * BankAcctAssignValidator for validation and null as the business service; the class holds no
 * other logic.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.validate.bankacct.BankAcctAssignValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户分配
 */
public class BankAcctAssignOp extends TmcOperationServicePlugIn {

    public BankAcctAssignOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctAssignValidator();
    }

}
