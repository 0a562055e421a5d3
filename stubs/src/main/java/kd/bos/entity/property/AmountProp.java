// Stand-in for the host platform's amount field property.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class AmountProp extends DynamicSimpleProperty {
    public AmountProp(String name) {
        super(name, BigDecimal.class, BigDecimal.ZERO);
    }
}
