/*
 * Produces the bank account detail report from bd_accountbanks, filtered by the filter-panel
 * conditions plus the default bank account filters and sorted in an order chosen by statdim. For
 * company and openorg, AcctDataListHelper places the account rows on the user's authorized org
 * tree with summed counts. For acctprop, finorg and finorg_prop, one subtotal row per group value
 * and one grand-total row are built with account counts and interleaved with the detail rows.
 * summarytype tells rows apart: 0 for detail, 2 for subtotal, 1 for the total.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 账户明细表 - 报表DataList插件
 */
public class AcctDetailDataListPlugin extends AbstractTmcListDataPlugin {
	
	/**
	 * Set on each query call to the filter-panel conditions followed by the default account
	 * filters.
	 */
	private QFilter[] filter = null;
	
	/**
	 * Base sort orders per dimension; detail rows are merged with their subtotals in exactly this
	 * order.
	 */
	private static final String[] COMPANY_ORDER = {"companyid","finorgtype asc","bankcateid asc","acctpropNumber asc","opendate desc"};
	private static final String[] OPEN_ORG_ORDER = {"openorgid","finorgtype asc","bankcateid asc","acctpropNumber asc","opendate desc"};
	private static final String[] ACCT_PROP_ORDER = {"acctpropNumber asc","openorg","finorgtype asc","bankcateid asc","acctprop asc","opendate desc"};
	private static final String[] FIN_ORG_ORDER = {"finorgtype asc","bankcateid asc","openorg","opendate desc"};
	private static final String[] FIN_ORG_PROP_ORDER = {"cityid","finorgtype asc","bankcateid asc","openorg","opendate desc"};

