// Stand-in for the host platform's report form plug-in: a form plug-in with the report's events,
// each an empty hook (verifyQuery lets the search run), and the query parameter of the search.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.events.TreeReportListEvent;
import standin.ReportView;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    /** When the form opens, after registerListener: the query parameter of the filter's first values. */
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    /** Before a search; false (or an exception) stops it. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** Before the data plug-in's query, after every plug-in's verifyQuery. */
    public void beforeQuery(ReportQueryParam queryParam) {
    }

    /** After the data plug-in gave the rows and columns. */
    public void setTreeReportList(TreeReportListEvent event) {
    }

    /** The query parameter of the last search (before the first one: of the filter's first values). */
    public ReportQueryParam getQueryParam() {
        return ((ReportView) getView()).getQueryParam();
    }
}
