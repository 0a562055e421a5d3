/*
 * Supplies BankManagePermChangeService as the business service and BankManagePermChangeValidator
 * as the validator to the TmcOperationServicePlugIn base, creating a new instance of each on every
 * call.
 */
package kd.tmc.am.opplugin.bankacct;

import kd.tmc.am.business.opservice.bankacct.BankManagePermChangeService;
import kd.tmc.am.business.validate.bankacct.BankManagePermChangeValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BnakAcctMangePermChangeOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankManagePermChangeService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankManagePermChangeValidator();
    }
}
