// Stand-in for the host platform's convert (push) engine: each source record becomes a new record
// of the target entity of the convert rule in the source's metadata ("convert": target, field map
// source->target, constant values, plug-ins); the convert plug-ins then fill the targets, and
// pushandsave saves them through the target's save operation.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public final class Converts {
    /** The records the last push made; a push run from a form or a list opens them. */
    static DynamicObject[] pushed = new DynamicObject[0];

    private Converts() {
    }

    /** The convert rule of the source entity to the target entity. */
    private static JSONObject rule(String source, String target) {
        JSONArray rules = Meta.get(source).json.getJSONArray("convert");
        for (int i = 0; rules != null && i < rules.size(); i++) {
            if (target.equals(rules.getJSONObject(i).getString("target"))) {
                return rules.getJSONObject(i);
            }
        }
        throw new KDBizException("entity " + source + " has no convert rule to " + target);
    }

    /** Converts the sources into new target records; with save, saves them by the target's save operation. */
    public static DynamicObject[] push(String source, String target, DynamicObject[] sources, boolean save) {
        JSONObject rule = rule(source, target);
        MainEntityType srcType = Orm.type(source);
        MainEntityType tgtType = Orm.type(target);
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        JSONObject map = rule.getJSONObject("map");
        for (DynamicObject src : sources) {
            DynamicObject tgt = new DynamicObject(tgtType);
            for (Map.Entry<String, Object> m : (map == null ? new JSONObject() : map).entrySet()) {
                tgt.set(m.getValue().toString(), copy(src.get(m.getKey())));
            }
            JSONObject values = rule.getJSONObject("values");
            for (Map.Entry<String, Object> v : (values == null ? new JSONObject() : values).entrySet()) {
                tgt.set(v.getKey(), v.getValue());
            }
            ExtendedDataEntity ext = new ExtendedDataEntity(tgt, targets.size(), 0);
            ext.setValue("ConvertSource", new ArrayList<>(List.of(src)));
            set.add(target, ext);
            targets.add(tgt);
        }
        Map<String, DynamicProperty> fields = new HashMap<>();
        for (IDataEntityProperty p : srcType.getProperties()) {
            fields.put(p.getName(), (DynamicProperty) p);
        }
        List<AbstractConvertPlugIn> plugins = Operations.plugins(rule.getJSONArray("plugins"), AbstractConvertPlugIn.class);
        for (AbstractConvertPlugIn plugin : plugins) {
            plugin.initialize(srcType, tgtType);
            plugin.afterFieldMapping(new AfterFieldMappingEventArgs(set, fields));
        }
        for (AbstractConvertPlugIn plugin : plugins) {
            plugin.afterConvert(new AfterConvertEventArgs(set));
        }
        DynamicObject[] result = targets.toArray(new DynamicObject[0]);
        pushed = result;
        if (save) {
            OperationResult saved = Operations.execute("save", target, result, OperateOption.create());
            if (!saved.isSuccess()) {
                throw new KDBizException(Operations.errorText(saved));
            }
        }
        return result;
    }

    /** A value as a target field takes it: multi-basedata and entry rows are copied. */
    private static Object copy(Object value) {
        if (!(value instanceof DynamicObjectCollection)) {
            return value;
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            ids.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row);
        }
        return ids;
    }
}
