// Stand-in for the host platform's dynamic entity type: a name and its ordered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Cloneable {
    private final String name;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public void registerProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        registerProperty(property);
    }

    /** Registers the property and makes it the primary key. */
    public void registerPrimaryKey(DynamicProperty property) {
        registerProperty(property);
        primaryKey = property;
    }

    /** A copy with its own property list: properties registered on it leave this type as it is. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        properties.forEach(copy.properties::add);
        return copy;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
