/*
 * Queries bank accounts that are not closed and were opened by the report's end date, and tags
 * each row 'end'. Constant placeholders fill the source-bill columns, so the column names match
 * the other strategies' results. The rows are sorted by the given dimension and wrapped by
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

public class ConcreteStrategyEnd extends AbstractAcctStrategy {
    private static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
            + "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,"
            + "acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
            + "id,'end' as  changetype,modifytime as change_date,'0' as sourcebillid,'' as billno,'0' as accountid";

    public ConcreteStrategyEnd(List<QFilter> qFilterList, Map<String,Object> paramMap, String dimension) {
        super.setFilterList(qFilterList);
        this.paramMap = paramMap;
        super.setOrder(dimension);
    }

    @Override
    public AcctStrategy query() {
        // setFilter() must run before the query, so that its status and open-date conditions are
        // in the filter array.
        setFilter();
        // change_date is taken from modifytime, and the bill columns are constants, since no bill
        // is linked.
        dataSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",SELECT,super.getFilterList().toArray(new QFilter[0]), null).orderBy(order);
        return build(this);
    }

    @Override
    public void setFilter() {
        //期末账户，查询时间范围内状态为非“已关闭”的账户
        super.getFilterList().add(new QFilter("acctstatus", "<>", BankAcctStatusEnum.CLOSED.getValue()));
        // Without a range, only the not-closed condition applies, so every open account is listed
        // whatever its open date.
        String dateRange =(String) paramMap.get("filter_dateranges");
        if (!EmptyUtil.isEmpty(dateRange)) {
            // "<=" counts an account opened on the end date itself, unlike the begin strategy's
            // strict "<" on the start date. A custom range reads the end date parameter, while
            // other values go through explainEndDate.
            if(RptDateRangeEnum.CUSTOM.getValue().equals(dateRange))
                super.getFilterList().add(new QFilter("opendate", "<=", paramMap.get("filter_dateranges_enddate")));//期间内已有的账户
            else
                super.getFilterList().add(new QFilter("opendate", "<=", explainEndDate(dateRange)));//期间内已有的账户
        }
    }

}
