/*
 * Queries bank accounts that are not closed and were opened before the report's start date, and
 * tags each row 'begin'. The rows are sorted by the dimension passed in, and build(this) wraps the
 * result. Constant placeholders fill the source-bill columns, so the column names match those the
 * change strategy gets from its join.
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

public class ConcreteStrategyBegin extends AbstractAcctStrategy {

    /**
     * change_date comes from modifytime, while sourcebillid, billno and accountid are fixed
     * constants, because no bill is linked to these rows.
     */
    private static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
            + "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,"
            + "acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
            + "id,'begin' as  changetype,modifytime as change_date,'0' as sourcebillid,'' as billno,'0' as accountid";

    /**
     * The base class holds the given filter list, and setFilter() appends this strategy's
     * conditions to it.
     */
    public ConcreteStrategyBegin(List<QFilter> qFilterList, Map<String,Object> paramMap, String dimension) {
        super.setFilterList(qFilterList);
        this.paramMap = paramMap;
        super.setOrder(dimension);
    }

    @Override
    public AcctStrategy query() {
        // setFilter() must run first, so that the status and open-date conditions are part of the
        // filter array passed to the query.
        setFilter();
        dataSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",SELECT,super.getFilterList().toArray(new QFilter[0]), null).orderBy(order);
        return build(this);
    }

    @Override
    public void setFilter() {
        //期初账户，查询时间范围内账户状态为非“已关闭”的账户
        super.getFilterList().add(new QFilter("acctstatus", "<>", BankAcctStatusEnum.CLOSED.getValue()));
        // A missing range is empty, so no date condition is added.
        String dateRange =(String) paramMap.get("filter_dateranges");
        if (!EmptyUtil.isEmpty(dateRange)) {
            // A custom range uses the start date from the parameters directly, while any other
            // range value is turned into a date by explainStartDate. The strict "<" leaves out an
            // account opened on the start date itself.
            if(RptDateRangeEnum.CUSTOM.getValue().equals(dateRange))
                super.getFilterList().add(new QFilter("opendate", "<", paramMap.get("filter_dateranges_startdate")));//开户日期在开始之前
            else
                super.getFilterList().add(new QFilter("opendate", "<", explainStartDate(dateRange)));//开户日期在开始之前
        }
    }

}
