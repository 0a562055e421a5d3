/*
 * Builds the bank account change summary report. Six strategies (opened, frozen, changed, closed,
 * beginning and ending accounts) each run query() against one shared filter list, and the result
 * of get() is handed to the next strategy's mergeDataSet until one combined set remains. That set
 * is turned into 0/1 flags per change type and summed per company or opening organization, plus an
 * optional extra column. AcctDataListHelper then places the sums on the user's authorized org tree
 * and adds summary rows.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyBegin;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyChange;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyClose;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyEnd;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyFreeze;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyOpen;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 账户变化汇总表 - 报表DataList插件
 */
public class AcctChangeSumDataListPlugin extends AbstractTmcListDataPlugin {

    private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap(3);
    private static final Map<String, String> V_TREE_BASE_OPEN_ORG_MAP = new HashMap(3);

    static {
        V_TREE_BASE_COMPANY_MAP.put("company", "orgname");
        V_TREE_BASE_COMPANY_MAP.put("companyid", "rowid");

        V_TREE_BASE_OPEN_ORG_MAP.put("openorg", "orgname");
        V_TREE_BASE_OPEN_ORG_MAP.put("openorgid", "rowid");
    }

    @Override
    public DataSet query(ReportQueryParam param, Object info) throws Throwable {
        // filter_statdim picks the grouping dimension, company or openorg, and filter_stat names
        // an optional extra grouping column.
        Map<String, Object> paramMap = transQueryParam(param);
        String statDimension = (String) paramMap.get("filter_statdim");
        String stat = (String) paramMap.get("filter_stat");

        QFilter[] filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);
        List<QFilter> filters = new ArrayList<>(Arrays.asList(filter));
        // The company restriction is added only when orgids is non-empty; otherwise the default
        // account filters alone apply.
        if (!EmptyUtil.isEmpty(paramMap.get("orgids"))) {
            filters.add(new QFilter("company.id", "in", paramMap.get("orgids")));
        }

        // Every strategy gets the same filters list, so the company restriction reaches all six
        // queries. The first strategy starts the accumulated set, and each later one queries and
        // then merges the set built so far.
        AcctStrategy open = new ConcreteStrategyOpen(filters, paramMap, statDimension);
        DataSet dataSet = open.query().get();

        AcctStrategy freeze = new ConcreteStrategyFreeze(filters, paramMap, statDimension);
        dataSet = freeze.query().mergeDataSet(dataSet).get();

        AcctStrategy change = new ConcreteStrategyChange(filters, paramMap, statDimension);
        dataSet = change.query().mergeDataSet(dataSet).get();

        AcctStrategy close = new ConcreteStrategyClose(filters, paramMap, statDimension);
        dataSet = close.query().mergeDataSet(dataSet).get();

        AcctStrategy begin = new ConcreteStrategyBegin(filters, paramMap, statDimension);
        dataSet = begin.query().mergeDataSet(dataSet).get();

        AcctStrategy end = new ConcreteStrategyEnd(filters, paramMap, statDimension);
        dataSet = end.query().mergeDataSet(dataSet).get();

        // With no merged data the tree step is skipped and no rows are returned.
        if (dataSet == null) return null;

        Long companyViewId = (Long) paramMap.get("companyviewnum");
        return getTreeDataSet(dataSet, statDimension, stat, companyViewId);
    }

    /**
     * Sums 0/1 change-type flags per org, then hangs the totals on the org tree. For example, two
     * rows with changetype 'open' and one with 'close' for the same company become one row with
     * open=2, closed=1 and 0 for the other counts.
     */
    protected DataSet getTreeDataSet(DataSet bankAcctSet, String statDimension, String stat, Long companyViewId) {
        List<String> bankAccountGroup = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        String rowId = "";
        Map<String, String> vTreeBaseMap;
        switch (statDimension) {
            case "company": {
                bankAccountGroup.addAll(Arrays.asList("company", "companyid"));
                select.append("company,companyid");
                rowId = "companyid";
                vTreeBaseMap = V_TREE_BASE_COMPANY_MAP;
                break;
            }
            case "openorg": {
                bankAccountGroup.addAll(Arrays.asList("openorg", "openorgid"));
                select.append("openorg,openorgid");
                rowId = "openorgid";
                vTreeBaseMap = V_TREE_BASE_OPEN_ORG_MAP;
                break;
            }
            // Any other dimension adds no grouping columns, leaves rowId blank and uses an empty
            // tree map.
            default:
                // 临时创建
                vTreeBaseMap = new HashMap<>(1);

        }
        // These are the statistic columns passed to the helpers; begin and end appear here as
        // begin_account and end_account because the group sums below rename them.
        List<String> statList = new ArrayList<>(Arrays.asList("stat", "open", "closed", "change", "freeze", "begin_account", "end_account"));

        // A null or blank stat adds no extra grouping column.
        if (!(stat == null || stat.trim().length() == 0)) {
            bankAccountGroup.add(stat);
            select.append(",").append(stat);
        }
        // Each change type becomes a 0/1 flag, so summing the flag per group counts that group's
        // rows of that type.
        select.append(",(case when changetype = 'open' then 1 else 0 end) as open");
        select.append(",(case when changetype = 'close' then 1 else 0 end) as closed");
        select.append(",(case when changetype = 'change' then 1 else 0 end) as change");
        select.append(",(case when changetype = 'freeze' then 1 else 0 end) as freeze");
        select.append(",(case when changetype = 'begin' then 1 else 0 end) as begin");
        select.append(",(case when changetype = 'end' then 1 else 0 end) as end");

        DataSet bizDs = bankAcctSet.select(select.toString());
        // Grouping uses only the dimension columns, plus stat when given; the flag columns are
        // aggregated by the sums below.
        GroupbyDataSet groupby = bizDs.groupBy(bankAccountGroup.toArray(new String[0]));
        groupby.sum("open", "open");
        groupby.sum("closed", "closed");
        groupby.sum("change", "change");
        groupby.sum("freeze", "freeze");
        groupby.sum("begin", "begin_account");
        groupby.sum("end", "end_account");
        bizDs = groupby.finish();

        // Only org ids the current user is authorized for on this report are passed to the tree
        // builder.
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_acctchgsumrpt", "47150e89000000ac");
        // Each grouped row gets a constant stat of 1; stat is the first entry in statList, next to
        // the count columns.
        bizDs = bizDs.addField("1", "stat");

        Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);

        bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", rowId, statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
        bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        bizDs = bizDs.orderBy(new String[]{"longnumber"});
        return bizDs;
    }

}
