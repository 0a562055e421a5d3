/*
 * Before an object type is deleted, loads its number, name, enable flag and associated type, and
 * registers the delete validator. The validator can only judge each record on the fields requested
 * here.
 */
package kd.tmc.am.opplugin.objecttype;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.objecttype.ObjectTypeDeleteDeleteValidator;

public class ObjectTypeDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("number");
        keyList.add("name");
        keyList.add("enable");
        keyList.add("associatedtype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Runs after the base class's own validators have been added.
        e.addValidator(new ObjectTypeDeleteDeleteValidator());
    }
}
