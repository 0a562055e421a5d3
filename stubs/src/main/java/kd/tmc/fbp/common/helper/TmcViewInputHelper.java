// Replacement for the kd.tmc.fbp framework's view input helper.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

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

    /** Sets a value of an entry row without firing propertyChanged (the stand-in's view shows it as it is). */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row) {
        model.beginInit();
        try {
            model.setValue(key, value, row);
        } finally {
            model.endInit();
        }
    }

    /** Sets a value without firing events or marking the data changed. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        model.beginInit();
        try {
            model.setValue(key, value);
        } finally {
            model.endInit();
        }
    }
}
