/*
 * Registers HoldGoodsSaveValidator after the parent's validators, using the plain platform plugin
 * base instead of the TMC operation base class.
 */
package kd.tmc.am.opplugin.goods;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.am.business.validate.goods.HoldGoodsSaveValidator;

public class HoldGoodsSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new HoldGoodsSaveValidator());
    }
}
