/*
 * Supplies BankAcctCloseAuditService as the audit business service and BankAcctCloseCommValidator
 * as the validator. The handle, submit and inner-account audit operations reuse the same
 * validator.
 */
package kd.tmc.am.opplugin.closeacct;

import kd.tmc.am.business.opservice.closeacct.BankAcctCloseAuditService;
import kd.tmc.am.business.validate.closeacct.BankAcctCloseCommValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctCloseAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankAcctCloseAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BankAcctCloseCommValidator();
    }//业务类，业务校验，进行数据校验的逻辑实现
}
