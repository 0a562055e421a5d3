// Stand-in for the host platform's metadata service.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Orm;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Orm.type(entityNumber);
    }
}
