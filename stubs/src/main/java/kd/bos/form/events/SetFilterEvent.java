// Stand-in for the host platform's event that gathers a list's filters (and its order) before its
// rows are read; its source is the list, or the filter column whose values are read.
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final Object source;
    private final List<QFilter> qFilters;
    private String orderBy;

    public SetFilterEvent(List<QFilter> qFilters) {
        this(null, qFilters);
    }

    public SetFilterEvent(Object source, List<QFilter> qFilters) {
        this.source = source;
        this.qFilters = qFilters;
    }

    public Object getSource() {
        return source;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
