/*
 * Lists bank accounts that have audited change applications in the report's date range, one row
 * per matching application entry, tagged 'change'. The account query uses the caller's filters.
 * The filter list is then cleared and refilled with the application conditions. The two datasets
 * are inner-joined on account id and sorted by the given dimension.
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

public class ConcreteStrategyChange extends AbstractAcctStrategy {

    private static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
    + "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,"
    + "acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
    + "id,'change' as  changetype";
    public ConcreteStrategyChange(List<QFilter> qFilterList, Map<String,Object> paramMap, String dimension) {
        super.setFilterList(qFilterList);
        this.paramMap = paramMap;
        super.setOrder(dimension);
    }

    @Override
    public AcctStrategy query() {
        // The account query must run before setFilter(), because setFilter() clears the list; only
        // at this point does the list still hold the caller's conditions.
        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",SELECT,
                super.getFilterList().toArray(new QFilter[0]), null);
        setFilter();
        // Each application entry's account comes from entryentity2.e_accountbank, so an
        // application touching several accounts yields several rows. auditdate becomes
        // change_date.
        DataSet changeAcctSet = QueryServiceHelper.queryDataSet("am_changeapply", "am_changeapply",
                "auditdate as change_date,id as sourcebillid,billno,entryentity2.e_accountbank as accountid",super.getFilterList().toArray(new QFilter[0]), null);
        // Every alias of both datasets is selected, so the joined rows keep all account columns
        // plus the bill columns.
        String[] leftSelector = Arrays.stream(bankAcctSet.getRowMeta().getFields()).map(Field::getAlias)
                .toArray(String[]::new);
        String[] rightSelector = Arrays.stream(changeAcctSet.getRowMeta().getFields()).map(Field::getAlias)
                .toArray(String[]::new);
        // This is an inner join, so accounts with no matching application are dropped, and an
        // account changed twice in the range appears twice.
        dataSet = bankAcctSet.join(changeAcctSet).on("id","accountid").select(leftSelector, rightSelector).finish().orderBy(order);
        return build(this);
    }

    @Override
    public void setFilter() {
        // The caller's conditions are for am_accountbank fields and are removed before the
        // am_changeapply query. This also replaces the contents of the list the base class holds.
        super.getFilterList().clear();
        //变更申请单条件，查询时间范围内已审核变更申请单
        super.getFilterList().add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        String dateRange =(String) paramMap.get("filter_dateranges");
        if (!EmptyUtil.isEmpty(dateRange)) {
            // A custom range bounds auditdate by both the start and end parameters, with both ends
            // inclusive. Other range values are converted by explainStartDate and explainEndDate.
            if(RptDateRangeEnum.CUSTOM.getValue().equals(dateRange))
                super.getFilterList().add(new QFilter("auditdate", ">=", paramMap.get("filter_dateranges_startdate")).and(new QFilter("auditdate", "<=", paramMap.get("filter_dateranges_enddate"))));
            else
                super.getFilterList().add(new QFilter("auditdate", ">=", explainStartDate(dateRange)).and(new QFilter("auditdate", "<=", explainEndDate(dateRange))));
        }

    }

}
