/*
 * Builds a Qing data source for accounts that have few transactions in a chosen date range. It
 * selects accounts with normal status that were opened on or before the range start and fall
 * within the organisation filter. Clearing-house and finance-company accounts are excluded unless
 * isincludefinorg is set. Journal rows from cas_bankjournal in the range are grouped per account
 * number into a row count and debit and credit sums. These totals are left-joined onto the
 * accounts, a totalAmount column is added, and only rows whose tradecount is below the tradenumber
 * parameter are kept.
 */
package kd.tmc.am.report.bankacct.qing.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

public class DormantAcctQingAnlsPlugin extends AbstractQingAnlsDataPlugin {

    @Override
    protected List<Object[]> getColumnItems() {
        List<Object[]> field = new LinkedList<>();
        field.add(new Object[]{"company.name", ResManager.loadKDString("申请公司", "DormantAcctQingAnlsPlugin_0", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"openorg.name", ResManager.loadKDString("开户公司", "DormantAcctQingAnlsPlugin_1", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"bank.name", ResManager.loadKDString("金融机构", "DormantAcctQingAnlsPlugin_2", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"bankaccountnumber", ResManager.loadKDString("银行账号", "DormantAcctQingAnlsPlugin_3", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"name", ResManager.loadKDString("银行账号名称", "DormantAcctQingAnlsPlugin_4", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"defaultcurrency.name", ResManager.loadKDString("币别", "DormantAcctQingAnlsPlugin_5", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"opendate", ResManager.loadKDString("账户开户日期", "DormantAcctQingAnlsPlugin_6", "tmc-am-report", new Object[0]),
                QingFieldType.Date.toNumber(), false});
        field.add(new Object[]{"acctstatus", ResManager.loadKDString("账户状态", "DormantAcctQingAnlsPlugin_7", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctstyle", ResManager.loadKDString("账户类型", "DormantAcctQingAnlsPlugin_8", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"accttype", ResManager.loadKDString("账户性质", "DormantAcctQingAnlsPlugin_9", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"acctproperty.name", ResManager.loadKDString("账户用途", "DormantAcctQingAnlsPlugin_10", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"manager.name", ResManager.loadKDString("账户管理人", "DormantAcctQingAnlsPlugin_11", "tmc-am-report", new Object[0]), QingFieldType.String.toNumber(), false});
        field.add(new Object[]{"tradecount", ResManager.loadKDString("交易笔数", "DormantAcctQingAnlsPlugin_12", "tmc-am-report", new Object[0]), QingFieldType.Number.toNumber(), false});
        field.add(new Object[]{"totalAmount", ResManager.loadKDString("交易量", "DormantAcctQingAnlsPlugin_13", "tmc-am-report", new Object[0]), QingFieldType.Number.toNumber(), false});
        return field;
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        //交易量和交易笔数时间段
        Date queryStartDate = DateUtils.stringToDate((String) paramMap.get("dateranges_startdate"), "yyyy-MM-dd");
        Date queryEndDate = DateUtils.stringToDate((String) paramMap.get("dateranges_enddate"), "yyyy-MM-dd");
        // Both bizdate bounds are inclusive and are parsed as yyyy-MM-dd from the dateranges
        // parameters.
        QFilter dailytimefilter = new QFilter("bizdate", ">=", queryStartDate).and(new QFilter("bizdate", "<=", queryEndDate));
        //时间筛选条件
        QFilter acctimefilter = new QFilter("opendate", "<=", queryStartDate);
        //交易笔数小于
        Integer tradenumber = (Integer) paramMap.get("tradenumber");
        //账户状态
        QFilter statusfilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);
        boolean isincludefinorg = (boolean) paramMap.get("isincludefinorg");
        QFilter finorgtypefilter = null;
        // When institutions are not included, accounts whose finorgtype is the clearing-house or
        // finance-company value are excluded.
        if (!isincludefinorg) {
            List<Object> isfin = new ArrayList<>();
            isfin.add(FinOrgTypeEnum.CLEARINGHOUSE.getValue());
            isfin.add(FinOrgTypeEnum.FINCOMP.getValue());
            finorgtypefilter = new QFilter("finorgtype", "not in", isfin);
        }
        QFilter[] acctfilters = new QFilter[]{acctimefilter, statusfilter, orgfilter, finorgtypefilter};
        QFilter[] dailyFilters = new QFilter[]{dailytimefilter};
        DataSet acctDataSet = QueryServiceHelper.queryDataSet("dormantAcct", "bd_accountbanks", getAcctSelectedFieds(),
                acctfilters, null);
        // Journal rows are grouped by account number. count gives the number of rows in the range
        // as tradecount, and debitamount and creditamount are summed.
        DataSet dailyAllDataSet = QueryServiceHelper.queryDataSet("dormantAcct", "cas_bankjournal", getDailySelectedFieds(), dailyFilters, null)
                .groupBy(new String[]{"accountbank.bankaccountnumber"})
                .count("tradecount")
                .sum("debitamount")
                .sum("creditamount")
                .finish();
        //不符合条件过滤掉
        HashMap<String, Object> count = new HashMap<>();
        count.put("tradenumber", tradenumber);
        // The left join keeps every selected account, even one with no journal rows in the range.
        // The second select array brings in the aggregate columns.
        DataSet daDataSet = acctDataSet.join(dailyAllDataSet, JoinType.LEFT).on("bankaccountnumber", "accountbank.bankaccountnumber")
                .select(new String[]{"company.name", "openorg.name", "bank.name", "bankaccountnumber", "name",
                                "defaultcurrency.name", "opendate", "acctstatus", "acctstyle", "accttype",
                                "acctproperty.name", "manager.name"},
                        new String[]{"accountbank.bankaccountnumber", "tradecount", "debitamount", "creditamount"})
                .finish();
        // totalAmount is debit plus credit. The filter expression names tradenumber, which is
        // bound through the count map. For example, with tradenumber 5, an account with 3 journal
        // rows is kept and one with 5 is dropped.
        daDataSet = daDataSet.addField("debitamount + creditamount", "totalAmount").filter("tradecount<tradenumber", count);
        return daDataSet;
    }

    //账户信息
    private String getAcctSelectedFieds() {
        StringJoiner stringJoiner = new StringJoiner(",");
        stringJoiner.add("company.name");
        stringJoiner.add("openorg.name");
        stringJoiner.add("bank.name");
        stringJoiner.add("bankaccountnumber");
        stringJoiner.add("name");
        stringJoiner.add("defaultcurrency.name");
        stringJoiner.add("opendate");
        stringJoiner.add("acctstatus");
        stringJoiner.add("acctstyle");
        stringJoiner.add("accttype");
        stringJoiner.add("acctproperty.name");
        stringJoiner.add("manager.name");
        return stringJoiner.toString();
    }

    //交易流水
    private String getDailySelectedFieds() {
        StringJoiner stringJoiner = new StringJoiner(",");
        stringJoiner.add("accountbank.bankaccountnumber");
        stringJoiner.add("bizdate");
        stringJoiner.add(" bookdate");
        stringJoiner.add("debitamount");
        stringJoiner.add("creditamount");
        return stringJoiner.toString();
    }

    @Override
    protected Object translateCellDisplay(String field, Object value, Row rs) {
        switch (field) {
            case "acctstatus":
                value = BankAcctStatusEnum.getName((String) value);
                break;
            case "accttype":
                value = AcctTypeEnum.getName((String) value);
                break;
            case "acctstyle":
                value = AcctStyleEnum.getName((String) value);
                break;
            case "totalAmount":
                // Cells arriving with null, such as those left empty by the left join when an
                // account has no journal rows, are shown as 0 instead of blank.
                value = value == null ? 0 : value;
                break;
            case "tradecount":
                value = value == null ? 0 : value;
                break;
        }
        return value;
    }

}
