// Stand-in for the host platform's SDK extension point of the dormant account report's account filters.
package kd.sdk.tmc.am.extpoint.report;

import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

public interface IDormantFormListFilter {
    void setIFilters(List<QFilter> qFilters, FilterInfo filter);
}
