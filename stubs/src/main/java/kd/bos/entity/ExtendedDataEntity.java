// Stand-in for the host platform's data entity as an operation or convert hands it on: the object,
// its index in the batch and values kept beside it (a name that is a property of the object reads
// and writes the object).
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final Map<String, Object> values = new HashMap<>();

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public Object getValue(String key) {
        return dataEntity.containsProperty(key) ? dataEntity.get(key) : values.get(key);
    }

    public void setValue(String key, Object value) {
        if (dataEntity.containsProperty(key)) {
            dataEntity.set(key, value);
        } else {
            values.put(key, value);
        }
    }
}
