/*
 * Builds a bank-account usage report. query turns the report filters into QFilters and hands them
 * to a transaction-detail or bank-journal strategy, chosen by the data source. exchangeRate then
 * converts each row's amount into the report currency by joining a rate table with one row per
 * currency. For the "org" and "orgview" query types, getTreeDataSet counts transactions per
 * distinct account row, attaches the rows to an organization tree by company or opening org, and
 * sums the counts up the tree. The two static maps tell the tree helper which columns hold each
 * node's name and id.
 */
package kd.tmc.am.report.bankacct.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.am.report.bankacct.data.usage.ConcreteStrategyDetail;
import kd.tmc.am.report.bankacct.data.usage.ConcreteStrategyJournal;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

public class AcctUsageDataListPlugin extends AbstractTmcListDataPlugin {

    /**
     * Maps the company name and id columns to the tree's "orgname" and "rowid" columns; used when
     * the statistics dimension is "company".
     */
    private static final Map<String, String> V_TREE_BASE_COMPANY_MAP;
    /**
     * Same mapping for the opening-organization columns; used when the statistics dimension is
     * "openorg".
     */
    private static final Map<String, String> V_TREE_BASE_OPEN_ORG_MAP;
    
    static {
      V_TREE_BASE_COMPANY_MAP = new HashMap(3);
      V_TREE_BASE_COMPANY_MAP.put("company", "orgname");// 组织视图名称
      V_TREE_BASE_COMPANY_MAP.put("companyid", "rowid");// id

      V_TREE_BASE_OPEN_ORG_MAP = new HashMap(3);
      V_TREE_BASE_OPEN_ORG_MAP.put("openorg", "orgname");
      V_TREE_BASE_OPEN_ORG_MAP.put("openorgid", "rowid");
  }
    
    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        // 过滤参数
        Map<String, QFilter> commFilter = param.getFilter().getCommFilter();

