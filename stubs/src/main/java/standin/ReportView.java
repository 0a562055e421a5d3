// Stand-in for the host platform's view of a report form: the filter panel (the form's model over the
// report entity's fields), the controls reportfilterap and reportlistap, and the search: a query
// parameter of the panel's values, every form plug-in's verifyQuery then beforeQuery, the data
// plug-in's (the metadata's "report") query and getColumns over the metadata's "columns", then
// setTreeReportList. The list's rows are recorded (Forms.log) as it shows them: a tree depth first,
// its column indented; a column of type "integer" shows whole numbers, a 0 only when it shows zeros;
// a column whose metadata names the entity of its ids ("ref") shows the record's name.
package standin;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {
    private ReportQueryParam queryParam;
    private final Map<DynamicObject, Integer> depths = new HashMap<>();
    private String treeColumn;
    private final Map<String, String> refs = new HashMap<>();

    ReportView(FormShowParameter parameter, Meta.Entity meta, DynamicObject data) {
        super(parameter, meta, data, "form");
    }

    /** report formId [filter=value ...]: opens a report form, gives its filter panel the values (as a saved filter does, without change events) and searches. */
    public static void report(String args, PrintStream out) throws Exception {
        String[] words = Shell.words(args);
        Forms.drive(out, () -> {
            if (!"report".equals(Meta.get(words[0]).type)) {
                throw new IllegalArgumentException(words[0] + " is no report");
            }
            ReportShowParameter p = new ReportShowParameter();
            p.setFormId(words[0]);
            p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            ReportView view = (ReportView) Forms.open(p, null);
            view.getModel().beginInit();
            for (int i = 1; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                view.getModel().setValue(kv[0], "null".equals(kv[1]) ? null : kv[1]);
            }
            view.getModel().endInit();
            view.search();
        });
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractReportFormPlugin).forEach(p -> list.add((AbstractReportFormPlugin) p));
        return list;
    }

    /** The events of an opened report form; initDefaultQueryParam after registerListener. */
    @Override
    void start(String kind) {
        fire(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        queryParam = queryParam();
        reportPlugins().forEach(p -> p.initDefaultQueryParam(queryParam));
        fire(p -> p.afterCreateNewData(e));
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /** A report form has the controls of its filter fields, its list, filter panel and toolbar, its operations' buttons and those its metadata declares; no other. */
    @Override
    public <T> T getControl(String key) {
        JSONObject declared = meta.json.getJSONObject("controls");
        JSONObject operations = meta.json.getJSONObject("operations");
        boolean exists = meta.fields.containsKey(key) || List.of("reportlistap", "reportfilterap", "toolbarap").contains(key)
                || declared != null && declared.containsKey(key) || operations != null && operations.containsKey(key);
        return exists ? super.getControl(key) : null;
    }

    @Override
    Control createControl(String key) {
        return "reportlistap".equals(key) ? new ReportList() : "reportfilterap".equals(key) ? new ReportFilter() : super.createControl(key);
    }

    /** The filter panel's values: a multi-basedata field's value is the collection of its records. */
    private ReportQueryParam queryParam() {
        FilterInfo filter = new FilterInfo();
        DynamicObject data = getModel().getDataEntity();
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            Object v = data.get(p.getName());
            if (p instanceof MulBasedataProp) {
                DynamicObjectCollection records = new DynamicObjectCollection(Orm.type(((MulBasedataProp) p).getBaseEntityId()), null);
                ((DynamicObjectCollection) v).forEach(row -> records.add(row.getDynamicObject("fbasedataid")));
                v = records;
            }
            if (p != data.getDataEntityType().getPrimaryKey()) {
                filter.addFilterItem(p.getName(), v);
            }
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    /** Runs the report with the filter panel's values; its list shows the rows. */
    public void search() {
        ReportList list = getControl("reportlistap");
        list.setColumns(columns(meta.json.getJSONArray("columns")));
        ReportQueryParam param = queryParam();
        queryParam = param;
        for (AbstractReportFormPlugin plugin : reportPlugins()) {
            if (!plugin.verifyQuery(param)) {
                Forms.log("search of " + entityId() + " stopped");
                return;
            }
        }
        reportPlugins().forEach(plugin -> plugin.beforeQuery(param));
        AbstractReportListDataPlugin data = Operations.plugins(meta.json.getJSONArray("report"), AbstractReportListDataPlugin.class).get(0);
        data.setQueryParam(param);
        DataSet ds;
        try {
            ds = data.query(param, null);
            list.setColumns(data.getColumns(list.getColumns()));
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t.getMessage(), t);
        }
        TreeReportListEvent tree = new TreeReportListEvent(list);
        reportPlugins().forEach(plugin -> plugin.setTreeReportList(tree));
        treeColumn = tree.isTreeReportList() ? tree.getTreeExpandColId() : null;
        list.setRows(rows(ds, tree.isTreeReportList()));
        Forms.log("report " + entityId() + ": " + list.getReportModel().getRowCount() + " row(s)");
        lines().forEach(Forms::log);
    }

    /** The metadata's columns: {"key", "caption", "type", "zeroshow", "hide", "ref"}, or a group {"caption", "children"}. */
    private List<AbstractReportColumn> columns(JSONArray defs) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (int i = 0; defs != null && i < defs.size(); i++) {
            JSONObject def = defs.getJSONObject(i);
            AbstractReportColumn column;
            if (def.containsKey("children")) {
                column = new ReportColumnGroup();
                ((ReportColumnGroup) column).getChildren().addAll(columns(def.getJSONArray("children")));
            } else {
                ReportColumn c = new ReportColumn();
                c.setFieldKey(def.getString("key"));
                c.setFieldType(def.getString("type") == null ? "text" : def.getString("type"));
                c.setZeroShow(def.getBooleanValue("zeroshow"));
                c.setHide(def.getBooleanValue("hide"));
                refs.put(c.getFieldKey(), def.getString("ref"));
                column = c;
            }
            column.setCaption(new LocaleString(def.getString("caption")));
            columns.add(column);
        }
        return columns;
    }

    /** The data set's rows as records of its fields; a tree's (rowid, pid) depth first, a row's children in their order. */
    private List<DynamicObject> rows(DataSet ds, boolean tree) {
        List<DynamicObject> rows = new ArrayList<>();
        depths.clear();
        if (ds == null) {
            return rows;
        }
        DynamicObjectType type = new DynamicObjectType(entityId() + ".reportlistap");
        Field[] fields = ds.getRowMeta().getFields();
        for (Field f : fields) {
            type.registerSimpleProperty(new DynamicSimpleProperty(f.getName(), Object.class, null));
        }
        for (Row r : ds) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < fields.length; i++) {
                row.set(fields[i].getName(), r.get(i));
            }
            rows.add(row);
        }
        if (!tree || type.getProperty("rowid") == null || type.getProperty("pid") == null) {
            return rows;
        }
        Map<String, List<DynamicObject>> children = new LinkedHashMap<>();
        Set<String> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            ids.add(row.getString("rowid"));
            children.computeIfAbsent(row.getString("pid"), k -> new ArrayList<>()).add(row);
        }
        List<DynamicObject> ordered = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (!ids.contains(row.getString("pid"))) {
                addTree(row, 0, children, ordered);
            }
        }
        return ordered;
    }

    private void addTree(DynamicObject row, int depth, Map<String, List<DynamicObject>> children, List<DynamicObject> ordered) {
        if (depths.putIfAbsent(row, depth) != null) {
            return;
        }
        ordered.add(row);
        for (DynamicObject child : children.getOrDefault(row.getString("rowid"), List.of())) {
            addTree(child, depth + 1, children, ordered);
        }
    }

    /** The shown columns (a group's as group/child, a group of one as its caption) and one line a row. */
    private List<String> lines() {
        ReportList list = getControl("reportlistap");
        List<ReportColumn> shown = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        for (AbstractReportColumn column : list.getColumns()) {
            if (column instanceof ReportColumnGroup) {
                for (AbstractReportColumn child : ((ReportColumnGroup) column).getChildren()) {
                    if (child instanceof ReportColumn && !((ReportColumn) child).isHide()) {
                        shown.add((ReportColumn) child);
                        String group = column.getCaption().toString();
                        captions.add(group.equals(child.getCaption().toString()) ? group : group + "/" + child.getCaption());
                    }
                }
            } else if (column instanceof ReportColumn && !((ReportColumn) column).isHide()) {
                shown.add((ReportColumn) column);
                captions.add(column.getCaption().toString());
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("  columns: " + String.join(" | ", captions));
        for (int i = 0; i < list.getReportModel().getRowCount(); i++) {
            DynamicObject row = list.getReportModel().getRowData(i);
            List<String> cells = new ArrayList<>();
            for (ReportColumn column : shown) {
                String cell = cell(row, column);
                if (column.getFieldKey().equals(treeColumn) && depths.containsKey(row)) {
                    cell = "  ".repeat(depths.get(row)) + cell;
                }
                cells.add(cell);
            }
            lines.add("  [" + i + "] " + String.join(" | ", cells));
        }
        return lines;
    }

    /** A cell as the list shows it: a record's id by the record's name (its number where it has none). */
    private String cell(DynamicObject row, ReportColumn column) {
        Object v = row.containsProperty(column.getFieldKey()) ? row.get(column.getFieldKey()) : null;
        String ref = refs.get(column.getFieldKey());
        if (ref != null && Forms.hasValue(v)) {
            return Forms.text(Orm.loadSingle(ref, v), false);
        }
        if (v instanceof Number) {
            BigDecimal number = new BigDecimal(v.toString());
            if (number.signum() == 0 && !column.isZeroShow()) {
                return "";
            }
            return "integer".equals(column.getFieldType()) ? number.setScale(0, RoundingMode.HALF_UP).toPlainString() : Forms.text(number, false);
        }
        return Forms.text(v, false);
    }

    /** A report's list is read again only by a search. */
    @Override
    public void refresh() {
    }

    /** link field [row]: a hyperlink click on a cell of the report list. */
    @Override
    void link(String field, int row) {
        ReportList list = getControl("reportlistap");
        HyperLinkClickEvent e = new HyperLinkClickEvent(list, field, row);
        new ArrayList<>(list.getHyperClickListeners()).forEach(l -> l.hyperLinkClick(e));
    }

    /** The filter panel, then the list. */
    @Override
    List<String> show(List<String> fields) {
        List<String> lines = super.show(fields);
        lines.addAll(lines());
        return lines;
    }
}
