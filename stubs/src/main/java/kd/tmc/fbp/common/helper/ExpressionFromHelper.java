// Replacement for the kd.tmc.fbp framework's expression helper: the fields of an entity that a user
// may pick, by key with their captions.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class ExpressionFromHelper {

    /** The entity's fields less the excluded ones: the entries' fields when withEntryFields, the head's when withHeadFields. */
    public static Map<String, LocaleString> getFieldColumn(String entityNumber, boolean withEntryFields, boolean withHeadFields, String[] excludeFields) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<String> excluded = List.of(excludeFields);
        Map<String, LocaleString> columns = new LinkedHashMap<>();
        type.getAllFields().forEach((key, p) -> {
            if ((type.getProperty(key) != null ? withHeadFields : withEntryFields) && !excluded.contains(key)) {
                columns.put(key, p.getDisplayName());
            }
        });
        return columns;
    }
}
