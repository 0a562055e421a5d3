// Stand-in for the host platform's entity metadata cache.
package kd.bos.entity;

import standin.Orm;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Orm.type(entityNumber);
    }
}
