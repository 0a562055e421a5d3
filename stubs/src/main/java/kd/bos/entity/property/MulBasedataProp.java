// Stand-in for the host platform's multi-basedata field property: rows holding fbasedataid.
// Ids may be set as an array, a collection or a comma list.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {
    private final String baseEntityId;

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        super(name, itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        if (value instanceof DynamicObjectCollection || value == null) {
            super.setValue(dataEntity, value);
            return;
        }
        Collection<?> ids = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : Arrays.asList(value.toString().split(","));
        DynamicObjectCollection rows = (DynamicObjectCollection) createDefault((DynamicObject) dataEntity);
        for (Object id : ids) {
            if (id != null && !id.toString().isBlank()) {
                rows.addNew().set("fbasedataid", id instanceof String ? ((String) id).trim() : id);
            }
        }
        super.setValue(dataEntity, rows);
    }
}
