// Stand-in for the host platform's calls into the project's other entry points: the data-upgrade
// step (a class's no-argument method, by name) and the integration framework's transfer of one
// record (find the target by number or create it, then beforeTransfer, transfer, persistent).
package standin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public final class EntryPoints {

    private EntryPoints() {
    }

    /** call class method: runs the method of a new instance and prints what it returns. */
    public static void call(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        Object target = Class.forName(words[0]).getDeclaredConstructor().newInstance();
        out.println(invoke(target, target.getClass().getMethod(words[1])));
    }

    /** transfer class json: transfers one record and prints the result and the saved record. */
    public static void transfer(String args, PrintStream out) throws Exception {
        String[] parts = args.trim().split("\\s+", 2);
        Object transfer = Class.forName(parts[0]).getDeclaredConstructor().newInstance();
        Map<String, Object> param = JSON.parseObject(parts.length > 1 ? parts[1] : "{}");
        Class<?> type = transfer.getClass();
        String entity = (String) invoke(transfer, type.getMethod("getTargetObjName"));
        Object number = param.get("number");
        DynamicObject[] found = number == null ? new DynamicObject[0]
                : Orm.load(entity, new QFilter[]{new QFilter("number", "=", number)}, null, 1);
        DynamicObject target = found.length > 0 ? found[0] : Orm.newObject(entity);
        if (found.length == 0) {
            target.set("id", Database.nextId());
        }
        invoke(transfer, type.getMethod("beforeTransfer", DynamicObject.class, Map.class), target, param);
        invoke(transfer, type.getMethod("transfer", DynamicObject.class, Map.class), target, param);
        out.println(invoke(transfer, type.getMethod("persistent", DynamicObject.class, Map.class), target, param));
        out.println(describe(Orm.loadSingle(entity, target.getPkValue())));
    }

    private static Object invoke(Object target, Method method, Object... args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** A record as "entity id: field=value, ..." with its non-empty fields; references as ids. */
    static String describe(DynamicObject obj) {
        List<String> values = new ArrayList<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            Object v = obj.get(p);
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Collection) {
                List<Object> ids = new ArrayList<>();
                for (Object row : (Collection<?>) v) {
                    DynamicObject item = (DynamicObject) row;
                    ids.add(item.containsProperty("fbasedataid") ? item.getLong("fbasedataid") : item.getPkValue());
                }
                v = ids.isEmpty() ? null : ids;
            }
            if (v != null && !"".equals(v) && !Boolean.FALSE.equals(v) && !(v instanceof Number && ((Number) v).doubleValue() == 0)
                    && !"id".equals(p.getName())) {
                values.add(p.getName() + "=" + Shell.format(v));
            }
        }
        return obj.getDataEntityType().getName() + " " + obj.getPkValue() + ": " + String.join(", ", values);
    }
}
