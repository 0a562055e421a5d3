// Stand-in for the host platform's long integer (ids) field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LongProp extends DynamicSimpleProperty {
    public LongProp(String name) {
        super(name, Long.class, 0L);
    }
}
