// Stand-in for the host platform's multi-select combo field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MulComboProp extends DynamicSimpleProperty {
    public MulComboProp(String name) {
        super(name, String.class, "");
    }
}
