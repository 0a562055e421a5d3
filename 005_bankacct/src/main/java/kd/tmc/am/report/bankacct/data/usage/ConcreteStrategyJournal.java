/*
 * Produces journal-based usage rows for the bank account report from cas_bankjournal. Accounts are
 * read first with the report filters. setFilter then replaces the shared list with booking-date,
 * flow and currency conditions, and the journal query runs with that new list. Accounts and
 * journal entries are inner-joined on account id and sorted by the constructor's dimension before
 * build.
 */
package kd.tmc.am.report.bankacct.data.usage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.data.AbstractAcctStrategy;
import kd.tmc.am.report.bankacct.data.AcctStrategy;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @describe: 账户使用(分支策略-账户使用)
 */
public class ConcreteStrategyJournal extends AbstractAcctStrategy {

    public ConcreteStrategyJournal(List<QFilter> qFilterList, Map<String, Object> paramMap,String dimension) {
		super.setFilterList(qFilterList);
	    this.paramMap=paramMap;
	    super.setOrder(dimension);
	}
    
	@Override
	public AcctStrategy query() {
		//获取银行账户
        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",
        		"company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,acctproperty.number as acctpropNumber,"
					+ " acctproperty.name as acctprop,acctproperty.id as acctpropid,acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,"
					+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,"
					+ "case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid", 
        		super.getFilterList().toArray(new QFilter[0]),null);
        // Has to follow the account query, since it clears the filter list that both queries
        // share.
        setFilter();
        String calUnits="1";
        //统计单位
        if(!EmptyUtil.isEmpty(paramMap.get("filter_statisticalunits"))) {
        	// Trimmed and rendered without an exponent before being concatenated into the select
        	// as the divisor; a unit of "100" divides every amount by 100.
        	calUnits=new BigDecimal(((String) paramMap.get("filter_statisticalunits")).trim()).toPlainString();
		}
        //获取交易明细
        DataSet detail = QueryServiceHelper.queryDataSet("cas_bankjournal", "cas_bankjournal",
                "(case when debitamount <> 0 then debitamount else  creditamount end)/"+calUnits+" as amount,"
                		+ "(case when debitamount <> 0 then 'in' else  'out' end) as flow,"
                		+ "currency.id as currency,accountbank,bookdate as change_date",
        		super.getFilterList().toArray(new QFilter[0]),null);
        String[] leftSelector = Arrays.stream(bankAcctSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
		String[] rightSelector = Arrays.stream(detail.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
		dataSet = bankAcctSet.join(detail).on("bankacctid", "accountbank").select(leftSelector, rightSelector).finish().orderBy(order);
		return build(this);
	}
	
	@Override
	public void setFilter() {
		//前面的filter是报表的条件，应清除
    	super.getFilterList().clear();
		// The cast requires filter_dateranges to be a String. Start and end come from the
		// parameters only for the custom range; otherwise they come from the inherited date-range
		// helpers.
		String dateRange = (String) this.paramMap.get("filter_dateranges");
		if (!EmptyUtil.isEmpty(dateRange)) {
			if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
				super.getFilterList().add(new QFilter("bookdate", ">=", paramMap.get("filter_dateranges_startdate")).and(new QFilter("bookdate", "<=", paramMap.get("filter_dateranges_enddate"))));
			} else {
				super.getFilterList()
						.add(new QFilter("bookdate", ">=", explainStartDate(dateRange))
								.and(new QFilter("bookdate", "<=",explainEndDate(dateRange))));
			}
		}
        
		if(!EmptyUtil.isEmpty(paramMap.get("filter_flow"))) {
			String flow = String.valueOf(paramMap.get("filter_flow"));
			// Mirrors the journal labels: 'out' keeps positive credits and 'in' keeps positive
			// debits; other values add nothing.
			if("out".equals(flow)){
				super.getFilterList().add(new QFilter("creditamount", ">", 0));
			}else if("in".equals(flow)){
				super.getFilterList().add(new QFilter("debitamount", ">", 0));
			}
		}
		// 币别
		if (!EmptyUtil.isEmpty(paramMap.get("filter_currencies"))) {
			DynamicObjectCollection  filterCurrencies =  (DynamicObjectCollection) paramMap.get("filter_currencies");
	        List<Long> filterCurrenciesIdList = new ArrayList<Long>();
	        for (DynamicObject currency : filterCurrencies) {
	        	filterCurrenciesIdList.add(Long.valueOf(currency.getLong("id")));
	        }
	        // Skips the currency condition when the collection yields no ids.
	        if(!filterCurrenciesIdList.isEmpty()){
	        	super.getFilterList().add(new QFilter("currency.id","in",filterCurrenciesIdList));
	        }
		}
	}
}
