/*
 * Queries bank accounts whose status is frozen and whose modifytime falls in the report's date
 * range, and tags each row 'freeze'. Constant placeholders fill the bill columns, so the columns
 * match the other strategies. The rows are sorted by the given dimension and wrapped by
 * build(this).
 */
package kd.tmc.am.report.bankacct.data.change;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.data.AbstractAcctStrategy;
import kd.tmc.am.report.bankacct.data.AcctStrategy;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ConcreteStrategyFreeze extends AbstractAcctStrategy {
    private static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
            + "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,"
            + "acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
            + "id,'freeze' as  changetype,modifytime as change_date,'0' as sourcebillid,'' as billno,'0' as accountid";

    public ConcreteStrategyFreeze(List<QFilter> qFilterList, Map<String,Object> paramMap, String dimension) {
        super.setFilterList(qFilterList);
        this.paramMap = paramMap;
        super.setOrder(dimension);
    }

    @Override
    public AcctStrategy query() {

        // Filters are added before the query, so the frozen-status and date conditions are passed
        // to it along with the caller's conditions.
        setFilter();

        // The result is read from am_accountbank alone, with no bill join, so each frozen account
        // gives one row.
        dataSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",SELECT,super.getFilterList().toArray(new QFilter[0]), null).orderBy(order);

        return build(this);
    }

    @Override
    public void setFilter() {
        //冻结的账户
        super.getFilterList().add(new QFilter("acctstatus", "=", BankAcctStatusEnum.FREEZE.getValue()));

        // A missing range is empty, so no date condition is added.
        String dateRange =(String) paramMap.get("filter_dateranges");
        if (!EmptyUtil.isEmpty(dateRange)) {
            // modifytime stands in as the freeze date, bounded inclusively at both ends. A custom
            // range reads the start and end parameters, while other values are converted by
            // explainStartDate and explainEndDate.
            if(RptDateRangeEnum.CUSTOM.getValue().equals(dateRange))
                super.getFilterList().add(new QFilter("modifytime", ">=", paramMap.get("filter_dateranges_startdate")).and(new QFilter("modifytime", "<=", paramMap.get("filter_dateranges_enddate"))));//冻结日期在查询期间
            else
                super.getFilterList().add(new QFilter("modifytime", ">=", explainStartDate(dateRange)).and(new QFilter("modifytime", "<=", explainEndDate(dateRange))));//冻结日期在查询期间
        }
    }

}
