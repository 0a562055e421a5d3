// Stand-in for the host platform's filter of a list to show.
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter extends FilterParameter {

    public void setFilter(QFilter filter) {
        getQFilters().add(filter);
    }
}
