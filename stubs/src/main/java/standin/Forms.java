// Stand-in for the host platform's front end of forms: the open forms (the last one opened is the
// one the user works on), opening and closing forms with their callbacks, confirms, the shell
// commands that drive a form or list and print what it shows (README.md), and the print runtime
// (the plug-ins an entity's "print" metadata names).
package standin;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class Forms {
    private static final List<FormView> OPEN = new ArrayList<>();
    private static final List<String> LOG = new ArrayList<>();
    private static FormView confirmView;
    private static MessageBoxOptions confirmOptions;
    private static ConfirmCallBackListener confirmListener;
    private static int pages;

    private Forms() {
    }

    /** Records what a form shows; each command prints what it recorded. */
    static void log(String line) {
        LOG.add(line);
    }

    static String nextPageId() {
        return String.valueOf(++pages);
    }

    /** The form the user works on: the last one opened that is still open. */
    public static FormView current() {
        if (OPEN.isEmpty()) {
            throw new IllegalStateException("no form is open");
        }
        return OPEN.get(OPEN.size() - 1);
    }

    // ---------------------------------------------------------------- opening and closing

    /** Opens a form (a new record, or the one of the parameter's pk) or a list; a form without metadata is only recorded. */
    public static FormView open(FormShowParameter p, FormView parent) {
        String entity = entityOf(p);
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (p instanceof ListShowParameter || !Meta.exists(entity)) {
            return open(p, parent, null, "new");
        }
        if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
            return open(p, parent, Orm.newObject(entity), "new");
        }
        DynamicObject data = Orm.loadSingle(entity, pk);
        if (data == null) {
            throw new IllegalArgumentException("no " + entity + " " + pk);
        }
        return open(p, parent, data, "load");
    }

    static FormView open(FormShowParameter p, FormView parent, DynamicObject data, String kind) {
        String entity = entityOf(p);
        log("open " + describe(p));
        if (!Meta.exists(entity)) {
            log("form " + entity + " is not available here");
            return null;
        }
        Meta.Entity meta = Meta.get(entity);
        if (p.getAppId() == null) {
            p.setAppId(parent == null ? meta.app : parent.parameter.getAppId());
        }
        if (parent != null && p.getParentPageId() == null) {
            p.setParentPageId(parent.getPageId());
        }
        FormView view = p instanceof ListShowParameter ? new ListView((ListShowParameter) p, meta)
                : "report".equals(meta.type) ? new ReportView(p, meta, data) : new FormView(p, meta, data, "form");
        OPEN.add(view);
        view.start(kind);
        return view;
    }

    private static String entityOf(FormShowParameter p) {
        return p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null
                ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
    }

    private static String describe(FormShowParameter p) {
        StringBuilder sb = new StringBuilder(p.getFormId());
        if (p instanceof ListShowParameter) {
            List<QFilter> filters = ((ListShowParameter) p).getListFilterParameter().getQFilters();
            sb.append(" of ").append(entityOf(p)).append(filters.isEmpty() ? "" : " where " + filters.stream().map(String::valueOf).collect(Collectors.joining(" AND ")));
        } else {
            sb.append(' ').append(p.getStatus());
        }
        if (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null) {
            sb.append(' ').append(((BillShowParameter) p).getPkId());
        }
        sb.append(", ").append(p.getOpenStyle().getShowType());
        if (!p.getCustomParams().isEmpty()) {
            List<String> params = new ArrayList<>();
            // a value serialized to Base64 (SerializationUtils) is shown as what it holds
            p.getCustomParams().forEach((k, v) -> params.add(k + "=" + text(v instanceof String && ((String) v).startsWith("rO0AB")
                    ? SerializationUtils.deSerializeFromBase64((String) v) : v, true)));
            sb.append(", ").append(String.join(", ", params));
        }
        CloseCallBack callBack = p.getCloseCallBack();
        return sb.append(callBack == null ? "" : ", callback " + callBack.getActionId()).toString();
    }

    /** The parameter of a bill or basedata record to open (a new one without pk). */
    static BillShowParameter billParameter(Meta.Entity meta, Object pk) {
        BillShowParameter p = "basedata".equals(meta.type) ? new BaseShowParameter() : new BillShowParameter();
        p.setFormId(meta.number);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        p.setPkId(pk);
        p.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        return p;
    }

    /** A new record holding the values of a stored one, without its ids. */
    static DynamicObject copyOf(String entity, Object pk) {
        DynamicObject source = Orm.loadSingle(entity, pk);
        if (source == null) {
            throw new IllegalArgumentException("no " + entity + " " + pk);
        }
        DynamicObject copy = Orm.newObject(entity);
        copyValues(source, copy);
        return copy;
    }

    private static void copyValues(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty p : from.getDataEntityType().getProperties()) {
            if (p == from.getDataEntityType().getPrimaryKey()) {
                continue;
            }
            Object v = from.get(p.getName());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    copyValues(row, rows.addNew());
                }
            } else {
                to.set(p.getName(), v);
            }
        }
    }

    /** beforeClosed, then the form closes and the plug-in of its close callback gets its return data. */
    public static void close(FormView view) {
        BeforeClosedEvent e = new BeforeClosedEvent(view);
        view.fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            log("close " + view.entityId() + " cancelled");
            return;
        }
        OPEN.remove(view);
        log("closed " + view.entityId() + (view.returnData == null ? "" : ", returned " + text(view.returnData, true)));
        CloseCallBack callBack = view.parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), view.returnData));
        }
    }

    static void confirm(FormView view, String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmView = view;
        confirmOptions = options;
        confirmListener = listener;
        log("confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    // ---------------------------------------------------------------- lists and texts

    /** The records of a list control: its filters and the given ones. */
    static List<DynamicObject> rows(BillList list, List<QFilter> filters) {
        return rows(list, filters, null);
    }

    /** The records of a list control: its filters, the given ones and its set-filter listeners', in the given order (by default by id). */
    static List<DynamicObject> rows(BillList list, List<QFilter> filters, String orderBy) {
        List<QFilter> all = new ArrayList<>(list.getFilterParameter().getQFilters());
        all.addAll(filters);
        SetFilterEvent e = new SetFilterEvent(list, all);
        list.getSetFilterListeners().forEach(l -> l.setFilter(e));
        return Arrays.asList(Orm.load(list.getEntityId(), all.toArray(new QFilter[0]), orderBy == null ? "id" : orderBy, 0));
    }

    /** One line a row: its id and columns (by default its number and name), each shown through the list's package-data listeners. */
    static List<String> rowLines(BillList list, List<DynamicObject> rows, List<String> columns) {
        List<String> cols = new ArrayList<>(columns);
        if (cols.isEmpty()) {
            Meta.Entity meta = Meta.get(list.getEntityId());
            Arrays.asList("number", "billno", "name").stream().filter(meta.fields::containsKey).forEach(cols::add);
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder sb = new StringBuilder("  [" + i + "] " + rows.get(i).getPkValue());
            for (String col : cols) {
                PackageDataEvent e = new PackageDataEvent(new ColumnDesc(col), text(rows.get(i).get(col), false));
                list.getPackageDataListeners().forEach(l -> l.packageData(e));
                sb.append(", ").append(col).append(": ").append(e.getFormatValue());
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    /** Shows what a lookup list offers: its entity, filters and records. */
    static void lookup(String field, String entity, List<QFilter> filters) {
        log("f7 " + field + ": " + entity + (filters.isEmpty() ? "" : " where " + filters.stream().map(String::valueOf).collect(Collectors.joining(" AND "))));
        for (DynamicObject row : Orm.load(entity, filters.toArray(new QFilter[0]), "id", 0)) {
            log("  " + text(row, true));
        }
    }

    /** A value as a form shows it: a record by its name or number (with its id), rows joined. */
    public static String text(Object v, boolean withId) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            String name = o.containsProperty("name") && hasValue(o.get("name")) ? o.getString("name")
                    : o.containsProperty("number") && hasValue(o.get("number")) ? o.getString("number") : null;
            return name == null ? String.valueOf(o.getPkValue()) : withId ? name + " (" + o.getPkValue() + ")" : name;
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                items.add(row.containsProperty("fbasedataid") ? text(row.get("fbasedataid"), withId) : "{" + rowText(row) + "}");
            }
            return String.join(", ", items);
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Map) {
            List<String> items = new ArrayList<>();
            ((Map<?, ?>) v).forEach((k, value) -> items.add(k + "=" + text(value, withId)));
            return "{" + String.join(", ", items) + "}";
        }
        return v == null ? "" : Shell.format(v);
    }

    /** The fields of an entry row that have a value. */
    static String rowText(DynamicObject row) {
        List<String> items = new ArrayList<>();
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            Object v = row.get(p.getName());
            if (!"id".equals(p.getName()) && !"seq".equals(p.getName()) && hasValue(v)) {
                items.add(p.getName() + "=" + text(v, true));
            }
        }
        return String.join(", ", items);
    }

    /** Whether a value is worth showing: not empty, false or zero. */
    static boolean hasValue(Object v) {
        return v != null && !Boolean.FALSE.equals(v) && !(v instanceof Number && ((Number) v).doubleValue() == 0)
                && !(v instanceof Collection && ((Collection<?>) v).isEmpty()) && !(v instanceof BigDecimal && ((BigDecimal) v).signum() == 0)
                && !String.valueOf(v).isEmpty();
    }

    // ---------------------------------------------------------------- shell commands

    @FunctionalInterface
    interface Action {
        void run() throws Exception;
    }

    /** Runs a command and prints what the forms recorded meanwhile. */
    static void drive(PrintStream out, Action action) throws Exception {
        LOG.clear();
        try {
            action.run();
        } finally {
            LOG.forEach(out::println);
            LOG.clear();
        }
    }

    /** form formId [pk] [param=value ...]: opens a form, a new record without pk. */
    public static void form(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        drive(out, () -> {
            Meta.Entity meta = Meta.get(words[0]);
            int first = words.length > 1 && !words[1].contains("=") ? 2 : 1;
            FormShowParameter p;
            if ("bill".equals(meta.type) || "basedata".equals(meta.type)) {
                p = billParameter(meta, first == 2 ? Long.valueOf(words[1]) : null);
            } else {
                p = new FormShowParameter();
                p.setFormId(meta.number);
                p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            }
            params(p, words, first);
            open(p, null);
        });
    }

    /** list formId [param=value ...]: opens the list of an entity. */
    public static void list(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        drive(out, () -> {
            ListShowParameter p = ShowFormHelper.createShowListForm(words[0], false);
            params(p, words, 1);
            open(p, null);
        });
    }

    private static void params(FormShowParameter p, String[] words, int first) {
        for (int i = first; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            p.setCustomParam(kv[0], "true".equals(kv[1]) || "false".equals(kv[1]) ? (Object) Boolean.valueOf(kv[1]) : kv[1]);
        }
    }

    /** select ids (a list's records) or select [entry] rows (a form's entry rows). */
    public static void select(String args, PrintStream out) throws Exception {
        drive(out, () -> current().select(Shell.words(args)));
    }

    /** set field[row] value: as the user types a value (on a list: the filter panel's values). */
    public static void set(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        drive(out, () -> {
            String field = words[0];
            int row = -1;
            if (field.endsWith("]")) {
                row = Integer.parseInt(field.substring(field.indexOf('[') + 1, field.length() - 1));
                field = field.substring(0, field.indexOf('['));
            }
            current().set(field, row, words.length > 1 ? words[1] : "null");
        });
    }

    /** click key: a button, or a toolbar item and its operation. */
    public static void click(String args, PrintStream out) throws Exception {
        drive(out, () -> current().click(args.trim()));
    }

    /** f7 field: the lookup list of a basedata field (on a list: of a filter field). */
    public static void f7(String args, PrintStream out) throws Exception {
        drive(out, () -> current().f7(args.trim()));
    }

    /** link field [row]: clicks the hyperlink of a field in a row (0 by default). */
    public static void link(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        drive(out, () -> current().link(words[0], words.length > 1 ? Integer.parseInt(words[1]) : 0));
    }

    /** answer yes|no: answers the last confirm. */
    public static void answer(String args, PrintStream out) throws Exception {
        drive(out, () -> {
            if (confirmListener == null) {
                throw new IllegalStateException("no confirm is shown");
            }
            boolean yes = "yes".equalsIgnoreCase(args.trim());
            MessageBoxResult result = yes ? MessageBoxResult.Yes
                    : confirmOptions == MessageBoxOptions.YesNo || confirmOptions == MessageBoxOptions.YesNoCancel ? MessageBoxResult.No : MessageBoxResult.Cancel;
            ConfirmCallBackListener listener = confirmListener;
            confirmListener = null;
            listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(confirmView, listener.getCallBackId(), result));
        });
    }

    /** return json: the form returns the values (set into its fields of the same names first) to its parent and closes;
     *  a JSON text, number or array is returned as it is. */
    public static void returnData(String args, PrintStream out) throws Exception {
        drive(out, () -> {
            FormView view = current();
            Object json = JSON.parse(args);
            if (json instanceof JSONObject) {
                Map<String, Object> data = new LinkedHashMap<>();
                ((JSONObject) json).forEach((k, v) -> data.put(k, view.returnValue(k, v)));
                json = data;
            }
            view.returnDataToParent(json);
            view.close();
        });
    }

    /** show [fields]: what the form or list shows. */
    public static void show(String args, PrintStream out) throws Exception {
        drive(out, () -> current().show(Arrays.asList(Shell.words(args))).forEach(Forms::log));
    }

    /** close: closes the form. */
    public static void close(String args, PrintStream out) throws Exception {
        drive(out, () -> current().close());
    }

    /** print entity pk: the print plug-ins give the records to print, then each field with a value is printed. */
    public static void print(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        drive(out, () -> {
            Long pk = Long.valueOf(words[1]);
            DynamicObject record = Orm.loadSingle(words[0], pk);
            if (record == null) {
                throw new IllegalArgumentException("no " + words[0] + " " + pk);
            }
            CustomPrintDataEntitiesArgs e = new CustomPrintDataEntitiesArgs(words[0], pk, new LinkedHashSet<>(), new ArrayList<>(List.of(record)));
            for (AbstractPrintServicePlugin plugin : Operations.plugins(Meta.get(words[0]).json.getJSONArray("print"), AbstractPrintServicePlugin.class)) {
                plugin.customPrintDataEntities(e);
            }
            for (DynamicObject obj : e.getDataEntities()) {
                log("print " + words[0] + " " + obj.getPkValue());
                for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
                    Object v = obj.get(p.getName());
                    if (!"id".equals(p.getName()) && hasValue(v)) {
                        log("  " + p.getName() + ": " + text(v, false));
                    }
                }
            }
        });
    }
}
