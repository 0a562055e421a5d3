// Stand-in for the host platform's save service: inserts or updates records with their entries and
// multi-basedata rows, giving new records an id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return Orm.save(dataEntities);
    }
}
