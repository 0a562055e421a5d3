/*
 * Before an object type is disabled, loads its number, name, associated type and enable flag, and
 * adds the disable validator. The validator then decides which records may be disabled.
 */
package kd.tmc.am.opplugin.objecttype;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.tmc.am.business.validate.objecttype.ObjectTypeDisableValidator;

public class ObjectTypeDisableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("number");
        keyList.add("name");
        // The associated type and enable flag are the fields most relevant to a disable check.
        keyList.add("associatedtype");
        keyList.add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ObjectTypeDisableValidator());
    }
}
