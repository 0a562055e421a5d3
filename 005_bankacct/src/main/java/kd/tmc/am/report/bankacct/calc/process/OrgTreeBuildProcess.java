/*
 * Turns a flat list of organisation report rows into a tree and then lets a callback walk every
 * parent-child link. Parent orgs that have no rows of their own are loaded from the org structure
 * as data-less group nodes. Each org with data is copied as a group node and gets a synthetic
 * child one level down, and its original rows are moved under that child as leaves with fresh
 * global ids. The callback gets before, one visit per row, then after, all over the same grown
 * list.
 */
package kd.tmc.am.report.bankacct.calc.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.calc.IProcessStep;
import kd.tmc.am.report.bankacct.calc.ReportDataCalc;

public class OrgTreeBuildProcess implements IProcessStep {

	// 归属视图
	private Long companyViewId;

	private OrgTreeCallback callback;

	public OrgTreeBuildProcess() {
	}

	public OrgTreeBuildProcess(Long companyViewId, OrgTreeCallback callback) {
		super();
		this.companyViewId = companyViewId;
		this.callback = callback;
	}

	public void setCalcCallback(OrgTreeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void process(List<ReportDataCalc> reportDataList) {
		List<ReportDataCalc> virtualDataList = createDismissOrgDataList(reportDataList);
		// Keys by rowid with fetched parents first, so on a duplicate id the fetched org wins;
		// values are copies, so the later edits to reportDataList rows don't reach these group
		// nodes.
		Map<Long, ReportDataCalc> orgIdToDataMap = Stream.concat(virtualDataList.stream(), reportDataList.stream())
				.collect(Collectors.toMap(data -> data.get(OrgTreeProp.ID), ReportDataCalc::copy, (f, s) -> f));
		List<ReportDataCalc> orgDataList = new ArrayList<>(orgIdToDataMap.values());
		// One id per org with data (its synthetic child) plus one per original row; e.g. 5 rows of
		// 2 orgs plus 1 fetched parent give 5 + 3 - 1 = 7 ids.
		long[] virtualIdArr = DB.genGlobalLongIds(reportDataList.size() + orgDataList.size() - virtualDataList.size());
		LinkedList<Long> idList = new LinkedList<>();
		for (long id : virtualIdArr) {
			idList.add(id);
		}
		// 处理解散组织数据及层级数据
		orgDataList.sort(Comparator.comparingInt(data -> (int) data.get(OrgTreeProp.LEVEL)));
		Map<Long, Long> virtualIdMap = new HashMap<>(orgDataList.size());
		for (ReportDataCalc reportDataCalc : orgDataList) {
			Boolean noData = reportDataCalc.get(OrgTreeProp.NO_DATA);
			reportDataCalc.set(OrgTreeProp.IS_LEAF, Boolean.FALSE);
			reportDataCalc.set(OrgTreeProp.GROUP_NODE, "1");// 是否组节点:0-不是，1-是
			// Fetched parents stay pure group nodes and get no synthetic child.
			if (Boolean.TRUE.equals(noData)) {
				continue;
			}
			Long newId = idList.pop();
			Long cId = reportDataCalc.get(OrgTreeProp.ID);
			// For org 10 at level 1 this makes a node with a new id, pid 10 and level 2.
			ReportDataCalc virtualData = reportDataCalc.copy();
			virtualData.set(OrgTreeProp.PID, cId);
			int cLevel = virtualData.get(OrgTreeProp.LEVEL);
			virtualData.set(OrgTreeProp.LEVEL, cLevel + 1);
			virtualData.set(OrgTreeProp.ID, newId);
			virtualIdMap.put(cId, newId);
			orgIdToDataMap.put(newId, virtualData);
		}
		for (ReportDataCalc reportDataCalc : reportDataList) {
			Long id = reportDataCalc.get(OrgTreeProp.ID);
			Long virtualPDataId = virtualIdMap.get(id);
			// The row's new parent is its org's synthetic child, so a row of org 10 at level 1
			// ends at level 3.
			ReportDataCalc pData = orgIdToDataMap.get(virtualPDataId);
			int pLevel = pData.get(OrgTreeProp.LEVEL);
			Long newId = idList.pop();
			reportDataCalc.set(OrgTreeProp.ID, newId);
			reportDataCalc.set(OrgTreeProp.LEVEL, pLevel + 1);
			reportDataCalc.set(OrgTreeProp.IS_LEAF, Boolean.TRUE);
			reportDataCalc.set(OrgTreeProp.GROUP_NODE, "0");
			reportDataCalc.set(OrgTreeProp.PID, virtualPDataId);
		}
		// Appends every tree node after the re-parented rows, so the list the pipeline outputs
		// grows.
		reportDataList.addAll(orgIdToDataMap.values());
		// 构造层级树，处理统计值
		orgDataList.sort((d1, d2) -> (int) d2.get(OrgTreeProp.LEVEL) - (int) d1.get(OrgTreeProp.LEVEL));
		if (callback != null) {
			callback.before(reportDataList);
		}
		// Visits run in list order, leaves first and then the map's nodes in hash order; a node
		// whose pid is not a key in the map is visited with a null parent.
		for (ReportDataCalc reportData : reportDataList) {
			Long pid = reportData.get(OrgTreeProp.PID);
			ReportDataCalc parent = orgIdToDataMap.get(pid);
			if (callback != null) {
				callback.visitChildData(parent, reportData);
			}
		}
		if (callback != null) {
			callback.after(reportDataList);
		}
	}

	/**
	 * Loads, flagged NO_DATA, the orgs that some row names as its pid but no row carries as its
	 * own id, with columns aliased to the tree keys.
	 */
	private List<ReportDataCalc> createDismissOrgDataList(List<ReportDataCalc> reportDataList) {
		Set<Long> orgIdSet = new HashSet<>(10);
		Set<Long> pOrgIdSet = new HashSet<>(10);
		for (ReportDataCalc reportData : reportDataList) {
			Long orgId = reportData.get(OrgTreeProp.ID);
			Long pOrgId = reportData.get(OrgTreeProp.PID);
			orgIdSet.add(orgId);
			pOrgIdSet.add(pOrgId);
		}
		pOrgIdSet.removeAll(orgIdSet);
		List<ReportDataCalc> dismissDataList = new ArrayList<>(pOrgIdSet.size());
		// 父节点组织不为空的，查询获取该父节点组织的数据，用于构造组织层级树
		if (pOrgIdSet.size() > 0) {
			QFilter tQFilter = new QFilter("org", "in", pOrgIdSet);
			if (companyViewId != null) {
				tQFilter.and("view.id", "=", companyViewId);
			} else {
				tQFilter.and("view.number", "=", "08");
			}
			String selectFields = "org rowid,org.name orgname,parent.id pid,parent.number pnumber,( case when isleaf='1' then '0' else '1' end ) isgroupnode,longnumber,level,sortcode";
			DataSet orgDataSet = QueryServiceHelper.queryDataSet("tree-org", "bos_org_structure", selectFields,
					tQFilter.toArray(), "sortcode");
			String[] selector = Arrays.stream(orgDataSet.getRowMeta().getFields()).map(Field::getAlias)
					.toArray(String[]::new);
			// Copies each selected column under its alias, such as rowid, pid, level and
			// longnumber.
			for (Row row : orgDataSet) {
				ReportDataCalc reportDataCalc = new ReportDataCalc();
				for (String key : selector) {
					reportDataCalc.set(key, row.get(key));
				}
				reportDataCalc.set(OrgTreeProp.NO_DATA, Boolean.TRUE);
				dismissDataList.add(reportDataCalc);
			}
			orgDataSet.close();
		}
		return dismissDataList;
	}
}
