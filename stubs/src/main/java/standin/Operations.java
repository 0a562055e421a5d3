// Stand-in for the host platform's operation runtime: runs an entity's operation with the plug-ins
// that its metadata binds, in the host's order (DESIGN.md, "Operations").
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class Operations {

    private Operations() {
    }

    /** The operation's metadata: its type and plug-ins. */
    public static JSONObject operation(String entity, String opKey) {
        JSONObject ops = Meta.get(entity).json.getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(opKey);
        if (op == null) {
            throw new KDBizException("entity " + entity + " has no operation " + opKey);
        }
        return op;
    }

    /** New instances of the classes a metadata list names. */
    public static <T> List<T> plugins(JSONArray names, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        if (names != null) {
            for (Object name : names) {
                try {
                    plugins.add(type.cast(Class.forName(name.toString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create plug-in " + name, e);
                }
            }
        }
        return plugins;
    }

    public static OperationResult execute(String opKey, String entity, Object[] pkIds, OperateOption option) {
        return execute(opKey, entity, Orm.load(entity, pkIds), option);
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        JSONObject op = operation(entity, opKey);
        String type = op.getString("type") == null ? "donothing" : op.getString("type");
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = plugins(op.getJSONArray("plugins"), AbstractOperationServicePlugIn.class);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.initialize(opKey, opt, result);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepare);
            plugin.onAddValidators(validators);
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i], i, 0);
        }
        Set<Integer> failed = new HashSet<>();
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(extended);
            validator.setOption(opt);
            validator.setOperateKey(opKey);
            validator.setEntityKey(entity);
            try {
                validator.validate();
            } catch (RuntimeException e) {
                for (ExtendedDataEntity ext : extended) {
                    validator.addErrorMessage(ext, message(e));
                }
            }
            for (OperateErrorInfo info : validator.getMessages()) {
                result.getAllErrorOrValidateInfo().add(info);
                if ("Error".equals(info.getLevel())) {
                    failed.add(info.getDataEntityIndex());
                }
            }
        }
        List<DynamicObject> valid = new ArrayList<>();
        for (int i = 0; i < dataEntities.length; i++) {
            if (!failed.contains(i)) {
                valid.add(dataEntities[i]);
            }
        }
        result.setSuccess(failed.isEmpty() && !valid.isEmpty());
        if (valid.isEmpty()) {
            return result;
        }
        DynamicObject[] objs = valid.toArray(new DynamicObject[0]);
        try {
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, objs));
            }
            try (TXHandle tx = TX.required()) {
                try {
                    for (AbstractOperationServicePlugIn plugin : plugins) {
                        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, objs));
                    }
                    effect(type, op, entity, objs);
                    for (AbstractOperationServicePlugIn plugin : plugins) {
                        plugin.endOperationTransaction(new EndOperationTransactionArgs(opKey, objs));
                    }
                } catch (RuntimeException e) {
                    tx.markRollback();
                    throw e;
                }
            }
            for (AbstractOperationServicePlugIn plugin : plugins) {
                plugin.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, objs));
            }
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(message(e));
            return result;
        }
        for (DynamicObject obj : objs) {
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    /** What the operation type does by itself, between beginOperationTransaction and endOperationTransaction. */
    private static void effect(String type, JSONObject op, String entity, DynamicObject[] objs) {
        switch (type) {
            case "push":
            case "pushandsave":
                Converts.push(entity, op.getString("target"), objs, "pushandsave".equals(type));
                break;
            case "save":
                save(objs);
                break;
            case "submit":
                setStatus(objs, "B");
                break;
            case "unsubmit":
            case "unaudit":
                setStatus(objs, "A");
                break;
            case "audit":
                setStatus(objs, "C");
                break;
            case "disable":
                for (DynamicObject obj : objs) {
                    obj.set("enable", "0");
                }
                save(objs);
                break;
            case "delete":
                List<Object> ids = new ArrayList<>();
                for (DynamicObject obj : objs) {
                    ids.add(obj.getPkValue());
                }
                Orm.delete(entity, new QFilter[]{new QFilter("id", "in", ids)});
                break;
            default:
                break;
        }
    }

    private static String statusField(DynamicObject obj) {
        return obj.containsProperty("billstatus") ? "billstatus" : obj.containsProperty("status") ? "status" : null;
    }

    private static void setStatus(DynamicObject[] objs, String status) {
        for (DynamicObject obj : objs) {
            String field = statusField(obj);
            if (field != null) {
                obj.set(field, status);
            }
            if (obj.containsProperty("auditdate")) {
                obj.set("auditdate", "C".equals(status) ? new Date() : null);
            }
        }
        save(objs);
    }

    /** Saves the records, stamping the modify time (and the create time and status "A" of new ones). */
    private static void save(DynamicObject[] objs) {
        Date now = new Date();
        for (DynamicObject obj : objs) {
            if (obj.containsProperty("modifytime")) {
                obj.set("modifytime", now);
            }
            if (obj.containsProperty("createtime") && obj.get("createtime") == null) {
                obj.set("createtime", now);
            }
            String field = statusField(obj);
            if (field != null && (obj.getString(field) == null || obj.getString(field).isEmpty())) {
                obj.set(field, "A");
            }
        }
        Orm.save(objs);
    }

    private static String message(Throwable e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    /** The errors of a result as one text. */
    public static String errorText(OperationResult result) {
        String errors = result.getAllErrorOrValidateInfo().stream().filter(i -> "Error".equals(i.getLevel()))
                .map(OperateErrorInfo::getMessage).collect(Collectors.joining("; "));
        return result.getMessage() == null ? errors : errors.isEmpty() ? result.getMessage() : errors + "; " + result.getMessage();
    }
}
