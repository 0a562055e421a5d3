/*
 * Supplies ChangeApplySubmitService as the business service and ChangeApplySubmitValidate as the
 * validator for submitting a change application, creating a new instance of each on every call.
 */
package kd.tmc.am.opplugin.changeapply;

import kd.tmc.am.business.opservice.changeapply.ChangeApplySubmitService;
import kd.tmc.am.business.validate.changeapply.ChangeApplySubmitValidate;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description: 提交操作
 */
public class ChangeApplySubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ChangeApplySubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ChangeApplySubmitValidate();
    }
}
