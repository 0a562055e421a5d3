/*
 * The push step for the opening application supplies only a business service, the push service,
 * and no validator to the base operation framework.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.am.business.opservice.openacct.BankAcctOpenPushService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctOpenPushOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankAcctOpenPushService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // No validator is supplied for this step.
        return null;
    }
}
