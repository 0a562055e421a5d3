/*
 * Builds the account-opening branch of the bank account report. setFilter appends an opening-date
 * range to the report filters handed in by the constructor, and query then reads the matching bank
 * accounts and left-joins audited opening bills onto them. Each row gets changetype 'open' and its
 * opening date as change_date, and the joined set is sorted by the constructor's dimension before
 * the inherited build step.
 */
package kd.tmc.am.report.bankacct.data.change;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.data.AbstractAcctStrategy;
import kd.tmc.am.report.bankacct.data.AcctStrategy;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @describe: 开户（分支策略-开户）
 */
public class ConcreteStrategyOpen extends AbstractAcctStrategy {

	/**
	 * Aliases sourcebillid as id so that query can join it against the opening bill's id; the
	 * constant changetype and the opendate renamed to change_date give every row a fixed change
	 * type and a date column named change_date.
	 */
	private final static String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
			+ "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,"
			+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,"
			+ "case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
			+ "sourcebillid as id,'open' as  changetype,opendate as change_date";

	public ConcreteStrategyOpen(List<QFilter> qFilterList, Map<String, Object> paramMap,String dimension) {
		super.setFilterList(qFilterList);
	    this.paramMap=paramMap;
	    super.setOrder(dimension);
	}
    
	@Override
	public AcctStrategy query() {
		// Must run before the account query, because it appends the opening-date range to the same
		// filter list that the query passes in; without it, accounts are returned regardless of
		// opening date.
		setFilter();
        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",
        		SELECT, super.getFilterList().toArray(new QFilter[0]),null);
        DataSet openAcctSet = QueryServiceHelper.queryDataSet("am_accopenbill", "am_accopenbill",
                "id as sourcebillid,billno,'0' as accountid",
                new QFilter[]{new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())}, null);
        String[] leftSelector = Arrays.stream(bankAcctSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
        String[] rightSelector = Arrays.stream(openAcctSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
        // A left join keeps every filtered account even when no audited opening bill has a
        // matching id; such rows carry nulls in the bill columns.
        dataSet = bankAcctSet.leftJoin(openAcctSet).on("id", "sourcebillid").select(leftSelector, rightSelector).finish().orderBy(order);
		return build(this);
	}
	
	@Override
	public void setFilter() {
		// 日期首先获取filter_dateranges获取类型,如果自定义类型，则获取filter_dateranges_startdate和filter_dateranges_enddate值，标准日期则取另一个值
		String dateRange = (String) this.paramMap.get("filter_dateranges");
	    //启用账户筛选日期字段为开户日期
		if (!EmptyUtil.isEmpty(dateRange)) {
			if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
				super.getFilterList().add(new QFilter("opendate", ">=", paramMap.get("filter_dateranges_startdate")).and(new QFilter("opendate", "<=", paramMap.get("filter_dateranges_enddate"))));
			} else {
				super.getFilterList()
						.add(new QFilter("opendate", ">=", explainStartDate(dateRange))
								.and(new QFilter("opendate", "<=",explainEndDate(dateRange))));
			}
		}
	}
}
