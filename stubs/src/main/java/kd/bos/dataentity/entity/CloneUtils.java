// Stand-in for the host platform's object cloner: a new object of the given type holding the values
// of the source's properties of the same names (references and rows shared; every property of the
// stand-in is a database property).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            IDataEntityProperty target = type.getProperty(p.getName());
            if (target != null) {
                copy.setRawValue(target.getOrdinal(), source.getRawValue(p.getOrdinal()));
            }
        }
        if (clearPrimaryKeyValue && type.getPrimaryKey() != null) {
            copy.set(type.getPrimaryKey(), null);
        }
        return copy;
    }
}