	@Override
	public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
		DataSet dataSet = null;
		Map<String, QFilter> commFilter = param.getFilter().getCommFilter(); // 过滤面板字段
		Map<String, Object> paramMap = transQueryParam(param);
		// 初始化默认筛选条件
		filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);
		// Filter-panel conditions come first, then the defaults from initBankAcctFilter.
		List<QFilter> filters = new ArrayList<>(commFilter.size());
		for(Map.Entry<String,QFilter> entry:commFilter.entrySet()) {
			filters.add(entry.getValue());
		}
		filters.addAll(Arrays.asList(filter));
		filter = filters.toArray(new QFilter[filters.size()]);
		
		String statdim = (String)paramMap.get("statdim");
		// 分组
		String[] orderArr = null;// 查询结果基础排序
		String groupColumn = null;
		String countColumn = "";// 计数字段
		String sumColumn = null;// 小计汇总字段
		String totalSumCol = "";// 总计汇总字段
		// Per dimension: groupColumn is the column to subtotal by, countColumn is the column
		// counted for account numbers, sumColumn carries the subtotal label and totalSumCol
		// carries the total label.
		switch (statdim) {
			case "company":
				orderArr = COMPANY_ORDER;
				groupColumn = "companyid";
				countColumn = "openorg";
				sumColumn = "bankcate";
				totalSumCol = "company";
				break;
			case "openorg":
				orderArr = OPEN_ORG_ORDER;
				groupColumn = "openorgid";
				countColumn = "company";
				sumColumn = "bankcate";
				totalSumCol = "openorg";
				break;
			case "acctprop":
				orderArr = ACCT_PROP_ORDER;
				groupColumn = "acctpropid";
				countColumn = "openorg";
				sumColumn = "company";
				totalSumCol = "acctprop";
				break;
			case "finorg":
				orderArr = FIN_ORG_ORDER;
				groupColumn = "bankcateid";
				countColumn = "company";
				sumColumn = "bank";
				totalSumCol = "bankcate";
				break;
			case "finorg_prop":
				orderArr = FIN_ORG_PROP_ORDER;
				groupColumn = "cityid";
				countColumn = "bank";
				sumColumn = "bankcate";
				totalSumCol = "city";
				break;
		}
		// 原始表数据查询
		dataSet = queryData(filter, orderArr);
		// 机构维度树形结构构建
		if(Arrays.asList("company","openorg").contains(statdim)) {
			dataSet = getTreeDataSet(dataSet,statdim);
			dataSet = dataSet.orderBy(new String[]{"longnumber"});
			return dataSet;
		}
		
		// Subtotals and the total are built from the sorted detail set before any merging; each
		// builder works on its own copy.
		DataSet subToDataSet = buildSubtoDataSet(dataSet, groupColumn, countColumn, sumColumn);// 小计
		DataSet toTalDataSet = buildTotalDataSet(dataSet, totalSumCol, countColumn);// 合计
		
		DataSet resultDataSet = mergeSubToDataSet(dataSet, subToDataSet, groupColumn);// 合并小计
		resultDataSet = mergeTotalDataSet(resultDataSet, toTalDataSet);// 合并合计
		resultDataSet = AcctDataListHelper.getBizDsUpOrgTree(resultDataSet);// 处理剩余部分
		return resultDataSet;

	}

	
	/**
	 * Both branches differ only in the dimension columns: each account gets stat=1, the dimension
	 * is mapped to orgname and rowid, and rows are attached to the authorized org tree. Then stat
	 * is summed, and rows whose bankaccountnumber is empty show the stat value as text instead.
	 * Any other statdim returns the copy unchanged.
	 */
	private DataSet getTreeDataSet(DataSet dataSet,String statdim) {
		
		DataSet bizDs = dataSet.copy();
		List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_acctdetlrpt", "47150e89000000ac");
		String stat = "stat";
		List<String> statList = new ArrayList<>();
		statList.add("stat");
		if("company".equals(statdim)) {
			bizDs = bizDs.addField("1", stat);
			Map<String,String> vTreeBaseMap = new HashMap<String,String>() {
				private static final long serialVersionUID = 1L;

				{
					put("company", "orgname");
					put("companyid", "rowid");
				}
			};
			Map<String,String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
			// Rows added for the tree get the quoted finorgtype '-1', which differs from the '0'
			// and '1' values the account query tests.
			vbizBaseMap.put("finorgtype", "'-1'");
			bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "companyid", statList, vTreeBaseMap, vbizBaseMap, orgIdList);
			bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);// 数据汇总
			// stat+'' turns the summed count into text so it fits the account number column.
			bizDs = bizDs.updateField("bankaccountnumber", "case when bankaccountnumber='' then stat+'' else bankaccountnumber end");
			
		}else if("openorg".equals(statdim)) {
			bizDs = bizDs.addField("1", stat);
			Map<String,String> vTreeBaseMap = new HashMap<String,String>() {
				private static final long serialVersionUID = 1L;

				{
					put("openorg", "orgname");
					put("openorgid", "rowid");
				}
			};
			Map<String,String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
			vbizBaseMap.put("finorgtype", "'-1'");
			bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "openorgid", statList, vTreeBaseMap, vbizBaseMap, orgIdList);
			bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);// 数据汇总
			bizDs = bizDs.updateField("bankaccountnumber", "case when bankaccountnumber='' then stat+'' else bankaccountnumber end");
		}
		
		return bizDs;
	}


	/**
	 * summarytype is fixed at 0 for detail rows. When finorgtype is '0', bankcate and bankcateid
	 * come from the bank's category; otherwise they come from the bank itself. issetbankinterface
	 * shows 'NA' when finorgtype is '1'.
	 */
	private String getSelcetFileds() {
		// 查询报表所需字段
		String bankAcctSic = "company.id as companyid,company.name as company," 
				+ "openorg.name as openorg,openorg.id as openorgid," 
				+ "id as bankacctid,bankaccountnumber,name,acctname,"
				+ "acctproperty.number as acctpropNumber, acctproperty.name as acctprop,acctproperty.id as acctpropid," 
				+ "currencyname,defaultcurrency.name as defcurrency,"
				+ "acctstyle,accttype,opendate,closedate,acctstatus,manager.name as manager,"
				+ "0 as summarytype,"
				+ "finorgtype,bank.city.name as city,bank.city.id as cityid,"
				+ "bank.name as bank,"
				+ "case when finorgtype='1' then 'NA' else issetbankinterface end as issetbankinterface,"
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bankcate,"
				+ "case when finorgtype='0' then bank.bank_cate.id else bank.id end as bankcateid";
				
		return bankAcctSic;
	}

	/**
	 * 合计数据集封装
	 */
	private DataSet buildTotalDataSet(DataSet dataSet, String totalSumCol, String countColumn) {
		// 构建合计汇总字段，计算账户总数量
		DataSet totakDataSet = dataSet.copy();// 副本
		// groupBy(null) makes one group over all rows, so the result is a single row holding the
		// count of countColumn.
		totakDataSet = totakDataSet.groupBy(null).count(countColumn).finish();
		Field[] groupFields = totakDataSet.getRowMeta().getFields();
		Set<String> groupFieldsSet = new HashSet<>();
		Stream.of(groupFields).forEach(record -> {
			groupFieldsSet.add(record.getAlias());
		});
		// Rebuilds the full detail column list in the same order so the total row can be appended
		// to the detail set. Fields the grouped row lacks become null, totalSumCol gets the
		// localized total label and summarytype becomes 1; for acctprop, for example, the label
		// sits under acctprop and the count under openorg.
		Field[] reportAllFields = dataSet.getRowMeta().getFields();
		List<String> groupSelectFields = new ArrayList<>(reportAllFields.length);
		for (Field field : reportAllFields) {
			String fieldName = field.getAlias();
			String emptyField = fieldName;
			if (!groupFieldsSet.contains(fieldName)) {
				emptyField = "null as " + fieldName;		
				if(totalSumCol.equalsIgnoreCase(fieldName)) {//显示列
					emptyField = new StringBuilder("'").append(ResManager.loadKDString("合计","AcctDetailDataListPlugin_2", "tmc-am-report", new Object[0])).append("'").append(" as ").append(fieldName).toString();
				}
				if ("summarytype".equalsIgnoreCase(fieldName)) {
					emptyField = String.format("%s as %s", "1", fieldName);
				}
				// countColumn keeps the count produced by the grouping instead of null.
				if(countColumn.equalsIgnoreCase(fieldName)) {//账户计数列
					emptyField = fieldName;
				}
			}
			groupSelectFields.add(emptyField);
		}
		// 最终select所有字段集合
		totakDataSet = totakDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
		return totakDataSet;
	}
	
	/**
	 * 合并合计数据集到原始数据集
	 * @param dataSet
	 * @param totalDataSet
	 * @return
	 */
	private DataSet mergeTotalDataSet(DataSet dataSet, DataSet totalDataSet) {
		// Copies every merged detail row and then the total row into a new set with the detail
		// schema, so the total comes last.
		Algo algo = Algo.create(this.getClass().getName());
		DataSetBuilder datasetBuilder = algo.createDataSetBuilder(dataSet.getRowMeta());
		for (Row row : dataSet) {// 原始数据
			datasetBuilder.append(row);
		}
		for (Row row : totalDataSet) {// 插入合计数据
			datasetBuilder.append(row);
		}
		return datasetBuilder.build();
	}
	/**
	 * 合成小计数据集到原始数据集
	 * @param dataSet
	 * @param subToDataSet
	 * @return
	 */
	private DataSet mergeSubToDataSet(DataSet dataSet, DataSet subToDataSet, String countColumn) {
		// Walks the sorted rows and, when the group value changes, appends the previous group's
		// subtotal before the current row; query passes groupColumn as countColumn. For groups
		// A,A,B the output is A1, A2, subtotal A, B1, subtotal B.
		Algo algo = Algo.create(this.getClass().getName());
		DataSetBuilder datasetBuilder = algo.createDataSetBuilder(dataSet.getRowMeta());
		String prevRecordName = "";
		Row subToRecordRow = null;
		Row currGroupRecord = null;
		for (Row mainRecord : dataSet) {// 遍历原始数据集合
			// The subtotal set is copied for each detail row so it can be scanned again for every
			// row.
			DataSet currSubToDataSet = subToDataSet.copy();
			DataSet prevSubToDataSet = subToDataSet.copy();
			String currCountCol = mainRecord.getString(countColumn);// 当前记录分组名
			for (Row groupRow : currSubToDataSet) {	
				String groupRowCountCol = groupRow.getString(countColumn);//检查分组集合中是否包含对应的组别值
				if (Objects.equals(currCountCol, groupRowCountCol)) {
					currGroupRecord = groupRow;
					break;
				}
			}
			if (null != currGroupRecord && (prevRecordName == null || "".equals(prevRecordName))) {// 第一次循环
				prevRecordName = currGroupRecord.getString(countColumn);
			}
			// A row with a null group value is not appended.
			if(prevRecordName == null || currCountCol == null) {
				continue;
			}
			// Until some row has matched a subtotal, rows are not appended.
			if(currGroupRecord == null) {
				continue;
			}
			if (!Objects.equals(currCountCol, prevRecordName)) {
				for (Row groupRow : prevSubToDataSet) {//往下找到对应的小计数据
					String groupcountColumn = groupRow.getString(countColumn);
					if (prevRecordName.equals(groupcountColumn)) {
						subToRecordRow = groupRow;
						break;
					}
				}
				datasetBuilder.append(subToRecordRow);// 插入小计行
				datasetBuilder.append(mainRecord);
			} else {
				datasetBuilder.append(mainRecord);
			}
			prevRecordName = currCountCol;// 存储分组名

		}
		// currGroupRecord holds the subtotal matched for the latest matching row and is appended
		// as the last group's subtotal.
		if (null != currGroupRecord) {
			datasetBuilder.append(currGroupRecord);// 最后一行插入小计
		}
		return datasetBuilder.build();
	}
	/**
	 * 构建分组小计汇总字段，根据分组字段计算账户数量
	 * @param dataSet
	 * @param groupColumn ：分组字段名
	 * @return DataSet 
	 */
	private DataSet buildSubtoDataSet(DataSet dataSet, String groupColumn, String countColumn,String sumColumn) {
		DataSet groupDataSet = dataSet.copy();// 副本
		// Counts countColumn per groupColumn value, then reselects the full detail column list so
		// each subtotal row fits the detail schema. Missing fields become null, sumColumn gets the
		// localized subtotal label and summarytype becomes 2. groupColumn is kept because
		// mergeSubToDataSet matches subtotals by it.
		groupDataSet = groupDataSet.groupBy(new String[] {groupColumn}).count(countColumn).finish();
		Field[] groupFields = groupDataSet.getRowMeta().getFields();
		Set<String> groupFieldsSet = new HashSet<>();
		Stream.of(groupFields).forEach(record -> {
			groupFieldsSet.add(record.getAlias());
		});
		Field[] reportAllFields = dataSet.getRowMeta().getFields();
		List<String> groupSelectFields = new ArrayList<>(reportAllFields.length);
		for (Field field : reportAllFields) {
			String fieldName = field.getAlias();
			// 如果不是分组字段，使用null as进行填充
			String emptyField = fieldName;
			
			if (!groupFieldsSet.contains(fieldName)) {
				emptyField = "null as " + fieldName;
				if(sumColumn.equalsIgnoreCase(fieldName)) {//显示列
					emptyField = new StringBuilder("'").append(ResManager.loadKDString("小计","AcctDetailDataListPlugin_3", "tmc-am-report", new Object[0])).append("'").append(" as ").append(fieldName).toString();
				}
				if ("summarytype".equalsIgnoreCase(fieldName)) {
					emptyField = String.format("%s as %s", "2", fieldName);
				}
				if(groupColumn.equals(fieldName) || countColumn.equalsIgnoreCase(fieldName)) {//账户计数列
					emptyField = fieldName;
				}
				
			}
			groupSelectFields.add(emptyField);
		}
		// 最终select所有字段集合
		groupDataSet = groupDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
		return groupDataSet;
	}

	

	/**
	 * 通过过滤条件查询原始数据集
	 * @param filter
	 * @return DataSet
	 */
	private DataSet queryData(QFilter[] filter,String[] orderArr) {

		String bankAcctSic = getSelcetFileds();// 查询字段
		// The sort order decides where subtotal rows land, since one is inserted whenever the
		// group value changes between consecutive rows.
		DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctDtl", "bd_accountbanks", bankAcctSic,
				filter, null).orderBy(orderArr);
		
		return bankAcctSet;
	}

}
