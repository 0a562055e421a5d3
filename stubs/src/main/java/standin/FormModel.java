// Stand-in for the host platform's data model of an open form: the record the form edits. A value
// set through it that changes the record is recorded (Forms.log) and fires the form plug-ins'
// propertyChanged, a new entry row fires their afterAddRow, unless between beginInit and endInit.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public final class FormModel extends AbstractFormDataModel implements IBillModel {
    private final FormView view;
    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;

    FormModel(FormView view, DynamicObject dataEntity) {
        this.view = view;
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The flag is ignored here, and the one record always comes back with its entry rows, whereas
     * in the host passing true is what asks for the entry rows to be loaded.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return property(name);
    }

    /** The entry holding the field; null for a head field. */
    String entryOf(String field) {
        if (dataEntity.containsProperty(field)) {
            return null;
        }
        for (IDataEntityProperty p : dataEntity.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                return p.getName();
            }
        }
        return null;
    }

    /** The property of a head field, an entry or an entry's field; null when the form has none. */
    IDataEntityProperty property(String name) {
        String entry = entryOf(name);
        return entry == null ? dataEntity.getDataEntityType().getProperty(name)
                : ((EntryProp) dataEntity.getDataEntityType().getProperty(entry)).getDynamicCollectionItemPropertyType().getProperty(name);
    }

    private DynamicObjectCollection rows(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    private int row(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return row(entryName);
    }

    /** The user works on the row (clicks or types into it). */
    void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public Object getValue(String name) {
        String entry = entryOf(name);
        return entry == null ? dataEntity.get(name) : getValue(name, row(entry));
    }

    @Override
    public Object getValue(String name, int row) {
        String entry = entryOf(name);
        return entry == null ? dataEntity.get(name) : rows(entry).get(row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        if (entry == null) {
            set(dataEntity, name, value, -1);
        } else {
            setValue(name, value, row(entry));
        }
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            set(dataEntity, name, value, -1);
        } else {
            set(rows(entry).get(row), name, value, row);
        }
    }

    private void set(DynamicObject target, String name, Object value, int row) {
        if (target.getDataEntityType().getProperty(name) instanceof MulBasedataProp && value instanceof DynamicObjectCollection) {
            // the rows of another record's multi-basedata field (or its records): their records become new rows of this one
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(r -> ids.add(r.containsProperty("fbasedataid") ? r.getDynamicObject("fbasedataid").getPkValue() : r.getPkValue()));
            value = ids;
        }
        Object old = target.get(name);
        target.set(name, value);
        Object now = target.get(name);
        if (init > 0 || Objects.equals(key(old), key(now))) {
            return;
        }
        Forms.log(name + (row < 0 ? "" : "[" + row + "]") + " = " + Forms.text(now, true));
        ChangeData change = new ChangeData(Math.max(row, 0), target, old, now);
        PropertyChangedArgs args = new PropertyChangedArgs(target.getDataEntityType().getProperty(name), new ChangeData[]{change});
        view.fire(p -> p.propertyChanged(args));
    }

    /** What tells two values apart: the ids of records and of multi-basedata rows, amounts without scale. */
    private static Object key(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> keys = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                keys.add(row.containsProperty("fbasedataid") ? key(row.get("fbasedataid")) : row);
            }
            return keys;
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int row) {
        return rows(entryName).get(row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return rows(entryName);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    /** The stand-in asks nothing about unsaved changes when a form closes, so the flag is not kept. */
    @Override
    public void setDataChanged(boolean dataChanged) {
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = rows(entryName);
        DynamicObject row = rows.addNew();
        currentRows.put(entryName, rows.size() - 1);
        if (init == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) dataEntity.getDataEntityType().getProperty(entryName),
                    new RowDataEntity[]{new RowDataEntity(rows.size() - 1, row)});
            view.fire(p -> p.afterAddRow(args));
        }
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryName) {
        rows(entryName).clear();
        currentRows.remove(entryName);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    /** Reads the record again from the database into the same object. */
    void reload() {
        DynamicObject stored = Orm.loadSingle(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());
        for (IDataEntityProperty p : dataEntity.getDataEntityType().getProperties()) {
            dataEntity.setRawValue(p.getOrdinal(), stored.getRawValue(p.getOrdinal()));
        }
    }
}
