/*
 * Attaches the unblock validator to the restricted-funds manager unblock operation and makes sure
 * type, status, restricted amount and restricted-funds type are loaded for it; it changes no data
 * itself.
 */
package kd.tmc.am.opplugin.restrictedfunds;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.restrictedfunds.RestrictedFundsManagerUnblockValidator;

public class RestrictedFundsManagerUnblockOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adding keys here extends what is loaded on each bill handed to the validator.
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("billstatus");
        keyList.add("restrictedamt");
        keyList.add("restrictedfundstype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RestrictedFundsManagerUnblockValidator());
    }
}
