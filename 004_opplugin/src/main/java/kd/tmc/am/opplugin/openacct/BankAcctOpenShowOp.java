/*
 * The show step supplies only a validator, which checks the opening application before it is
 * shown. It supplies no business service.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.am.business.validate.openacct.BankAcctOpenShowValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctOpenShowOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator instance is made on each call.
        return new BankAcctOpenShowValidator();
    }
}
