// Stand-in for the host platform's main entity type: the type of a bill or basedata record, built
// from its metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import standin.Meta;

public class MainEntityType extends DynamicObjectType {
    private final String appId;

    public MainEntityType(String name, String appId) {
        super(name);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The field of the entity's main org: the metadata's "mainorg". */
    public String getMainOrg() {
        return Meta.get(getName()).json.getString("mainorg");
    }

    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }

    /** The fields by name, with the fields of the entries (not the entries, ids or row numbers). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(this, fields);
        return fields;
    }

    private static void addFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                addFields(((EntryProp) p).getDynamicCollectionItemPropertyType(), fields);
            } else if (p != type.getPrimaryKey() && !"seq".equals(p.getName())) {
                fields.put(p.getName(), p);
            }
        }
    }
}
