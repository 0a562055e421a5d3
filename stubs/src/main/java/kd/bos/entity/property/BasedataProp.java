// Stand-in for the host platform's basedata field property: holds the referenced object, loaded
// from its table when first read after an id was set or loaded.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Orm;
import standin.Ref;

public class BasedataProp extends DynamicComplexProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, null);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        return Orm.type(baseEntityId);
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject entity = (DynamicObject) dataEntity;
        Object v = entity.getRawValue(getOrdinal());
        if (v instanceof Ref) {
            v = Orm.loadSingle(baseEntityId, ((Ref) v).id);
            entity.setRawValue(getOrdinal(), v);
        }
        return v;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof Ref) {
            return value;
        }
        String id = value.toString().trim();
        return id.isEmpty() || "0".equals(id) || "null".equals(id) ? null : new Ref(value);
    }
}
