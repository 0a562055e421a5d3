/*
 * Declares a pipeline that runs registered steps over a DataSet's rows; getInstance always returns
 * a new ReportDataSetProcessor.
 */
package kd.tmc.am.report.bankacct.calc;

import kd.bos.algo.DataSet;
import kd.tmc.am.report.bankacct.calc.process.ReportDataSetProcessor;

public interface IReportDataSetProcessor {

	DataSet process(DataSet ds);

	IReportDataSetProcessor registerProcess(IProcessStep step);

	public static IReportDataSetProcessor getInstance() {
		return new ReportDataSetProcessor();
	};
}
