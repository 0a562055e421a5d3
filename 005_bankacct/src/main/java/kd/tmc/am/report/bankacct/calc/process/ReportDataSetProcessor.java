/*
 * Converts a DataSet into mutable ReportDataCalc rows, runs each registered step on the same list
 * in registration order, then rebuilds a DataSet with the input's row meta. Steps may add, remove
 * or change rows, but only the input's columns reach the output.
 */
package kd.tmc.am.report.bankacct.calc.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.am.report.bankacct.calc.IProcessStep;
import kd.tmc.am.report.bankacct.calc.IReportDataSetProcessor;
import kd.tmc.am.report.bankacct.calc.ReportDataCalc;

public class ReportDataSetProcessor implements IReportDataSetProcessor {

	private List<IProcessStep> processorList = new ArrayList<>();

	private static Log logger = LogFactory.getLog(ReportDataSetProcessor.class);

	@Override
	public DataSet process(DataSet dataSet) {
		Algo algo = Algo.create(this.getClass().getName());
		String[] selector = Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getAlias)
				.toArray(String[]::new);
		// The builder is made from the input's schema before any step runs, so output columns and
		// their order are fixed to the input's.
		DataSetBuilder datasetBuilder = algo.createDataSetBuilder(dataSet.getRowMeta());
		List<ReportDataCalc> dataList = createReportData(dataSet, selector);
		for (IProcessStep step : processorList) {
			step.process(dataList);
		}
		// Logs every row through toString, which reads rowid, pid and level.
		logger.info(dataList.toString());
		DataSet ds = transReportDataToDataSet(dataList, datasetBuilder, selector);
		return ds;
	}

	private List<ReportDataCalc> createReportData(DataSet dataSet, String[] selector) {
		List<ReportDataCalc> reportDataCalcList = new ArrayList<>();
		for (Row row : dataSet) {
			ReportDataCalc reportDataCalc = new ReportDataCalc();
			for (String key : selector) {
				reportDataCalc.set(key, row.get(key));
			}
			reportDataCalcList.add(reportDataCalc);
		}
		return reportDataCalcList;
	}

	private DataSet transReportDataToDataSet(List<ReportDataCalc> dataList, DataSetBuilder datasetBuilder,
			String[] selector) {
		for (ReportDataCalc reportDataCalc : dataList) {
			List<Object> objectList = new ArrayList<>(selector.length);
			// Keys that a step set but are not input columns are dropped; input columns a row
			// lacks become null values.
			for (String select : selector) {
				objectList.add(reportDataCalc.get(select));
			}
			datasetBuilder.append(objectList.toArray());
		}
		return datasetBuilder.build();
	}

	@Override
	public IReportDataSetProcessor registerProcess(IProcessStep step) {
		// Returns this so registrations can be chained.
		processorList.add(step);
		return this;
	}
}
