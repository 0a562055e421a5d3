/*
 * The audit step for the opening application supplies a business service that does the audit work.
 * It supplies no validator of its own.
 */
package kd.tmc.am.opplugin.openacct;

import kd.tmc.am.business.opservice.openacct.InnerBankAcctOpenAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户开户申请单据审核操作插件
 *
 */
public class BankAcctOpenAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance is returned on each call.
        return new InnerBankAcctOpenAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
