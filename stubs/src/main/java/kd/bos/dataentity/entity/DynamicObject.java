// Stand-in for the host platform's dynamic entity object: the values of one record (or entry row),
// typed by its DynamicObjectType. Unknown property names are an error; unset values read as the
// property's empty value.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.Orm;

public class DynamicObject extends DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private Object[] values;
    private Object parent;
    private boolean fromDatabase;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty p : type.getProperties()) {
            values[p.getOrdinal()] = ((DynamicProperty) p).createDefault(this);
        }
    }

    public DynamicObject(DynamicObjectType type, Object parent) {
        this(type);
        this.parent = parent;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** Takes the values as the stored state: the object counts as read from the database. */
    public void refreshDataEntityState() {
        fromDatabase = true;
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getRawValue(int ordinal) {
        if (ordinal >= values.length) {
            DynamicProperty p = (DynamicProperty) type.getProperties().get(ordinal);
            values = Arrays.copyOf(values, type.getProperties().size());
            values[ordinal] = p.createDefault(this);
        }
        return values[ordinal];
    }

    public void setRawValue(int ordinal, Object value) {
        if (ordinal >= values.length) {
            getRawValue(ordinal);
        }
        values[ordinal] = value;
    }

    /** A property's value; a dotted name (company.name) reads through the referenced objects. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !containsProperty(name)) {
            Object ref = get(name.substring(0, dot));
            return ref == null ? null : ((DynamicObject) ref).get(name.substring(dot + 1));
        }
        return property(name).getValue(this);
    }

    public Object get(int index) {
        return type.getProperties().get(index).getValue(this);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }

    public void set(String name, Object value) {
        property(name).setValue(this, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        property.setValue(this, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : type.getPrimaryKey().getValue(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.getName()).append('{');
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = getRawValue(p.getOrdinal());
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(p.getName()).append('=').append(v);
        }
        return sb.append('}').toString();
    }

    /** A record is serialized as its entity and id, and read again from the database when deserialized. */
    private Object writeReplace() {
        return new Stored(type.getName(), getPkValue());
    }

    private static final class Stored implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String entity;
        private final Object pk;

        Stored(String entity, Object pk) {
            this.entity = entity;
            this.pk = pk;
        }

        private Object readResolve() {
            return Orm.loadSingle(entity, pk);
        }
    }
}
