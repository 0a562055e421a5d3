package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.opservice.closeacct.InnerBankAcctCloseAuditService;
import kd.tmc.am.business.validate.closeacct.BankAcctCloseCommValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * Supplies InnerBankAcctCloseAuditService as the audit business service and
 * BankAcctCloseCommValidator as the validator. The validator is the same one used by
 * BankAcctCloseAuditOp.
 */
public class InnerBankAcctCloseAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InnerBankAcctCloseAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseCommValidator();
    }
}
