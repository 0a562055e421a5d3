/*
 * Plugs the bank account pre-close operation into TmcOperationServicePlugIn, returning a new
 * BankAcctPreCloseValidator for validation and null as the business service; the class holds no
 * other logic.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.validate.bankacct.BankAcctPreCloseValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户预销户
 */
public class BankAcctPreCloseOp extends TmcOperationServicePlugIn {

    public BankAcctPreCloseOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctPreCloseValidator();
    }

}
