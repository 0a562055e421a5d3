// Stand-in for the host platform's list control: the entity it lists, its filter, its selected and
// focused rows and its listeners (standin.Forms reads and shows its rows).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PackageDataListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String entityId;
    private final FilterParameter filterParameter = new FilterParameter();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentSelectedRow;
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** The list's filter becomes the one given. */
    public void setFilter(QFilter filter) {
        filterParameter.setQFilters(new ArrayList<>(List.of(filter)));
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        this.currentSelectedRow = row;
    }

    public Object getFocusRowPkId() {
        return currentSelectedRow == null ? null : currentSelectedRow.getPrimaryKeyValue();
    }

    /** The rows are read again each time they are shown. */
    public void refreshData() {
    }

    public void refresh() {
        refreshData();
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public List<PackageDataListener> getPackageDataListeners() {
        return packageDataListeners;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public List<SetFilterListener> getSetFilterListeners() {
        return setFilterListeners;
    }
}
