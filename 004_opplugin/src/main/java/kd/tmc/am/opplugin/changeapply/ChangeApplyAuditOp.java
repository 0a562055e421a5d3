/*
 * Supplies ChangeApplyAuditService as the business service and ChangeApplyAuditValidate as the
 * validator to the TmcOperationServicePlugIn base, creating a new instance of each on every call.
 */
package kd.tmc.am.opplugin.changeapply;

import kd.tmc.am.business.opservice.changeapply.ChangeApplyAuditService;
import kd.tmc.am.business.validate.changeapply.ChangeApplyAuditValidate;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class ChangeApplyAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ChangeApplyAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ChangeApplyAuditValidate();
    }
}
