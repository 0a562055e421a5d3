/*
 * Attaches BankAcctCloseCommValidator, the validator shared with the audit and submit operations.
 * getBizOppService returns null, so no business service is supplied.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.validate.closeacct.BankAcctCloseCommValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctCloseHandleOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseCommValidator();
    }
}
