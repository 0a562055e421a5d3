/*
 * Receives tree events from OrgTreeBuildProcess: before once, visitChildData per row with its
 * parent or null, then after once.
 */
package kd.tmc.am.report.bankacct.calc.process;

import java.util.List;

import kd.tmc.am.report.bankacct.calc.ReportDataCalc;

public interface OrgTreeCallback {
	
	default void before(List<ReportDataCalc> dataList) {
	}

	void visitChildData(ReportDataCalc parent, ReportDataCalc child);

	default void after(List<ReportDataCalc> dataList) {
	}
}
