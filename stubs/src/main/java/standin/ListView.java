// Stand-in for the host platform's list view: an entity's records with the list plug-ins, the list
// control billlistap (its rows, selected and focused rows), the filter panel's chosen values, and
// the list's events (setFilter, filter lookups, hyperlinks, opening a record).
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

    ListView(ListShowParameter parameter, Meta.Entity meta) {
        super(parameter, meta, null, "list");
        if ("basedata".equals(meta.type)) {
            // a basedata list lists the records of its create org, at first the current org
            getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
        }
    }

    @Override
    void start(String kind) {
        fire(p -> p.initialize());
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        FilterContainerInitArgs init = new FilterContainerInitArgs();
        listPlugins().forEach(p -> p.filterContainerInit(init));
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    BillList list() {
        return getControl("billlistap");
    }

    @Override
    Control createControl(String key) {
        if (!"billlistap".equals(key)) {
            return super.createControl(key);
        }
        BillList list = new BillList();
        list.setEntityId(entityId());
        return list;
    }

    /** The rows: the list's filters, the filter panel's values, then the plug-ins' setFilter (and order). */
    List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        // a filter on a referenced record's field (company.name) holds the ids of the records
        filterValues.forEach((field, values) -> filters.add(new QFilter(field.contains(".") ? field.substring(0, field.lastIndexOf('.')) : field, "in", values)));
        SetFilterEvent e = new SetFilterEvent(list(), filters);
        listPlugins().forEach(p -> p.setFilter(e));
        return Forms.rows(list(), e.getQFilters(), e.getOrderBy());
    }

    @Override
    ListSelectedRowCollection selectedRows() {
        return list().getSelectedRows();
    }

    @Override
    DynamicObject[] dataEntities() {
        List<Object> ids = new ArrayList<>();
        list().getSelectedRows().forEach(r -> ids.add(r.getPrimaryKeyValue()));
        return Orm.load(entityId(), ids.toArray());
    }

    @Override
    public void refresh() {
        list().refreshData();
    }

    /** Opens a new record holding the values of the first selected record. */
    @Override
    void copy() {
        showBill(list().getSelectedRows().get(0).getPrimaryKeyValue(), true);
    }

    /** Opens a new record. */
    @Override
    void addNew() {
        showBill(null, false);
    }

    /** Opens a record of the list (a copy of it when asked); the plug-ins see its parameter first. */
    void showBill(Object pk, boolean copy) {
        BillShowParameter p = Forms.billParameter(meta, copy ? null : pk);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        listPlugins().forEach(l -> l.beforeShowBill(e));
        if (copy) {
            Forms.open(p, this, Forms.copyOf(entityId(), pk), "copy");
        } else {
            Forms.open(p, this);
        }
    }

    /** set field values: chooses the filter panel's values of a field (null: none). */
    @Override
    void set(String field, int row, String value) {
        if ("null".equals(value)) {
            filterValues.remove(field);
            getPageCache().put(field, null);
        } else {
            filterValues.put(field, new ArrayList<>(List.of((Object[]) value.split(","))));
            getPageCache().put(field, JSON.toJSONString(filterValues.get(field)));
        }
        Forms.log("filter " + field + " in " + filterValues.getOrDefault(field, List.of()));
    }

    /** select ids: selects the records (the last one has the focus). */
    @Override
    void select(String[] words) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (String id : words[0].split(",")) {
            ListSelectedRow row = new ListSelectedRow(Long.valueOf(id.trim()));
            DynamicObject record = meta.fields.containsKey("billno") ? Orm.loadSingle(entityId(), row.getPrimaryKeyValue()) : null;
            row.setBillNo(record == null ? null : record.getString("billno"));
            rows.add(row);
        }
        list().setSelectedRows(rows);
        list().setCurrentSelectedRowInfo(rows.isEmpty() ? null : rows.get(rows.size() - 1));
    }

    /** The list plug-ins hear every toolbar item. */
    @Override
    Set<ItemClickListener> itemClickListeners() {
        Set<ItemClickListener> listeners = new LinkedHashSet<>(plugins);
        listeners.addAll(super.itemClickListeners());
        return listeners;
    }

    /** f7 filterfield: the lookup list of a filter panel field (the values its filter column offers), narrowed by the plug-ins. */
    @Override
    public void f7(String field) {
        Meta.Entity ref = meta;
        for (String seg : field.split("\\.")) {
            Meta.Field f = ref.fields.get(seg);
            if (f != null && (f.isBasedata() || f.isMulBasedata())) {
                ref = Meta.get(f.ref);
            }
        }
        SetFilterEvent column = new SetFilterEvent(new CommonFilterColumn(field), new ArrayList<>());
        listPlugins().forEach(p -> p.filterColumnSetFilter(column));
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(field, column.getQFilters());
        listPlugins().forEach(p -> p.filterContainerBeforeF7Select(e));
        Forms.lookup(field, ref.number, e.getQfilters());
    }

    /** link field row: billListHyperLinkClick, then (unless cancelled) the row's record opens. */
    @Override
    void link(String field, int row) {
        Object pk = rows().get(row).getPkValue();
        list().setCurrentSelectedRowInfo(new ListSelectedRow(pk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list(), field, row));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(pk, false);
        }
    }

    @Override
    List<String> show(List<String> fields) {
        List<String> lines = new ArrayList<>();
        List<Object> selected = new ArrayList<>();
        list().getSelectedRows().forEach(r -> selected.add(r.getPrimaryKeyValue()));
        lines.add("list " + entityId() + ", page " + getPageId() + (selected.isEmpty() ? "" : ", selected " + selected));
        lines.addAll(Forms.rowLines(list(), rows(), fields));
        return lines;
    }
}
