// Stand-in for the host platform's analysis (qing) data source: runs a data plug-in in the form whose
// metadata names it, as the analysis does: its columns, its data for the parameters and each cell's
// display. A parameter value is JSON (a whole number, true/false, an array of {"id": ..}),
// <entity>#<ids> for a collection of records, or else a text.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

public final class Qing {

    private Qing() {
    }

    /** qing class [param=value ...] */
    public static void qing(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            params.put(kv[0], value(kv[1]));
        }
        AbstractQingAnlsDataPlugin plugin = plugin(words[0]);
        out.println("entity: " + plugin.entityName());
        List<Object[]> columns = new ArrayList<>();
        for (Object[] column : plugin.columns()) {
            if (!Boolean.TRUE.equals(column[3])) {
                columns.add(column);
            }
        }
        StringBuilder header = new StringBuilder();
        columns.forEach(c -> header.append(header.length() == 0 ? "" : " | ").append(c[0]).append(' ').append(c[1]));
        out.println(header);
        int n = 0;
        try (DataSet data = plugin.data(params)) {
            for (Row row : data) {
                StringBuilder line = new StringBuilder();
                for (Object[] c : columns) {
                    Object v = plugin.display((String) c[0], row.get((String) c[0]), row);
                    line.append(line.length() == 0 ? "" : " | ").append(Shell.format(v));
                }
                out.println(line);
                n++;
            }
        }
        out.println(n + " row(s)");
    }

    /** The plug-in, in a new record of the form whose metadata names it. */
    private static AbstractQingAnlsDataPlugin plugin(String className) {
        for (Meta.Entity meta : Meta.all().values()) {
            JSONArray forms = meta.json.getJSONArray("form");
            if (forms != null && forms.contains(className)) {
                FormShowParameter p = new FormShowParameter();
                p.setFormId(meta.number);
                for (AbstractFormPlugin plugin : Forms.open(p, null).plugins) {
                    if (plugin instanceof AbstractQingAnlsDataPlugin) {
                        return (AbstractQingAnlsDataPlugin) plugin;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no analysis form names " + className);
    }

    private static Object value(String text) {
        int hash = text.indexOf('#');
        if (hash > 0 && Meta.exists(text.substring(0, hash))) {
            DynamicObjectCollection records = new DynamicObjectCollection(Orm.type(text.substring(0, hash)), null);
            for (DynamicObject record : Orm.load(text.substring(0, hash), text.substring(hash + 1).split(","))) {
                records.add(record);
            }
            return records;
        }
        return text.matches("\\[.*|\\{.*|true|false|-?[0-9]+") ? JSON.parse(text) : text;
    }
}
