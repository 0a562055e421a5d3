// Stand-in for the host platform's print event that lets a plug-in give the records to print: the
// template's data source, the record's primary key and the template's own fields.
package kd.bos.entity.plugin.args;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomPrintDataEntitiesArgs {
    private final String dataSourceName;
    private final Object pkId;
    private final Set<String> customFields;
    private List<DynamicObject> dataEntities;

    public CustomPrintDataEntitiesArgs(String dataSourceName, Object pkId, Set<String> customFields, List<DynamicObject> dataEntities) {
        this.dataSourceName = dataSourceName;
        this.pkId = pkId;
        this.customFields = customFields;
        this.dataEntities = dataEntities;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public Object getPKId() {
        return pkId;
    }

    public Set<String> getCustomFields() {
        return customFields;
    }

    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(List<DynamicObject> dataEntities) {
        this.dataEntities = dataEntities;
    }
}
