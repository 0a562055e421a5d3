// Stand-in for the host platform's multi-basedata field property: rows holding fbasedataid.
// Ids may be set as an array, a collection (also of the records) or a comma list; null sets no rows.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
    private final String baseEntityId;

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        super(name, itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The id of a row's referenced record, read and written as an id. */
    public DynamicProperty getRefIdProp() {
        DynamicProperty ref = getDynamicCollectionItemPropertyType().getProperty("fbasedataid");
        return new DynamicSimpleProperty("fbasedataid_id", Long.class, 0L) {
            @Override
            public Object getValue(Object row) {
                DynamicObject base = (DynamicObject) ref.getValue(row);
                return base == null ? 0L : base.getPkValue();
            }

            @Override
            public void setValue(Object row, Object id) {
                ref.setValue(row, id);
            }
        };
    }

    @Override
    public Object createDefault(DynamicObject owner) {
        return new MulBasedataDynamicObjectCollection(getDynamicCollectionItemPropertyType(), owner);
    }

    /** Rows as they are; null clears; ids, or a collection of the referenced records, become rows. */
    @Override
    public void setValue(Object dataEntity, Object value) {
        if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                && ((DynamicObjectCollection) value).get(0).containsProperty("fbasedataid")) {
            super.setValue(dataEntity, value);
            return;
        }
        Collection<?> ids = value == null ? List.of() : value instanceof Collection ? (Collection<?>) value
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
