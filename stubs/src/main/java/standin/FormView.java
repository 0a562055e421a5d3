// Stand-in for the host platform's view of an open form: its show parameter, data model, controls,
// plug-ins and page cache, what it shows (visible and enabled states; notifications, confirms and
// the forms it opens go to Forms.log), and the user's actions on it: set a value, click, open a
// lookup list, click a link. Forms opens, lists and closes views; ListView is the view of a list.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

public class FormView implements IFormView {
    final FormShowParameter parameter;
    final Meta.Entity meta;
    final List<AbstractFormPlugin> plugins;
    private final String pageId;
    private final FormModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    Object returnData;
    private boolean copy;

    /** A view of the form (data: the record it edits) or of a list (data: null), with its plug-ins. */
    FormView(FormShowParameter parameter, Meta.Entity meta, DynamicObject data, String pluginsKey) {
        this.parameter = parameter;
        this.meta = meta;
        this.pageId = Forms.nextPageId();
        this.model = data == null ? null : new FormModel(this, data);
        this.plugins = Operations.plugins(meta.json.getJSONArray(pluginsKey), AbstractFormPlugin.class);
        plugins.forEach(p -> p.setView(this));
    }

    /** Fires the events of an opened form in the host's order; kind: new, copy or load. */
    void start(String kind) {
        copy = "copy".equals(kind);
        fire(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        if ("new".equals(kind)) {
            fire(p -> p.afterCreateNewData(e));
        } else if ("copy".equals(kind)) {
            fire(p -> p.afterCopyData(e));
        } else {
            fire(p -> p.afterLoadData(e));
        }
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    String entityId() {
        return meta.number;
    }

    /** Whether the form shows a new record made by the copy operation. */
    public boolean isCopy() {
        return copy;
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = createControl(k);
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    /** A control declared in the metadata's "controls" ({"type": cardentry|splitcontainer|container|billlist}), or a field's editor. */
    Control createControl(String key) {
        JSONObject controlsMeta = meta.json.getJSONObject("controls");
        JSONObject def = controlsMeta == null ? null : controlsMeta.getJSONObject(key);
        if (def != null) {
            switch (def.getString("type")) {
                case "cardentry":
                    return new CardEntry();
                case "splitcontainer":
                    return new SplitContainer();
                case "container":
                    return new Container();
                case "billlist":
                    BillList list = new BillList();
                    list.setEntityId(def.getString("entity"));
                    return list;
                default:
                    return new Control();
            }
        }
        IDataEntityProperty p = model == null ? null : model.property(key);
        return p instanceof ItemClassProp ? new ItemClassEdit()
                : p instanceof BasedataProp ? "bos_user".equals(((BasedataProp) p).getBaseEntityId()) ? new UserEdit() : new BasedataEdit()
                : p instanceof MulBasedataProp ? new MulBasedataEdit()
                : p instanceof ComboProp || p instanceof MulComboProp ? new ComboEdit()
                : p instanceof EntryProp ? new EntryGrid()
                : p instanceof DateProp ? new DateEdit()
                : p instanceof TextProp ? new TextEdit()
                : p != null ? new FieldEdit() : new Control();
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    /** The enable state of a field of an entry row, shown as field[row]. */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            this.enable.put(key + "[" + row + "]", enable);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        Forms.log("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        Forms.log("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer duration) {
        // The duration is ignored here, so the tip is logged just as the one-argument call logs
        // it; on the platform it sets how long the tip stays on screen.
        showTipNotification(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Forms.confirm(this, message, options, listener);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Forms.open(parameter, this);
    }

    /** The stand-in reads the values again whenever it shows them. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /** beforeDoOperation, then (unless cancelled) the operation, then afterDoOperation with its result. */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        before.setListSelectedData(selectedRows());
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Forms.log("operation " + operateKey + " cancelled");
            return;
        }
        OperationResult result = execute(operateKey, option);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        Forms.close(this);
    }

    // ---------------------------------------------------------------- operations

    private boolean hasOperation(String key) {
        JSONObject ops = meta.json.getJSONObject("operations");
        return ops != null && ops.containsKey(key);
    }

    /** The operation of a toolbar item: the metadata's "items" names it, or the item is named as an operation. */
    private String operationOfItem(String itemKey) {
        JSONObject items = meta.json.getJSONObject("items");
        String op = items == null ? null : items.getString(itemKey);
        return op != null ? op : hasOperation(itemKey) || "refresh".equals(itemKey) || "copy".equals(itemKey) || "new".equals(itemKey) ? itemKey : null;
    }

    /** refresh, copy and new are the form's own operations; the others are the entity's. */
    private OperationResult execute(String key, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("refresh".equals(key) && !hasOperation(key)) {
            refresh();
        } else if ("copy".equals(key) && !hasOperation(key)) {
            copy();
        } else if ("new".equals(key) && !hasOperation(key)) {
            addNew();
        } else {
            result = Operations.execute(key, entityId(), dataEntities(), option);
            Forms.log("operation " + key + (result.isSuccess() ? ": success " + result.getSuccessPkIds() : " failed: " + Operations.errorText(result)));
            if (result.isSuccess() && "save".equals(Operations.operation(entityId(), key).getString("type"))
                    && parameter instanceof BillShowParameter && parameter.getStatus() == OperationStatus.ADDNEW) {
                ((BillShowParameter) parameter).setPkId(model.getDataEntity().getPkValue());
                parameter.setStatus(OperationStatus.EDIT);
            }
            // a push from a screen opens the records it made, new, for the user to save
            if (result.isSuccess() && "push".equals(Operations.operation(entityId(), key).getString("type"))) {
                for (DynamicObject target : Converts.pushed) {
                    Forms.open(Forms.billParameter(Meta.get(target.getDataEntityType().getName()), null), this, target, "new");
                }
            }
        }
        return result;
    }

    /** The selected rows of a list that an operation runs on: none on a form. */
    ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /** The records an operation runs on: the form's record. */
    DynamicObject[] dataEntities() {
        return new DynamicObject[]{model.getDataEntity()};
    }

    /** Reads the record again and binds it. */
    public void refresh() {
        model.reload();
        EventObject e = new EventObject(this);
        fire(p -> p.afterLoadData(e));
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /** Opens a new record holding the values of this form's saved record. */
    void copy() {
        Forms.open(Forms.billParameter(meta, null), this, Forms.copyOf(entityId(), model.getDataEntity().getPkValue()), "copy");
    }

    /** Opens a new record. */
    void addNew() {
        Forms.open(Forms.billParameter(meta, null), this);
    }

    // ---------------------------------------------------------------- the user's actions

    /** set field[row] value. */
    void set(String field, int row, String value) {
        Object v = "null".equals(value) ? null : value;
        if (row < 0) {
            model.setValue(field, v);
            return;
        }
        String entry = model.entryOf(field);
        while (entry != null && model.getDataEntity().getDynamicObjectCollection(entry).size() <= row) {
            model.createNewEntryRow(entry);
        }
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        model.setValue(field, v, row);
    }

    /** select [entry] rows: selects rows of an entry grid (by default the form's first entry); the last is the current row. */
    void select(String[] words) {
        String entry = words.length > 1 ? words[0] : null;
        for (IDataEntityProperty p : model.getDataEntity().getDataEntityType().getProperties()) {
            if (entry == null && p instanceof EntryProp) {
                entry = p.getName();
            }
        }
        String[] rows = words[words.length - 1].split(",");
        int[] selected = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            selected[i] = Integer.parseInt(rows[i].trim());
        }
        ((EntryGrid) getControl(entry)).selectRows(selected);
        model.setEntryCurrentRowIndex(entry, selected[selected.length - 1]);
    }

    /** A button (a control with click listeners) fires beforeClick and click; a toolbar item fires
     *  beforeItemClick and itemClick, then runs its operation. */
    void click(String key) {
        if (Boolean.FALSE.equals(visible.get(key)) || Boolean.FALSE.equals(enable.get(key))) {
            throw new IllegalStateException(key + " is " + (Boolean.FALSE.equals(visible.get(key)) ? "hidden" : "disabled"));
        }
        Control control = getControl(key);
        if (!control.getClickListeners().isEmpty()) {
            BeforeClickEvent before = new BeforeClickEvent(control);
            control.getClickListeners().forEach(l -> l.beforeClick(before));
            if (before.isCancel()) {
                Forms.log("click " + key + " cancelled");
                return;
            }
            EventObject e = new EventObject(control);
            for (ClickListener l : new ArrayList<>(control.getClickListeners())) {
                l.click(e);
            }
            return;
        }
        Set<ItemClickListener> listeners = itemClickListeners();
        BeforeItemClickEvent before = new BeforeItemClickEvent(control, key);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (before.isCancel()) {
            Forms.log("click " + key + " cancelled");
            return;
        }
        ItemClickEvent e = new ItemClickEvent(control, key);
        listeners.forEach(l -> l.itemClick(e));
        String op = operationOfItem(key);
        if (op != null) {
            invokeOperation(op);
        }
    }

    /** A form's plug-ins hear the toolbar items if they registered on a toolbar. */
    Set<ItemClickListener> itemClickListeners() {
        Set<ItemClickListener> listeners = new LinkedHashSet<>();
        for (Control c : new ArrayList<>(controls.values())) {
            listeners.addAll(c.getItemClickListeners());
        }
        return listeners;
    }

    /** f7 field: fires beforeF7Select with the lookup list's parameter, then shows what the list offers. */
    public void f7(String field) {
        IDataEntityProperty p = model.property(field);
        String ref = p instanceof ItemClassProp ? (String) model.getValue(((ItemClassProp) p).getTypePropName())
                : p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId()
                : p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId() : null;
        if (ref == null) {
            throw new IllegalArgumentException(field + " is not a basedata field");
        }
        BasedataEdit edit = getControl(field);
        ListShowParameter lookup = ShowFormHelper.createShowListForm(ref, true);
        if (edit.getQFilter() != null) {
            lookup.getListFilterParameter().setFilter(edit.getQFilter());
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, lookup);
        e.setProperty(p);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            Forms.log("f7 " + field + " cancelled");
        } else {
            Forms.lookup(field, ref, lookup.getListFilterParameter().getQFilters());
        }
    }

    /** link field [row]: a hyperlink click on an entry row, or on a row of the form's list control. */
    void link(String field, int row) {
        String entry = model.entryOf(field);
        if (entry != null) {
            EntryGrid grid = getControl(entry);
            HyperLinkClickEvent e = new HyperLinkClickEvent(grid, field, row);
            new ArrayList<>(grid.getHyperClickListeners()).forEach(l -> l.hyperLinkClick(e));
            return;
        }
        BillList list = billList(field);
        List<DynamicObject> rows = Forms.rows(list, new ArrayList<>());
        list.setCurrentSelectedRowInfo(new ListSelectedRow(rows.get(row).getPkValue()));
        HyperLinkClickEvent e = new HyperLinkClickEvent(list, field, row);
        for (HyperLinkClickListener l : new ArrayList<>(list.getHyperClickListeners())) {
            l.hyperLinkClick(e);
        }
    }

    /** The form's list control that shows the field, or else the first one its metadata declares. */
    BillList billList(String field) {
        JSONObject controlsMeta = meta.json.getJSONObject("controls");
        String first = null;
        if (controlsMeta != null) {
            for (String key : controlsMeta.keySet()) {
                JSONObject def = controlsMeta.getJSONObject(key);
                if ("billlist".equals(def.getString("type"))) {
                    if (def.getJSONArray("columns").contains(field)) {
                        return getControl(key);
                    }
                    first = first == null ? key : first;
                }
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("form " + entityId() + " has no list");
        }
        return getControl(first);
    }

    /** What the form shows: the given fields (or every field with a value), entries, control states. */
    List<String> show(List<String> fields) {
        List<String> lines = new ArrayList<>();
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        lines.add(entityId() + " " + parameter.getStatus() + (pk == null ? "" : " " + pk) + ", page " + pageId);
        DynamicObject data = model.getDataEntity();
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            String name = p.getName();
            Object v = data.get(name);
            if (p instanceof EntryProp) {
                if (fields.isEmpty() || fields.contains(name)) {
                    DynamicObjectCollection rows = (DynamicObjectCollection) v;
                    for (int i = 0; i < rows.size(); i++) {
                        lines.add("  " + name + "[" + i + "]: " + Forms.rowText(rows.get(i)));
                    }
                }
            } else if (fields.contains(name) || fields.isEmpty() && !"id".equals(name) && Forms.hasValue(v)) {
                lines.add("  " + name + ": " + Forms.text(v, true));
            }
        }
        List<String> hidden = new ArrayList<>();
        visible.forEach((k, shown) -> {
            if (!shown) {
                hidden.add(k);
            }
        });
        List<String> disabled = new ArrayList<>();
        enable.forEach((k, on) -> {
            if (!on) {
                disabled.add(k);
            }
        });
        List<String> mustInput = new ArrayList<>();
        controls.forEach((k, c) -> {
            if (c instanceof SplitContainer) {
                ((SplitContainer) c).getHiddenPanels().forEach(d -> hidden.add(k + "." + d));
            }
            if (c instanceof FieldEdit && ((FieldEdit) c).isMustInput()) {
                mustInput.add(k);
            }
            if (c instanceof ComboEdit && ((ComboEdit) c).getComboItems() != null) {
                List<String> items = new ArrayList<>();
                for (ComboItem item : ((ComboEdit) c).getComboItems()) {
                    items.add(item.getValue() + " \"" + item.getCaption() + "\"");
                }
                lines.add("  " + k + " items: " + String.join(", ", items));
            }
        });
        JSONObject controlsMeta = meta.json.getJSONObject("controls");
        if (controlsMeta != null) {
            for (String key : controlsMeta.keySet()) {
                JSONObject def = controlsMeta.getJSONObject(key);
                if ("billlist".equals(def.getString("type"))) {
                    BillList list = getControl(key);
                    lines.add("  " + key + ":");
                    lines.addAll(Forms.rowLines(list, Forms.rows(list, new ArrayList<>()), def.getJSONArray("columns").toJavaList(String.class)));
                }
            }
        }
        lines.add("  hidden: " + String.join(", ", hidden));
        lines.add("  disabled: " + String.join(", ", disabled));
        lines.add("  must input: " + String.join(", ", mustInput));
        return lines;
    }

    /** The value of the form's field as returned to its parent: the JSON value set into the field first. */
    Object returnValue(String field, Object value) {
        if (model == null || model.property(field) == null) {
            return value;
        }
        model.setValue(field, value);
        return model.getValue(field);
    }
}
