/*
 * The review step supplies only the review business service to the base operation framework. It
 * supplies no validator.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.am.business.opservice.openacct.BankAcctOpenReviewService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctOpenReviewOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A fresh service object is made for each call.
        return new BankAcctOpenReviewService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

}
