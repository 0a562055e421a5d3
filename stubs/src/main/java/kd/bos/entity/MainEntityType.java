// Stand-in for the host platform's main entity type: the type of a bill or basedata record, built
// from its metadata.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {
    private final String appId;

    public MainEntityType(String name, String appId) {
        super(name);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public DynamicProperty findProperty(String name) {
        return getProperty(name);
    }
}
