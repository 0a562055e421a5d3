// Stand-in for the host platform's delete service.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import standin.Orm;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return Orm.delete(entityName, filters);
    }
}
