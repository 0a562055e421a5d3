/*
 * Before the adoption operation runs, adds the goods-status and adoption-status fields to the
 * fields loaded for each record, then registers the adoption validator that checks the selected
 * records.
 */
package kd.tmc.am.opplugin.inventorygoodsmanager;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.inventorygoodsmanager.InventoryGoodsManagerAdoptionValidator;

public class InventoryGoodsManagerAdoptionOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adding to this list widens what the operation loads, so the validator registered below
        // gets both status values.
        List<String> keyList = e.getFieldKeys();
        keyList.add("goodstatus");
        keyList.add("adoptionstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new InventoryGoodsManagerAdoptionValidator());
    }
}
