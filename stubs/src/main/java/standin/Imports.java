// Stand-in for the host platform's import: rows given as JSON go through the entity's import
// plug-ins (metadata "import"), then each row becomes a record (new, or found by the import key
// for importtype override/overridenew) saved by the import's operation; failed rows are logged.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;

public final class Imports {

    private Imports() {
    }

    /** Imports the rows and returns the log: row number to "saved <id>" or the failure. */
    public static Map<Integer, String> run(String entity, JSONArray rows, Map<String, Object> option) {
        JSONObject config = Meta.get(entity).json.getJSONObject("import");
        if (config == null) {
            throw new IllegalArgumentException("entity " + entity + " has no import");
        }
        String importType = String.valueOf(option.getOrDefault("importtype", "new"));
        List<ImportBillData> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            data.add(new ImportBillData(rows.getJSONObject(i), i + 1));
        }
        ImportLogger logger = new ImportLogger();
        for (BatchImportPlugin plugin : Operations.plugins(config.getJSONArray("plugins"), BatchImportPlugin.class)) {
            plugin.setContext(new ImportContext(option));
            plugin.runBeforeSave(data, logger);
        }
        Map<Integer, String> log = new LinkedHashMap<>();
        for (int i = 1; i <= rows.size(); i++) {
            if (logger.isFailed(i)) {
                log.put(i, "failed: " + logger.getMessages().get(i));
            }
        }
        String key = config.getString("key");
        for (ImportBillData row : data) {
            try {
                DynamicObject obj = record(entity, key, row.getData(), importType);
                OperateOption opt = OperateOption.create();
                option.forEach((k, v) -> opt.setVariableValue(k, String.valueOf(v)));
                OperationResult result = Operations.execute(config.getString("operation"), entity, new DynamicObject[]{obj}, opt);
                log.put(row.getStartIndex(), result.isSuccess() ? "saved " + obj.getPkValue() : "failed: " + Operations.errorText(result));
            } catch (RuntimeException e) {
                log.put(row.getStartIndex(), "failed: " + e.getMessage());
            }
        }
        return log;
    }

    private static DynamicObject record(String entity, String key, JSONObject data, String importType) {
        List<Object> ids = Orm.ids(entity, new QFilter[]{new QFilter(key, "=", data.get(key))}, null, 1);
        if ("new".equals(importType) && !ids.isEmpty()) {
            throw new IllegalArgumentException(key + " " + data.get(key) + " already exists");
        }
        if ("override".equals(importType) && ids.isEmpty()) {
            throw new IllegalArgumentException(key + " " + data.get(key) + " does not exist");
        }
        DynamicObject obj = ids.isEmpty() ? Orm.newObject(entity) : Orm.loadSingle(entity, ids.get(0));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            DynamicProperty p = obj.getDataEntityType().getProperty(e.getKey());
            if (p instanceof BasedataProp) {
                obj.set(e.getKey(), basedataId(((BasedataProp) p).getBaseEntityId(), e.getValue()));
            } else if (p instanceof MulBasedataProp) {
                List<Object> values = new ArrayList<>();
                for (Object v : e.getValue() instanceof JSONArray ? (JSONArray) e.getValue() : List.of(e.getValue().toString().split(","))) {
                    values.add(basedataId(((MulBasedataProp) p).getBaseEntityId(), v));
                }
                obj.set(e.getKey(), values);
            } else if (p != null) {
                obj.set(e.getKey(), e.getValue());
            }
        }
        return obj;
    }

    /** A basedata value given as {"id": ..}, {"number": ..}, an id, or a number. */
    private static Object basedataId(String ref, Object value) {
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("id")) {
            return ((JSONObject) value).get("id");
        }
        Object number = value instanceof JSONObject ? ((JSONObject) value).get("number") : value;
        List<Object> ids = number == null ? List.of() : Orm.ids(ref, new QFilter[]{new QFilter("number", "=", number.toString().trim())}, null, 1);
        if (!ids.isEmpty()) {
            return ids.get(0);
        }
        if (value instanceof Number || value != null && value.toString().trim().matches("[0-9]+")) {
            return value;
        }
        throw new IllegalArgumentException(ref + " " + value + " does not exist");
    }
}
