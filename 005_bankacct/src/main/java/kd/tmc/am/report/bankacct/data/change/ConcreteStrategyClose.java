/*
 * Lists closed bank accounts whose close date falls in the report's date range, tags each row
 * 'close', and attaches audited close bills by left join. The account query uses the caller's
 * filters plus the conditions from setFilter(). The result is sorted by the given dimension.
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
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ConcreteStrategyClose extends AbstractAcctStrategy {
    private static final String SELECT = "company.id as companyid,company.name as company,openorg.name as openorg,openorg.id as openorgid,id as bankacctid,bankaccountnumber,name,acctname,"
            + "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid,"
            + "acctstyle,accttype,acctstatus,finorgtype,bank.name as bank,bank.id as bank_id,case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid,"
            + "id,'close' as  changetype,closedate as change_date";

    public ConcreteStrategyClose(List<QFilter> qFilterList, Map<String,Object> paramMap, String dimension) {
        super.setFilterList(qFilterList);
        this.paramMap = paramMap;
        super.setOrder(dimension);
    }

    @Override
    public AcctStrategy query() {

        // Unlike the change strategy, setFilter() only appends here, so the account query uses
        // both the caller's conditions and the closed-status and close-date conditions.
        setFilter();

        DataSet bankAcctSet = QueryServiceHelper.queryDataSet("am_accountbank", "am_accountbank",SELECT,super.getFilterList().toArray(new QFilter[0]), null);

        // Close bills are filtered only by audited status, not by date. The date limit comes from
        // closedate on the account side of the join.
        DataSet closeBillSet =  QueryServiceHelper.queryDataSet("am_acctclosebill", "am_acctclosebill", "id as sourcebillid,billno,accountbank as accountid",new QFilter[]{new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())}, null);

        // The aliases of both sides are selected, so the bill's sourcebillid, billno and accountid
        // join the account columns.
        String[] leftSelector = Arrays.stream(bankAcctSet.getRowMeta().getFields()).map(Field::getAlias)
                .toArray(String[]::new);
        String[] rightSelector = Arrays.stream(closeBillSet.getRowMeta().getFields()).map(Field::getAlias)
                .toArray(String[]::new);
        // Because this is a left join, a closed account with no audited close bill still appears,
        // with the bill columns empty. An account with two audited bills appears twice.
        dataSet = bankAcctSet.leftJoin(closeBillSet).on("id","accountid").select(leftSelector, rightSelector).finish().orderBy(order);

        return build(this);
    }

    @Override
    public void setFilter() {

        //银行账号状态为已关闭的
        super.getFilterList().add(new QFilter("acctstatus", "=", BankAcctStatusEnum.CLOSED.getValue()));

        String dateRange =(String) paramMap.get("filter_dateranges");
        // A custom range bounds closedate by both the start and end parameters, inclusive. Other
        // values go through explainStartDate and explainEndDate. With no range, every closed
        // account is listed.
        if (!EmptyUtil.isEmpty(dateRange)) {
            if(RptDateRangeEnum.CUSTOM.getValue().equals(dateRange))
                super.getFilterList().add(new QFilter("closedate", ">=", paramMap.get("filter_dateranges_startdate")).and(new QFilter("closedate", "<=", paramMap.get("filter_dateranges_enddate"))));//查询期间内
            else
                super.getFilterList().add(new QFilter("closedate", ">=", explainStartDate(dateRange)).and(new QFilter("closedate", "<=", explainEndDate(dateRange))));//查询期间内
        }
    }

}
