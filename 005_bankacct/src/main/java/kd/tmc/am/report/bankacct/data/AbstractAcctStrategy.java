/*
 * Shared base for bank-account data strategies that query rows into a protected DataSet and
 * combine them with other strategies' results. Subclasses implement setFilter and query, and query
 * must fill dataSet; operation runs query and returns get. mergeDataSet puts an incoming DataSet's
 * rows ahead of this strategy's own in a new DataSet, then passes this through the build hook.
 * setOrder picks a sort by company or by opening org.
 */
package kd.tmc.am.report.bankacct.data;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;

public abstract class AbstractAcctStrategy implements AcctStrategy {
	
	private List<QFilter> filterList;
	
	protected DataSet dataSet;
	
	protected String[] order = new String[0];
	
	protected Map<String,Object> paramMap;
	
	/**
	 * Group key first, then bank category and account property ascending, newest change first.
	 */
	private static final String[] COMPANY_ORDER = new String[] {"companyid","bankcateid asc","acctpropNumber asc","change_date desc"};
	private static final String[] OPEN_ORG_ORDER = new String[] {"openorgid","bankcateid asc","acctpropNumber asc","change_date desc"};
	
	/**
	 * bankcate and bankcateid come from the bank's category when finorgtype is '0' and from the
	 * bank itself otherwise.
	 */
	protected static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,"
			+ "openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,acctproperty.number as acctpropNumber, "
			+ "acctproperty.name as acctprop,acctproperty.id as acctpropid,acctstyle,accttype,acctstatus,finorgtype,"
			+ "bank.name as bank,bank.id as bank_id,"
			+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,"
			+ "case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid";

	/**
	 * Created lazily so subclasses can add filters before any list was set.
	 */
	public List<QFilter> getFilterList() {
		if (filterList == null) {
			filterList = new ArrayList<>();
		}
		return filterList;
	}

	public void setFilterList(List<QFilter> filterList) {
		// Takes a copy, so later changes to the caller's list don't reach this strategy.
		this.filterList = new ArrayList<>(filterList);
	}
	
	/**
	 * Any other dimension, or null, keeps the previous order, which starts as an empty array.
	 */
	public void setOrder(String dimension) {
		if ("company".equals(dimension)) {
			order = COMPANY_ORDER;
		} else if ("openorg".equals(dimension)) {
			order = OPEN_ORG_ORDER;
		}
	}
	
	public String[] getOrder () {
		return order;
	}
	@Override
	public abstract AcctStrategy query();

	public abstract void setFilter();

	/**
	 * 解释时间参数为具体日期
	 *
	 * @param dateStr 时间字符串
	 * @return startDate 起始日期
	 */
	protected Date explainStartDate(String dateStr) {
		// Unknown keys return null; a null dateStr throws NullPointerException from the switch.
		Date startDate = null;
		Timestamp currentTime = DateUtils.getCurrentTime();
		switch (dateStr) {
		case "thismonth":// 本月
			startDate = DateUtils.getMinMonthDate(new Date());
			break;
		case "thisquarter":// 本季度
			startDate = DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate());
			break;
		case "sixmonth":// 近半年
			startDate = DateUtils.getLastMonth(currentTime, 6);
			break;
		case "oneyear":// 近一年
			startDate = DateUtils.getLastYear(currentTime, 1);
			break;
		case "twoyear":// 近二年
			startDate = DateUtils.getLastYear(currentTime, 2);
			break;
		default:
			break;
		}
		return startDate;
	}

	/**
	 * 解释时间参数为具体日期
	 *
	 * @param dateStr 时间字符串
	 * @return endDate 结束日期
	 */
	protected Date explainEndDate(String dateStr) {
		// Unlisted keys, including sixmonth and the year ranges, end at the current moment.
		Date endDate = new Date();
		switch (dateStr) {
		case "thismonth":// 本月
			endDate = DateUtils.getMaxMonthDate(DateUtils.getCurrentDate());
			break;
		case "thisquarter":// 本季度
			endDate = DateUtils.getLastSeasonDate(DateUtils.getCurrentDate());
			break;
		default:
			break;
		}
		return endDate;
	}

	@Override
	public AcctStrategy mergeDataSet(DataSet dataSet) {
		if (dataSet != null) {
			// The incoming rows come first and the schema is the incoming DataSet's; this.dataSet
			// must already be set by query().
			this.dataSet = mergeDataSet(dataSet, this.dataSet);
		}
		return build(this);
	}
	
	protected DataSet mergeDataSet(DataSet dataSet,DataSet existing) {
		Algo algo = Algo.create(this.getClass().getName());
		DataSetBuilder datasetBuilder = algo.createDataSetBuilder(dataSet.getRowMeta());
		for (Row row : dataSet) {
			datasetBuilder.append(row);
		}
		for (Row row : existing) {
			datasetBuilder.append(row);
		}
		return datasetBuilder.build();
	}

	@Override
	public DataSet get() {
		return dataSet;
	}
	
	protected AcctStrategy build(AcctStrategy strategy) {
		return strategy;
	}

	@Override
	public DataSet operation() {
		return query().get();
	}

}
