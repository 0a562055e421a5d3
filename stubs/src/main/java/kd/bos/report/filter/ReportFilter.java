// Stand-in for the host platform's filter panel of a report form (reportfilterap): search runs the
// report with the panel's values.
package kd.bos.report.filter;

import kd.bos.form.control.Control;
import standin.ReportView;

public class ReportFilter extends Control {

    public void search() {
        ((ReportView) getView()).search();
    }
}
