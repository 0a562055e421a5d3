/*
 * Plugs the bank account change operation into TmcOperationServicePlugIn: it returns a new
 * BankAccountChangeValidator for validation and null for the business service, and adds no other
 * logic of its own.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.validate.bankacct.BankAccountChangeValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户变更
 */
public class BankAccountChangeOp extends TmcOperationServicePlugIn {

    public BankAccountChangeOp() {
        super();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAccountChangeValidator();
    }

}
