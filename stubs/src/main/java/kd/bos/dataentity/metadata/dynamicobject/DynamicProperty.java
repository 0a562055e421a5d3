// Stand-in for the host platform's property of a dynamic entity type: reads and writes its slot of
// a DynamicObject, converting what is set to the property's type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private int ordinal = -1;
    private LocaleString displayName;

    protected DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The field's caption in the metadata, or else its key. */
    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).getRawValue(ordinal);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).setRawValue(ordinal, convert(value));
    }

    /** The value as this property holds it. */
    public Object convert(Object value) {
        return value;
    }

    /** The value of a new object. */
    public Object createDefault(DynamicObject owner) {
        return null;
    }
}
