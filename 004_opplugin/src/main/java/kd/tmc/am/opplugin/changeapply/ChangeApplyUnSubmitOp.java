/*
 * Supplies ChangeApplyUnSubmitService as the business service for un-submitting a change
 * application. getBizOppValidator returns null, so no validator is supplied.
 */
package kd.tmc.am.opplugin.changeapply;

import kd.tmc.am.business.opservice.changeapply.ChangeApplyUnSubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class ChangeApplyUnSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ChangeApplyUnSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
