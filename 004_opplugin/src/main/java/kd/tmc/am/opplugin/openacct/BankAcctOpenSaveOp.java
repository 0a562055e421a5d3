/*
 * Saving an opening application supplies no business service and registers two validators directly
 * through the validator event. These are the save checks and the bank-account submit checks.
 */
package kd.tmc.am.opplugin.openacct;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.am.business.validate.bankacct.BankAcctOpenSubmitValidator;
import kd.tmc.am.business.validate.openacct.BankAcctOpenSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户开户申请单据保存操作插件
 *
 */
public class BankAcctOpenSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    /**
     * This plug-in adds its validators here instead of overriding the single-validator hook, so it
     * can register two.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The save validator is added first, then the submit validator, after any the base class
        // registers.
        e.addValidator(new BankAcctOpenSaveValidator());
        e.addValidator(new BankAcctOpenSubmitValidator());
    }
}