        // 转化过滤参数
        Map<String, Object> paramMap = transQueryParam(param);
        // A comma-separated flow filter with exactly one non-empty part becomes that single value.
        // For example, "A," becomes "A", while "A,B" is left as the original string.
        if (!EmptyUtil.isEmpty(paramMap.get("filter_flow"))){
            String[] flow = ((String) paramMap.get("filter_flow")).split(",");
            List<String> flowList = Arrays.stream(flow).filter(f -> !EmptyUtil.isEmpty(f)).collect(Collectors.toList());
            if (flowList.size() == 1){
                paramMap.put("filter_flow",flowList.get(0));
            }
        }
        // 根据条件过滤参数
        QFilter[] filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);
        // The filter list holds all common report filters first, then those built from the
        // parameters, then a company-id "in" filter when org ids are given.
        List<QFilter> filters = new ArrayList<>(commFilter.size());

        for (Map.Entry<String, QFilter> entry : commFilter.entrySet()) {
            filters.add(entry.getValue());
        }
        filters.addAll(Arrays.asList(filter));
        if (!EmptyUtil.isEmpty(paramMap.get("orgids"))){
            filters.add(new QFilter("company.id", "in", paramMap.get("orgids")));
        }
        // Read once here and used again in getTreeDataSet to choose how rows are grouped into the
        // tree.
        String statDimension = (String) paramMap.get("filter_statdim");

        DataSet dataSet = null;
        // 交易明细实现
        if ("bei_transdetail".equals(paramMap.get("filter_data_sources"))) {
            AcctStrategy detail = new ConcreteStrategyDetail(filters, paramMap, statDimension);
            dataSet = detail.query().get();
            // 会计日记账实现
        } else if ("cas_bankjournal".equals(paramMap.get("filter_data_sources"))) {
            AcctStrategy detail = new ConcreteStrategyJournal(filters, paramMap, statDimension);
            dataSet = detail.query().get();
        }
        if (dataSet == null) {
            return null;
        }
        DynamicObjectCollection filterCurrencies;
        // With no currency filter, a rate is built for every row of bd_currency, so any currency
        // present in the data can be joined to a rate.
        if (!EmptyUtil.isEmpty(paramMap.get("filter_currencies"))) {
            filterCurrencies = (DynamicObjectCollection) paramMap.get("filter_currencies");
        } else {
            filterCurrencies = QueryServiceHelper.query("bd_currency", "id", null);
        }
        dataSet = exchangeRate(dataSet, filterCurrencies,
                (DynamicObject) paramMap.get("filter_report_currency"),
                (DynamicObject) paramMap.get("filter_rate_table"));
        // Any other query type returns the converted rows without tree grouping or sorting. "org"
        // limits the tree to the orgs the current user is authorized for in this report, while
        // "orgview" passes the chosen company view id instead.
        if("org".equals(paramMap.get("filter_querytype"))){
            List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_acctusagerpt", "47150e89000000ac");
            dataSet = getTreeDataSet(dataSet, statDimension, null, orgIdList);
            // Orders by the tree long number, then bank category descending, then flow, with the
            // highest counts and amounts first.
            dataSet =  dataSet.orderBy(new String[]{ "longnumber", "bankcateid desc", "flow", "stroke_count desc", "amount desc" });
        } else if ("orgview".equals(paramMap.get("filter_querytype"))){
            Long companyViewId = (Long) paramMap.get("companyviewnum");
            dataSet = getTreeDataSet(dataSet, statDimension, companyViewId, null);
            dataSet =  dataSet.orderBy(new String[]{ "longnumber", "bankcateid desc", "flow", "stroke_count desc", "amount desc" });
        }
        return dataSet;
    }

    /**
     * Groups by all fourteen selected columns, so each distinct combination, amount included,
     * becomes one row whose row count is stroke_count. For the "company" and "openorg" dimensions,
     * the grouped rows are attached to the org tree and summed. Any other dimension returns the
     * grouped rows without a tree.
     */
    private DataSet getTreeDataSet(DataSet dataSet, String statDimension, Long companyViewId, List<Long> orgIdList) {
        StringBuilder select = new StringBuilder("company,companyid,openorg,openorgid,bank,bank_id,bankcateid,bankaccountnumber,acctname,currency,report_currency,flow,amount,report_amount");
        List<String> statList = Collections.singletonList("stroke_count");
        List<String> bankAccountGroup = new ArrayList<>();
        bankAccountGroup.addAll(Arrays.asList(select.toString().split(",")));
        DataSet bizDs = dataSet.select(select.toString());
        GroupbyDataSet groupby = bizDs.groupBy(bankAccountGroup.toArray(new String[0]));
        groupby.count("stroke_count");
        bizDs = groupby.finish();
        if("company".equals(statDimension)){
            Map<String, String> vTreeBaseMap = V_TREE_BASE_COMPANY_MAP;
            Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
            // Tree nodes are matched on "rowid" against companyid. The view id and the authorized
            // org list are passed through unchanged; query sets exactly one of them and leaves the
            // other null.
            bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "companyid", statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
            bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        } else if("openorg".equals(statDimension)){
            Map<String, String> vTreeBaseMap = V_TREE_BASE_OPEN_ORG_MAP;
            Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
            bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "openorgid", statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
            bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        }
        return bizDs;
    }

    /**
     * 汇率计算
     *
     * @param dataSet        账户数据集合
     * @param currencies     币别集合
     * @param reportCurrency 报告币别
     * @param rateTable      汇率表
     * @return dataSet对象
     */
    private DataSet exchangeRate(DataSet dataSet,
                                 DynamicObjectCollection currencies,
                                 DynamicObject reportCurrency,
                                 DynamicObject rateTable) {
        Map<String, Object> exchangeRateByRules;
        // This query is used only for its row meta (orgcur, excval), so the built rate rows have
        // the column names the join expects. It is closed as soon as the builder exists.
        DataSet exrateTreeSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_exrate_tree",
                "orgcur,excval", null, "");
        Algo algo = Algo.create(this.getClass().getName());
        DataSetBuilder datasetBuilder = algo.createDataSetBuilder(exrateTreeSet.getRowMeta());
        exrateTreeSet.close();
        for (DynamicObject currency : currencies) {
            // Looks up the rate from each currency to the report currency in the chosen rate
            // table, as of the current time. reportCurrency and rateTable must be non-null here.
            exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(currency.getLong("id"),
                    reportCurrency.getLong("id"), rateTable.getLong("id"), Calendar.getInstance().getTime());
            // Falls back to a rate of 1 when the lookup returns no exchangeRate.
            BigDecimal exchangeRate = BigDecimal.ONE.setScale(10);
            boolean quoteType = false;
            if (exchangeRateByRules.get("exchangeRate") != null) {
                exchangeRate = (BigDecimal) exchangeRateByRules.get("exchangeRate");
            }
            if (exchangeRateByRules.get("quoteType") != null) {
                quoteType = (boolean) exchangeRateByRules.get("quoteType");
            }
            BigDecimal rate;
            // 间接报价时取汇率的倒数
            if (quoteType) {
                // For an indirect quote the reciprocal is taken at 10 decimals, rounding up. For
                // example, 4 gives 0.25 and 3 gives 0.3333333334.
                rate = BigDecimal.ONE.divide(exchangeRate, 10, BigDecimal.ROUND_UP);
            } else {
                rate = exchangeRate.setScale(10, BigDecimal.ROUND_UP);
            }
            datasetBuilder.append(new Object[]{currency.getLong("id"), rate});
        }
        DataSet rateDataSet = datasetBuilder.build();
        String[] leftSelector = Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getAlias)
                .toArray(String[]::new);
        // The left join keeps every data row; a row whose currency has no rate row gets a null
        // excval.
        dataSet = dataSet.join(rateDataSet, JoinType.LEFT).on("currency", "orgcur")
                .select(leftSelector, new String[]{"excval"}).finish();
        // report_amount is amount times excval, so 100 at 0.25 gives 25. report_currency is a
        // constant column holding the report currency id as a string.
        dataSet = dataSet.addField("amount * excval", "report_amount")
                .addField(reportCurrency.getString("id"), "report_currency");
        return dataSet;
    }
}
