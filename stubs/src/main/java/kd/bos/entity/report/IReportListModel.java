// Stand-in for the host platform's rows of a report list, in the order the list shows them.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    int getRowCount();

    /** The row's fields by name, as the data plug-in's data set gave them. */
    DynamicObject getRowData(int row);
}
