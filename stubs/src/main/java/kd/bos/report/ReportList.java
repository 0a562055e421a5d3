// Stand-in for the host platform's report list control (reportlistap): its columns (the report
// metadata's "columns" at each search, as the form and data plug-ins leave them), its rows and the
// hyperlink listeners of its cells.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<AbstractReportColumn> columns) {
        this.columns = columns;
    }

    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public DynamicObject getRowData(int row) {
                return rows.get(row);
            }
        };
    }
}
