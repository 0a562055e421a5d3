/*
 * Supplies BankAcctCloseSubmitService as the submit business service and
 * BankAcctCloseCommValidator as the validator. The validator is the same one used by the audit and
 * handle operations.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.opservice.closeacct.BankAcctCloseSubmitService;
import kd.tmc.am.business.validate.closeacct.BankAcctCloseCommValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctCloseSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankAcctCloseSubmitService();//操作服务类，提交
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseCommValidator();
    }


}
