/*
 * Submitting an opening application has no business service and registers three validators in
 * turn. These are the save checks, the open-account submit checks and the bank-account submit
 * checks.
 */
package kd.tmc.am.opplugin.openacct;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.am.business.validate.bankacct.BankAcctOpenSubmitValidator;
import kd.tmc.am.business.validate.openacct.BankAcctOpenSaveValidator;
import kd.tmc.am.business.validate.openacct.OpenAcctSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankAcctOpenSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }

    /**
     * The save checks run again on submit because the save validator is registered here as well.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BankAcctOpenSaveValidator());
        // The submit checks sit between the save checks and the bank-account checks in the order
        // they are added.
        e.addValidator(new OpenAcctSubmitValidator());
        e.addValidator(new BankAcctOpenSubmitValidator());
    }

}
