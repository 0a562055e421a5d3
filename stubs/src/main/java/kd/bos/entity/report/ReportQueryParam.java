// Stand-in for the host platform's query parameter of a report: the filter the search runs with,
// shared by the form plug-ins (which may change it) and the data plug-in.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportQueryParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }
}
