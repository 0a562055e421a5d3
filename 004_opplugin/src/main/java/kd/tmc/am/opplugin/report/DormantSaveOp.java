/*
 * Hooks the dormant save operation into the TMC operation framework by supplying a new
 * DormantSaveService as its business service.
 */
package kd.tmc.am.opplugin.report;

import kd.tmc.am.business.opservice.report.DormantSaveService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class DormantSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new DormantSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Null is returned, so no validator object is supplied for this operation.
        return null;
    }
}
