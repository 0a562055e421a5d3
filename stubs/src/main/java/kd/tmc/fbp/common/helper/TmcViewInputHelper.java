// Replacement for the kd.tmc.fbp framework's view input helper.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class TmcViewInputHelper {

    /** Replaces the rows of the entry by one row a map, its values set without events. */
    public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.beginInit();
        try {
            model.deleteEntryData(entryName);
            for (Map<String, Object> values : rows) {
                int row = model.createNewEntryRow(entryName);
                values.forEach((field, value) -> model.setValue(field, value, row));
            }
        } finally {
            model.endInit();
        }
    }
}
