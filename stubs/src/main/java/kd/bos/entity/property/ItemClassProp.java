// Stand-in for the host platform's flex basedata (item class) field property: a basedata value
// whose entity is named by another field of the same row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;
import standin.Ref;

public class ItemClassProp extends BasedataProp {
    private final String typePropName;

    public ItemClassProp(String name, String typePropName) {
        super(name, null);
        this.typePropName = typePropName;
    }

    public String getTypePropName() {
        return typePropName;
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject entity = (DynamicObject) dataEntity;
        Object v = entity.getRawValue(getOrdinal());
        String baseEntityId = entity.getString(typePropName);
        if (v instanceof Ref && baseEntityId != null && !baseEntityId.isEmpty()) {
            v = Orm.loadSingle(baseEntityId, ((Ref) v).id);
            entity.setRawValue(getOrdinal(), v);
        }
        return v instanceof Ref ? null : v;
    }
}
