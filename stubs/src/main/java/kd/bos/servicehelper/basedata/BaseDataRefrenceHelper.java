// Stand-in for the host platform's base-data reference check: looks in the metadata for basedata
// and multi-basedata fields (of records and of their entries) that refer to the entity, and in the
// database for a record that holds the row's id in one of them.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Orm;

public class BaseDataRefrenceHelper {

    /** The number of the first entity with a record that refers to the row, or null when none does. */
    public static String getRefrenceEntity(String entityNumber, Object pk) {
        for (Meta.Entity entity : Meta.all().values()) {
            for (String path : paths(entity.fields, entityNumber, "")) {
                if (Orm.exists(entity.number, new QFilter[]{new QFilter(path, "=", pk)})) {
                    return entity.number;
                }
            }
        }
        return null;
    }

    private static List<String> paths(Map<String, Meta.Field> fields, String entityNumber, String prefix) {
        List<String> paths = new ArrayList<>();
        for (Meta.Field f : fields.values()) {
            if (f.isEntry()) {
                paths.addAll(paths(f.fields, entityNumber, prefix + f.name + "."));
            } else if ((f.isBasedata() || f.isMulBasedata()) && entityNumber.equals(f.ref)) {
                paths.add(prefix + f.name);
            }
        }
        return paths;
    }
}
