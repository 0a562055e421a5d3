/*
 * Attaches ChangeApplySaveValidate as the validator for saving a change application.
 * getBizOppService returns null, so no business service is supplied.
 */
package kd.tmc.am.opplugin.changeapply;

import kd.tmc.am.business.validate.changeapply.ChangeApplySaveValidate;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description: 保存操作
 */
public class ChangeApplySaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ChangeApplySaveValidate();
    }
}
