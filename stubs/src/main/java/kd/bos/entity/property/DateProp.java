// Stand-in for the host platform's date field property.
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateProp extends DynamicSimpleProperty {
    public DateProp(String name) {
        super(name, Date.class, null);
    }
}
