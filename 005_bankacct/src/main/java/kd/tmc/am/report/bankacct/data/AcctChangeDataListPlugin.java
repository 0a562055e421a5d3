/*
 * Report data plugin that gathers bank account open, freeze, change and close records and, for
 * org-based queries, arranges them into an org tree with summary rows. query builds one filter
 * list from the form's common filters, the parameter filters and an optional company restriction,
 * then runs one strategy per selected change type, each merging in the rows collected so far. The
 * combined DataSet is then either returned flat or passed through getTreeDataSet and sorted.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.report.bankacct.calc.process.OrgTreeProp;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyChange;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyClose;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyFreeze;
import kd.tmc.am.report.bankacct.data.change.ConcreteStrategyOpen;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

public class AcctChangeDataListPlugin extends AbstractTmcListDataPlugin {

	/**
	 * Maps business columns to the tree columns orgname and rowid when grouping by company; the
	 * open-org map does the same for opening orgs.
	 */
	private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap<>(3);

	private static final Map<String, String> V_TREE_BASE_OPEN_ORG_MAP = new HashMap<>(3);

	static {
		V_TREE_BASE_COMPANY_MAP.put("company", "orgname");
		V_TREE_BASE_COMPANY_MAP.put("companyid", "rowid");
		V_TREE_BASE_OPEN_ORG_MAP.put("openorg", "orgname");
		V_TREE_BASE_OPEN_ORG_MAP.put("openorgid", "rowid");
	}

	@Override
	public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
		Map<String, QFilter> commFilter = param.getFilter().getCommFilter();
		Map<String, Object> paramMap = transQueryParam(param);
		QFilter[] filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);
		List<String> changeList = new ArrayList<>();
		if (!EmptyUtil.isEmpty(paramMap.get("filter_changetype"))) {
			// Comma-separated list; blank parts, as in "open,,close", are dropped.
			String[] changeType = ((String) paramMap.get("filter_changetype")).split(",");
			changeList = Arrays.stream(changeType).filter(c -> !EmptyUtil.isEmpty(c)).collect(Collectors.toList());
		} else {
			// No selection means all four change types.
			changeList.add("open");
			changeList.add("close");
			changeList.add("change");
			changeList.add("freeze");
		}

		List<QFilter> filters = new ArrayList<>(commFilter.size());
		for (Map.Entry<String, QFilter> entry : commFilter.entrySet()) {
			filters.add(entry.getValue());
		}
		filters.addAll(Arrays.asList(filter));
		if (!EmptyUtil.isEmpty(paramMap.get("orgids"))) {
			filters.add(new QFilter("company.id", "in", paramMap.get("orgids")));
		}

		String statDimension = (String) paramMap.get("filter_statdim");
		DataSet dataSet = null;
		// This fixed order, not the order of the selection, decides the strategy sequence; each
		// strategy gets the accumulated DataSet, which lands ahead of its own rows.
		if (changeList.contains("open")) {
			AcctStrategy open = new ConcreteStrategyOpen(filters, paramMap, statDimension);
			dataSet = open.query().mergeDataSet(dataSet).get();
		}
		if (changeList.contains("freeze")) {
			AcctStrategy freeze = new ConcreteStrategyFreeze(filters, paramMap, statDimension);
			dataSet = freeze.query().mergeDataSet(dataSet).get();
		}
		if (changeList.contains("change")) {
			AcctStrategy change = new ConcreteStrategyChange(filters, paramMap, statDimension);
			dataSet = change.query().mergeDataSet(dataSet).get();
		}
		if (changeList.contains("close")) {
			AcctStrategy close = new ConcreteStrategyClose(filters, paramMap, statDimension);
			dataSet = close.query().mergeDataSet(dataSet).get();
		}
		// Null when no change type matched, e.g. a selection of only unknown names.
		if (dataSet == null) {
			return null;
		}
		if ("org".equals(paramMap.get("filter_querytype"))) {
			// The org query limits the tree to orgs this user is authorised for and passes no view
			// id; the orgview query passes a view id and no org list.
			List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(
					RequestContext.get().getCurrUserId(), "am", "am_acctchgdetrpt", "47150e89000000ac");
			dataSet = getTreeDataSet(dataSet, statDimension, null, orgIdList);
			dataSet = dataSet.orderBy(new String[] { "longnumber", "companyid", "changetype", "bankcateid desc",
					"acctpropNumber asc", "change_date desc" });
		} else if ("orgview".equals(paramMap.get("filter_querytype"))) {
			Long companyViewId = (Long) paramMap.get("companyviewnum");
			dataSet = getTreeDataSet(dataSet, statDimension, companyViewId, null);
			dataSet = dataSet.orderBy(new String[] { "longnumber", "openorgid", "changetype", "bankcateid desc",
					"acctpropNumber asc", "change_date desc" });
		}
		return dataSet;
	}

	/**
	 * Adds a stat column holding 1 on every row, passed as the stat list to the helpers, then
	 * builds the org tree and summary rows for the chosen dimension; any other dimension returns
	 * the copy with only stat added.
	 */
	private DataSet getTreeDataSet(DataSet dataSet, String statDimension, Long companyViewId, List<Long> orgIdList) {
		DataSet bizDs;
		String stat = "stat";
		List<String> statList = new ArrayList<>();
		statList.add("stat");
		bizDs = dataSet.copy();
		bizDs = bizDs.addField("1", "stat");

		if ("company".equals(statDimension)) {
			Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList,
					V_TREE_BASE_COMPANY_MAP);
			bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, OrgTreeProp.ID, "companyid", statList,
					V_TREE_BASE_COMPANY_MAP, vbizBaseMap, companyViewId, orgIdList);
			bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
			// Rows whose account number is empty show the stat value as text in that column
			// instead.
			bizDs = bizDs.updateField("bankaccountnumber",
					"case when bankaccountnumber='' then " + stat + "+'' else bankaccountnumber end");
		} else if ("openorg".equals(statDimension)) {
			Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList,
					V_TREE_BASE_OPEN_ORG_MAP);
			bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, OrgTreeProp.ID, "openorgid", statList,
					V_TREE_BASE_OPEN_ORG_MAP, vbizBaseMap, companyViewId, orgIdList);
			bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
			bizDs = bizDs.updateField("bankaccountnumber",
					"case when bankaccountnumber='' then " + stat + "+'' else bankaccountnumber end");
		}
		return bizDs;
	}
}
