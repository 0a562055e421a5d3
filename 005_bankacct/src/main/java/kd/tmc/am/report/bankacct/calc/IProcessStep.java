/*
 * Contract for one step that rewrites a shared list of report rows in place.
 */
package kd.tmc.am.report.bankacct.calc;

import java.util.List;

public interface IProcessStep {

	public void process(List<ReportDataCalc> reportDataList);

}
