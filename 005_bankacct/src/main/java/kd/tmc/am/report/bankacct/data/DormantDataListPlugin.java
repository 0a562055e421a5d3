/*
 * Builds a dormant-account report. It loads non-closed bank accounts opened on or before a
 * configured start date, counts each account's bank-journal entries inside the configured date
 * window, and keeps the accounts whose count is below a configured trade number. The date window
 * and threshold come from DormantSettingFilterHelper. Extension implementations of
 * IDormantFormListFilter may add account filters before the account query runs. Clearing houses
 * and finance companies are left out unless the include-financial-org filter is set.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.am.extpoint.report.IDormantFormListFilter;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.DormantSettingFilterHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

public class DormantDataListPlugin extends AbstractReportListDataPlugin {
    /**
     * 查询程序
     */
    @Override
    public DataSet query(ReportQueryParam queryParam,
                         Object obj) throws Throwable {
        //构造参数

        Map<String, Object> paramMap = AcctDataListHelper.transQueryParam(queryParam);
        //获取查询结果
        return getRptListDataSet(queryParam, paramMap);
    }

    /**
     * 控制交易笔数
     */
    private DataSet getRptListDataSet(ReportQueryParam queryParam,
                                      Map<String, Object> paramMap) {
        FilterInfo filter = queryParam.getFilter();
        boolean isincludefinorg = filter.getBoolean("filter_isincludefinorg");
        Map<String, Object> settingFilterMap = DormantSettingFilterHelper.dormantSettingFilter();
        // Journal entries count only when their business date falls within the configured start
        // and end dates, both inclusive.
        QFilter dailytimefilter = new QFilter("bizdate", ">=", settingFilterMap.get("queryStartDate"))
                .and(new QFilter("bizdate", "<=", settingFilterMap.get("queryEndDate")));
        // Only accounts opened on or before the window's start date are analysed.
        QFilter acctimefilter = new QFilter("opendate", "<=", settingFilterMap.get("queryStartDate"));
        //获得组织过滤条件
        QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);
        QFilter finorgtypefilter = null;
        QFilter acctstatusfilter;
        // When financial orgs are excluded, accounts whose financial org type is clearing house or
        // finance company are filtered out.
        if (!isincludefinorg) {
            List<Object> isfin = new ArrayList<>();
            isfin.add(FinOrgTypeEnum.CLEARINGHOUSE.getValue());
            isfin.add(FinOrgTypeEnum.FINCOMP.getValue());
            //对清算组织和财务公司不做分析
            finorgtypefilter = new QFilter("finorgtype", "not in", isfin);
        }
        // Closed accounts are never reported.
        acctstatusfilter = new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());

        //暂不过滤币别 取全部币别进行分析
        QFilter[] acctfilters =
                new QFilter[]{acctimefilter, orgfilter, finorgtypefilter, acctstatusfilter};
        QFilter[] dailyFilters =
                new QFilter[]{dailytimefilter};
        // Extension filters go into the list first, and the account filters are appended after
        // them.
        List<QFilter> qFilters = new ArrayList<>(4);
        setIFilters(qFilters, filter);
        qFilters.addAll(Arrays.asList(acctfilters));
        DataSet acctDataSet = QueryServiceHelper.queryDataSet("dormantAcct", "bd_accountbanks", getAcctSelectedFieds(),
                qFilters.toArray(new QFilter[qFilters.size()]), null);
        // Journal rows are grouped per account number. tradecount is the number of entries in the
        // window, and debit and credit amounts are summed.
        DataSet dailyAllDataSet = QueryServiceHelper.queryDataSet("dormantAcct", "cas_bankjournal", getDailySelectedFieds(),
                dailyFilters, null).groupBy(new String[]{"accountbank.bankaccountnumber"}).count("tradecount").sum("debitamount").sum("creditamount").finish();
        //控制交易笔数 :tradecount小于传入的值
        HashMap<String, Object> count = new HashMap<>();
        // The threshold is passed as the named parameter "tradenumber" referenced in the filter
        // expression below.
        count.put("tradenumber", settingFilterMap.get("tradenumber"));
        //账号表左联交易表
        DataSet allDataSet = acctDataSet.join(dailyAllDataSet, JoinType.LEFT).                    on("bankaccountnumber", "accountbank.bankaccountnumber").
                select(new String[]{"company as company_list", "openorg openorg_list", "bank bank_list",
                        "bankaccountnumber bankaccountnumber_list", "name name_list", "acctname acctname_list",
                        "currencyname currency_list", "defaultcurrency defaultcurrency_list", "opendate opendate_list",
                        "acctstatus acctstatus_list", "acctstyle  acctstyle_list",
                        "accttype  accttype_list", "acctproperty  acctproperty_list", "manager manager_list"},
                        new String[]{"accountbank.bankaccountnumber", "tradecount tradecount_list", "debitamount", "creditamount"}).
                finish();
        // totalamount is debit plus credit, so 100 and 50 give 150. With a tradenumber of 3,
        // accounts with 0 to 2 counted entries are kept. Results are ordered by company, opening
        // org, then fewest trades first.
        DataSet dataSet = allDataSet.addField("debitamount + creditamount", "totalamount").filter("tradecount_list<tradenumber", count)
                .select(new String[]{"company_list", "openorg_list", "bank_list", "bankaccountnumber_list", "name_list", "acctname_list", "currency_list",
                        "defaultcurrency_list", "opendate_list", "acctstatus_list", "acctstyle_list", "acctproperty_list", "manager_list", "tradecount_list",
                        "accttype_list", "totalamount as totalamount_list"}).orderBy(new String[]{"company_list", "openorg_list", "tradecount_list"});

        return dataSet;
    }

    /**
     * 需关联查询的字段 账号
     */
    private String getAcctSelectedFieds() {
        // Must include bankaccountnumber for the join and every column renamed in the select of
        // getRptListDataSet.
        return "company,openorg,bank,bankaccountnumber,name,currencyname,defaultcurrency,opendate,acctstatus,acctstyle,accttype,acctproperty,manager,acctname";
    }

    /**
     * 需关联查询的字段 流水
     */
    private String getDailySelectedFieds() {
        // bizdate is required by the date-window filter, and the amounts feed the grouped sums.
        return "accountbank.bankaccountnumber,bizdate, bookdate,debitamount,creditamount";
    }

    /**
     * 拓展点接口
     */
    private void setIFilters(List<QFilter> qFilters, FilterInfo filter) {
        // 通过扩展点追加账户过滤条件
        PluginProxy<IDormantFormListFilter> pluginProxy =
                PluginProxy.create(IDormantFormListFilter.class,
                        "kd.sdk.tmc.am.extpoint.report.interest.IDormantFormListFilter");
        // Each extension implementation receives this same list and the report filter, so any
        // filters it adds to the list are applied to the account query.
        pluginProxy.callReplace((proxy) -> {
            proxy.setIFilters(qFilters, filter);
            return null;
        });
    }
}
