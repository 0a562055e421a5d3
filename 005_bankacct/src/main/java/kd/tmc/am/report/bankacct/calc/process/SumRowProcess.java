/*
 * A processing step whose process method leaves the row list as it received it.
 */
package kd.tmc.am.report.bankacct.calc.process;

import java.util.List;

import kd.tmc.am.report.bankacct.calc.IProcessStep;
import kd.tmc.am.report.bankacct.calc.ReportDataCalc;

public class SumRowProcess implements IProcessStep {

	@Override
	public void process(List<ReportDataCalc> reportDataList) {
		
	}

}
