/*
 * Builds a summary report of bank accounts from bd_accountbanks by one of four dimensions chosen
 * by the "statdim" parameter, counting accounts per group into "stat". For each key in
 * "filter_stat" it pivots counts per account purpose, style, type or bank-interface status into
 * extra columns and merges them onto the grouped rows. Company and open-org dimensions are rolled
 * up through an organisation tree, while the two bank dimensions get subtotal and grand-total rows
 * instead. getColumns fills the matching report column groups with field keys built from the same
 * prefixes, so pivoted columns and report columns line up. query stores its filter in a field that
 * addStatDimensionData and getColumns reuse, so both work with the conditions of the last query.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

public class AcctSumDataListPlugin extends AbstractTmcListDataPlugin {

	/**
	 * Filter built by the most recent query call and reused by addStatDimensionData and
	 * getColumns; it is null until query has run.
	 */
	private QFilter[] filter = null;

	/**
	 * Each dimension has a pair of arrays: "gf" lists the fields that pivoted counts are grouped
	 * and merged on, and "of" gives the sort applied once the dimension columns are added.
	 */
	private static final String[] companygf = new String[]{"company", "bank_cate", "finorgtype"};
	private static final String[] companyof = new String[]{"number asc", "company desc", "finorgtype asc", "bank_cate asc"};
	private static final String[] openorggf = new String[]{"openorg", "bank_cate", "finorgtype"};
	private static final String[] openorgof = new String[]{"number asc", "openorg desc", "finorgtype asc", "bank_cate desc"};
	private static final String[] finorggf = new String[]{"bank_cate", "finorginfo", "finorgtype"};
	private static final String[] finorgof = new String[]{"number asc", "finorgtype asc", "bank_cate desc"};
	/**
	 * Grouping on six geography and bank fields means the pivoted counts for this dimension are
	 * kept per city and bank category.
	 */
	private static final String[] finorg_propgf = new String[]{"country", "province", "cityid", "city", "bank_cate", "finorgtype"};
	private static final String[] finorg_propof = new String[]{"countrynumber desc", "number desc", "citynumber desc", "finorgtype asc"};

	@Override
	public DataSet query(ReportQueryParam param, Object info) throws Throwable {
		DataSet bizDs = null;
		Map<String, Object> paramMap = transQueryParam(param);
		String statdim = (String) paramMap.get("statdim");
		// Kept in the field so the later dimension query and the column query use exactly the same
		// account conditions.
		filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);

		String[] groupField = null;
		String allTotalFieldName = null;
		String[] orderByField = null;
		String sumNameField = "";

		// Each case picks the data source and group and sort arrays, plus allTotalFieldName for
		// addAllTotalDataSet and sumNameField for addSubTotalDataSet; for company and openorg
		// those two names are set but only the bank branch below reads them.
		switch (statdim) {
			case "company":
				bizDs = queryData_ByCompany(filter);
				allTotalFieldName = "company";
				groupField = companygf;
				orderByField = companyof;
				sumNameField = "bank_cate";
				break;
			case "openorg":
				bizDs = queryData_ByOpenOrg(filter);
				allTotalFieldName = "openorg";
				groupField = openorggf;
				orderByField = openorgof;
				sumNameField = "bank_cate";
				break;
			case "finorg":
				bizDs = queryData_ByFinOrgInfo(filter);
				allTotalFieldName = "bank_cate";
				groupField = finorggf;
				orderByField = finorgof;
				sumNameField = "bank_cate";
				break;
			case "finorg_prop":
				bizDs = queryData_ByFinOrgProp(filter);
				allTotalFieldName = "country";
				groupField = finorg_propgf;
				orderByField = finorg_propof;
				sumNameField = "province";
				break;
			default:
				break;
		}
		//添加部分统计字段，处理使用用途、账户类型，bankinterface等字段拼接
		DataSet dimenBizDs = addStatDimensionData(bizDs, groupField).orderBy(orderByField);
		DataSet mergeDs = null;

		// Organisation dimensions already carry org-tree rows and roll-ups from their query
		// methods, so they are only sorted by longnumber and get no subtotal or total rows.
		if (Arrays.asList("company", "openorg").contains(statdim)) {
			//添加以组织为维度相关数据及组织树
			List<String> gruopFields = Collections.singletonList("longnumber");
			mergeDs = dimenBizDs.orderBy(gruopFields.toArray(new String[gruopFields.size()]));
		} else {
			//添加汇总行
			List<String> sumFields = new ArrayList<>();
			// "stat" is always summed; the other summed fields are found by set difference, e.g.
			// if bizDs has number, finorgtype, bank_cate, finorginfo, sumlevel and stat, and
			// dimenBizDs adds acctstyle_1 and acctstyle_2, then stat, acctstyle_1 and acctstyle_2
			// are summed.
			sumFields.add("stat");

			Set<String> bizFieldSet = new HashSet<>(10);
			//bizDs 中的业务字段
			if (bizDs != null) {
				Field[] bizDsFields = bizDs.getRowMeta().getFields();
				for (Field field : bizDsFields) {
					bizFieldSet.add(field.getName());
				}
			}
			//dimenDs 中在bizSet中不存在的字段加入汇总字段集合
			Field[] dimenDsFields = dimenBizDs.getRowMeta().getFields();
			for (Field field : dimenDsFields) {
				if (!bizFieldSet.contains(field.getName())) {
					sumFields.add(field.getName());
				}
			}

			// Subtotals group on "number", which is the bank category or bank id for finorg and
			// the province number for finorg_prop.
			List<String> gruopFields = Collections.singletonList("number");

			DataSet subTotalDs = addSubTotalDataSet(dimenBizDs, gruopFields, sumFields, sumNameField);
			bizDs = dimenBizDs.union(subTotalDs).orderBy(gruopFields.toArray(new String[gruopFields.size()]));
			// The grand total is built from the set that already holds the subtotal rows.
			DataSet totalDs = addAllTotalDataSet(bizDs, sumFields, allTotalFieldName);
			mergeDs = bizDs.union(totalDs);
			mergeDs = AcctDataListHelper.getBizDsUpOrgTree(mergeDs);
		}
		// Both interface columns must exist for the rate expression below and for the report
		// columns, even when interface status was not among the requested stats.
		mergeDs = validationColumn(mergeDs);
		if (String.valueOf(paramMap.getOrDefault("filter_stat", "")).contains("group_bankinterface")) {
			// A zero denominator yields 0 rather than a division error; with 3 open and 1 not open
			// the expression is 3*100/4 = 75, then *100/100, giving 75.
			mergeDs = mergeDs.addField("case when (bankinterface_true + bankinterface_false)=0 then 0 else (( bankinterface_true * 100 / (bankinterface_true + bankinterface_false) * 100 ) / 100) end", "bankinterface_rate");
		}
		return mergeDs;
	}

	//校验 bankinterface_true 以及 bankinterface_false 是否存在，否则默认为 0
	private DataSet validationColumn(DataSet ds) {
		// The select list is rebuilt from the current field names so the added constant columns
		// are appended while every existing column is kept.
		Field[] fields = ds.getRowMeta().getFields();
		Set<String> fieldSet = new HashSet<>(fields.length);
		for (Field field : fields) {
			fieldSet.add(field.getName());
		}
		String selectFields = String.join(",",fieldSet.toArray(new String[0])) ;
		if(!fieldSet.contains("bankinterface_true")){
			// selectFields is extended so the second select keeps this column; with fields a,b and
			// neither present, the selects are "a,b,0 as bankinterface_true" then
			// "a,b,bankinterface_true,0 as bankinterface_false".
			ds = ds.copy().select(selectFields  +",0 as bankinterface_true");
			selectFields = selectFields + ",bankinterface_true";
		}
		if(!fieldSet.contains("bankinterface_false")){
			ds = ds.copy().select(selectFields  +",0 as bankinterface_false");
		}
		return ds;
	}

	/**
	 * 根据财务组织进行统计
	 *
	 * @param filter 查询过滤条件
	 * @return 查询到的数据集
	 */
	protected DataSet queryData_ByCompany(QFilter[] filter) {
		// 获取账户数据
		String bankAcctSic = "company.id companyid,finorgtype,company.number number,company.name company, "
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate, 0 sumlevel";
		// bank_cate takes the bank category name when finorgtype is '0' and the bank name
		// otherwise, so other financial organisation types are listed per institution.
		DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks",
				bankAcctSic, filter, null);
		List<String> bankAcctgb = Arrays.asList("number", "company", "finorgtype", "bank_cate", "companyid", "sumlevel");
		String stat = "stat";
		DataSet bizDs = bankAcctSet.groupBy(bankAcctgb.toArray(new String[0])).count(stat).finish()
				.where("stat > 0");

		//登陆用户有权限的组织
		List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
				"am", "am_acctsummaryrpt", "47150e89000000ac");
		// The first map pairs the query's fields with org-tree fields (number to longnumber,
		// company to orgname, companyid to rowid); the second supplies the constant expressions
		// '-1' and '' for finorgtype and bank_cate.
		bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "companyid",
				Collections.singletonList(stat), new HashMap<String, String>(){
					private static final long serialVersionUID = 1L;
					{
						put("number", "longnumber");
						put("company", "orgname");
						put("companyid", "rowid");
					}
				}, new HashMap<String, String>(){
					private static final long serialVersionUID = 1L;
					{
						put("finorgtype", "'-1'");
						put("bank_cate", "''");
					}
				}, orgIdList);

		// 需要根据企业组织进行汇总的字段
		bizDs = AcctDataListHelper.getSumDataSet(bizDs, Collections.singletonList(stat), true, this);

		return bizDs;
	}

	/**
	 * 根据开户组织进行统计
	 *
	 * @param filter 查询过滤条件
	 * @return 查询到的数据集
	 */
	protected DataSet queryData_ByOpenOrg(QFilter[] filter) {
		// 获取账户数据
		String bankAcctSic = "openorg.id openorgid,finorgtype,openorg.number number,openorg.name openorg, "
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate, 0 sumlevel";
		DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks",
				bankAcctSic, filter, null);
		List<String> bankAcctgb = Arrays.asList("number", "openorg", "openorgid", "finorgtype", "bank_cate", "sumlevel");
		String stat = "stat";
		// Unlike the company query, groups are not filtered on stat > 0 here.
		DataSet bizDs = bankAcctSet.groupBy(bankAcctgb.toArray(new String[0])).count(stat).finish();

		//登陆用户有权限的开户组织
		List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
				"am", "am_acctsummaryrpt", "47150e89000000ac");

		// Same org-tree build as the company query, keyed on openorgid and mapping openorg to
		// orgname.
		bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "openorgid",
				Collections.singletonList(stat), new HashMap<String, String>(){
					private static final long serialVersionUID = 1L;
					{
						put("number", "longnumber");
						put("openorg", "orgname");
						put("openorgid", "rowid");
					}
				}, new HashMap<String, String>(){
					private static final long serialVersionUID = 1L;
					{
						put("finorgtype", "'-1'");
						put("bank_cate", "''");
					}
				}, orgIdList);
		bizDs = AcctDataListHelper.getSumDataSet(bizDs, Collections.singletonList(stat), true, this);

		return bizDs;
	}

	/**
	 * 根据银行账号维护的金融组织信息进行统计
	 *
	 * @param filter 查询过滤条件
	 * @return 查询到的数据集
	 */
	protected DataSet queryData_ByFinOrgInfo(QFilter[] filter) {
		// 获取账户数据
		String bankAcctSic = "finorgtype,case when finorgtype='0' then bank.bank_cate.id else bank.id end as number,bank.name finorginfo, "
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate, 0 sumlevel";
		// number is the bank category id when finorgtype is '0' and the bank id otherwise, so the
		// later subtotal on number gathers every bank under one category, while finorginfo keeps
		// each bank as its own group row.
		DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks",
				bankAcctSic, filter, null);

		return bankAcctSet.groupBy(new String[] { "number", "finorgtype", "bank_cate", "finorginfo", "sumlevel" }).count("stat").
				finish();

	}

	/**
	 * 根据金融组织属性进行统计
	 *
	 * @param filter 查询过滤条件
	 * @return 查询到的数据集
	 */
	protected DataSet queryData_ByFinOrgProp(QFilter[] filter) {
		// 获取账户数据
		String bankAcctSic = " bank.country.number countrynumber,"
				+ "finorgtype,bank.province.number number,bank.city.number citynumber,bank.country.name as country,bank.province.name province,bank.city.id cityid,bank.city.name city,"
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate,"
				+ "case when finorgtype='0' then bank.bank_cate.id else bank.id end as bank_number, 0 sumlevel";
		//表达式  finorgtype='0'时取'银行类别'，否则取'银行网点'

		DataSet bankAcctSet = QueryServiceHelper.queryDataSet("BankAcctSum", "bd_accountbanks",
				bankAcctSic, filter, null);

		// Accounts are counted per country, province, city, bank category and finorgtype; province
		// number is exposed as "number" so subtotals fall per province.
		DataSet bizDs = bankAcctSet
				.groupBy(new String[] { "countrynumber", "number", "citynumber", "country", "province", "cityid", "city", "bank_cate", "finorgtype", "sumlevel" })
				.count("stat").finish();
		return bizDs;
	}


	/**
	 * 查询账户用途、账户类型、账户性质统计维度的数据，用于动态生成列
	 *
	 * @param filter 查询条件
	 * @return 查询到的数据集
	 */
	protected DataSet queryBankAcctStatField(QFilter[] filter) {
		// 获取银行账户的统计字段数据
		String bankAcctSic = "acctproperty.id, acctproperty.number, acctproperty.name, acctstyle, accttype";
		// Sorting by acctproperty.number lets the LinkedHashMap in getColumns keep purpose columns
		// in that order.
		return QueryServiceHelper.queryDataSet("BankAcct", "bd_accountbanks", bankAcctSic, filter,
				"acctproperty.number");
	}

	/**
	 * Adds one set of pivoted count columns per requested stat to bizDs; null input is returned as
	 * is.
	 */
	private  DataSet addStatDimensionData(DataSet bizDs, String[] groupField){
		if(bizDs == null){
			return bizDs;
		}

		// One query selects every field that any dimension's group array names, so the same rows
		// can be grouped for whichever statdim is active.
		String sicFields = "0 as sumlevel,finorgtype,company.name company, openorg.name openorg,bank.city.id cityid, "
				+ "case when finorgtype='0' then bank.bank_cate.name else bank.name end as bank_cate,bank.name finorginfo, "
				+ "bank.country.name country, bank.province.name province, "
				+ "bank.city.name city, acctproperty.id, acctproperty.number, "
				+ "acctstyle, accttype, issetbankinterface";

		DataSet dsOther = QueryServiceHelper.queryDataSet("BankAcct", "bd_accountbanks", sicFields, filter, null);

		ReportQueryParam param = this.getQueryParam();
		// filter_stat is a comma-separated list; the four recognised keys each pick a dimension
		// field and a column-name prefix.
		String stats = (String) param.getFilter().getFilterItem("filter_stat").getValue();

		List<String> sumList = new ArrayList<>(0);

		for(String stat : stats.split(",")){
			String dimField = null;
			String beginChangeField = null;

			if("group_acctpurpose".equals(stat)){
				// Prefixes are chosen so pivoted column names match the field keys built in
				// getColumns, e.g. "acctproperty_" plus the purpose id, or "bankinterface_true"
				// and "bankinterface_false".
				dimField = "acctproperty.id";
				beginChangeField = "acctproperty_";
			}else if("group_acctstyle".equals(stat)){
				dimField = "acctstyle";
			}else if("group_accttype".equals(stat)){
				dimField = "accttype";
			}else if("group_bankinterface".equals(stat)){
				dimField = "issetbankinterface";
				beginChangeField = "bankinterface_";
			}

			// Style and type fall back to the field name plus an underscore, giving names like
			// "acctstyle_" plus the stored value, as createAcctStyleColumn expects.
			if(EmptyUtil.isEmpty(beginChangeField)){
				beginChangeField = dimField + "_";
			}

			//按统计维度分次行转列
			DataSet ds = initStatdimensionDataSet(dsOther, groupField, dimField);

			// A null pivot ends the loop early and returns bizDs with only the dimensions merged
			// so far, skipping the roll-up below.
			ds = ChangeRowToColDataSet(ds, dimField, String.join(",", groupField), beginChangeField);
			if (ds == null){
				return bizDs;
			}

			// Every column starting with the prefix is recorded in sumList so it can be rolled up
			// with the org tree afterwards.
			Field[] fields = ds.getRowMeta().getFields();
			StringBuilder sb = new StringBuilder();
			for(Field field : fields){
				String fieldName = field.getName();
				sb.append(fieldName).append(',');
				if(fieldName.startsWith(beginChangeField)){
					sumList.add(fieldName);
				}
			}

			String substring = sb.substring(0, sb.length() - 1);
			ds = ds.select(substring);

			bizDs.getRowMeta().getFields();
			ds.getRowMeta().getFields();

			// Pivoted columns join onto bizDs on the same group fields on both sides, so each
			// dimension's "gf" array must exist in bizDs.
			bizDs = mergeDataSet(bizDs, ds, groupField, groupField);
		}

		// groupField is one of the shared static arrays, so its last slot is written in a copy:
		// later queries group on the array as declared.
		groupField = groupField.clone();
		groupField[groupField.length - 1] = sumField;
		// Only company and openorg roll the pivoted counts up the org tree here; the bank
		// dimensions get their totals from the subtotal step in query.
		if(sumList.size() > 0
				&& Arrays.asList("company", "openorg").contains((String)param.getFilter().getFilterItem("statdim").getValue())) {
			bizDs = AcctDataListHelper.getSumDataSet(bizDs, sumList, false, this);
		}

		return bizDs;
	}

	/**
	 * Counts accounts per group fields plus one dimension value, e.g. company, bank_cate,
	 * finorgtype and acctstyle; it works on a copy so dsOther stays usable for the next stat in
	 * the loop.
	 */
	private DataSet initStatdimensionDataSet(DataSet ds, String[] groupField, String dimGroupField){
		DataSet temp = ds.copy();
		List<String> groupFieldList = new ArrayList<>();
		Collections.addAll(groupFieldList, groupField);
		groupFieldList.add(dimGroupField);

		return temp.groupBy(groupFieldList.toArray(new String[groupFieldList.size()])).count("count").finish();
	}

	@Override
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		// Purpose keeps id-to-name pairs in query order; style and type only need distinct stored
		// values.
		Map<String, String> acctPurposeSet = new LinkedHashMap<>();
		Set<String> acctStyleSet = new HashSet<>();
		Set<String> acctTypeSet = new HashSet<>();
		// Uses the filter of the last query call, so the columns reflect the same accounts as the
		// data.
		DataSet ds = queryBankAcctStatField(filter);
		while (ds.hasNext()) {
			Row row = ds.next();
			if (EmptyUtil.isNoEmpty(row.get("acctproperty.id"))) {
				acctPurposeSet.put(row.getString("acctproperty.id"), row.getString("acctproperty.name"));
			}
			if (EmptyUtil.isNoEmpty(row.get("acctstyle"))) {
				acctStyleSet.add(row.getString("acctstyle"));
			}
			if (EmptyUtil.isNoEmpty(row.get("accttype"))) {
				acctTypeSet.add(row.getString("accttype"));
			}
		}
		ds.close();
		ReportQueryParam param = this.getQueryParam();
		String stats = (String) param.getFilter().getFilterItem("filter_stat").getValue();

		// Only the column groups for stats named in filter_stat are filled, in the order they
		// appear there.
		for(String stat : stats.split(",")){

			if("group_acctpurpose".equals(stat)){
				createAcctPurposeColumn(acctPurposeSet, columns);
			}else if("group_acctstyle".equals(stat)){
				createAcctStyleColumn(acctStyleSet, columns);
			}else if("group_accttype".equals(stat)){
				createAcctTypeColumn(acctTypeSet, columns);
			}else if("group_bankinterface".equals(stat)){
				createBankInterfaceColumn(columns);
			}
		}

		return columns;
	}


	/**
	 * 使用用途，账户明细列表动态生成列
	 *
	 * @param acctPurposeSet 账户使用用途集合
	 * @param columns 动态添加的列
	 * @return 设置账户使用用途的后的动态列集合
	 */
	private List<AbstractReportColumn> createAcctPurposeColumn(Map<String, String> acctPurposeSet, List<AbstractReportColumn> columns) {
		Set<String> fieldSet = new HashSet<>();
		for (AbstractReportColumn column : columns) {
			// The group is matched by its localized caption, so the caption resource must equal
			// the group's caption text for columns to be created.
			if (column instanceof ReportColumnGroup
					&& ((ReportColumnGroup) column).getCaption().getLocaleValue()
					.equals(ResManager.loadKDString("账户用途","AcctSumDataListPlugin_0", "tmc-am-report"))) {
				((ReportColumnGroup) column).getChildren().clear();
				// Children are cleared first so repeated calls rebuild rather than append;
				// fieldSet skips empty ids and duplicate keys.
				for (Map.Entry<String, String> entry : acctPurposeSet.entrySet()) {
					String number = entry.getKey();
					String key = "acctproperty_" + number;
					String value = entry.getValue();
					if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
						ReportColumn col = new ReportColumn();
						col.setFieldKey(key);
						col.setFieldType("integer");
						col.setZeroShow(true);
						col.setCaption(new LocaleString(value));
						((ReportColumnGroup) column).getChildren().add(col);
					}
				}
				// A group with a single child takes that child's caption in place of the group
				// title.
				if(((ReportColumnGroup) column).getChildren().size() == 1){
					((ReportColumnGroup) column).setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
				}
				// Only the first group with this caption is filled.
				break;
			}
		}
		return columns;
	}

	/**
	 * 账户类型，账户明细列表动态生成列
	 *
	 * @param acctStyleSet 账户类型集合
	 * @param columns 动态添加的列
	 * @return 设置账户类型的后的动态列集合
	 */
	private List<AbstractReportColumn> createAcctStyleColumn(Set<String> acctStyleSet, List<AbstractReportColumn> columns) {
		Set<String> fieldSet = new HashSet<>();
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumnGroup
					&& ((ReportColumnGroup) column).getCaption().getLocaleValue()
					.equals(ResManager.loadKDString("账户类型","AcctSumDataListPlugin_1", "tmc-am-report"))) {
				((ReportColumnGroup) column).getChildren().clear();
				// HashSet iteration order is unspecified, so the order of style columns is not
				// fixed between runs.
				for (String number : acctStyleSet) {
					String key = "acctstyle_" + number;
					if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
						ReportColumn col = new ReportColumn();
						col.setFieldKey(key);
						col.setFieldType("integer");
						col.setZeroShow(true);
						// The caption is the AcctStyleEnum name looked up by the stored value.
						col.setCaption(new LocaleString(AcctStyleEnum.getName(number)));
						((ReportColumnGroup) column).getChildren().add(col);
					}
				}
				if(((ReportColumnGroup) column).getChildren().size() == 1){
					((ReportColumnGroup) column).setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
				}
				break;
			}
		}
		return columns;
	}

	/**
	 * 账户性质，账户明细列表动态生成列
	 *
	 * @param acctTypeSet 账户性质集合
	 * @param columns 动态添加的列
	 * @return 设置账户性质的后的动态列集合
	 */
	private List<AbstractReportColumn> createAcctTypeColumn(Set<String> acctTypeSet, List<AbstractReportColumn> columns) {
		Set<String> fieldSet = new HashSet<>();
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumnGroup
					&& ((ReportColumnGroup) column).getCaption().getLocaleValue()
					.equals(ResManager.loadKDString("账户性质","AcctSumDataListPlugin_2", "tmc-am-report"))) {
				((ReportColumnGroup) column).getChildren().clear();
				for (String number : acctTypeSet) {
					String key = "accttype_" + number;
					if (EmptyUtil.isNoEmpty(number) && fieldSet.add(key)) {
						ReportColumn col = new ReportColumn();
						col.setFieldKey(key);
						col.setFieldType("integer");
						col.setZeroShow(true);
						// The caption is the AcctTypeEnum name looked up by the stored value.
						col.setCaption(new LocaleString(AcctTypeEnum.getName(number)));
						((ReportColumnGroup) column).getChildren().add(col);
					}
				}
				if(((ReportColumnGroup) column).getChildren().size() == 1){
					((ReportColumnGroup) column).setCaption(((ReportColumnGroup) column).getChildren().get(0).getCaption());
				}
				break;
			}
		}
		return columns;
	}

	/**
	 * 银企互联，账户明细列表动态生成列
	 *
	 * @param columns 动态添加的列
	 * @return 设置银企互联的后的动态列集合
	 */
	private List<AbstractReportColumn> createBankInterfaceColumn(List<AbstractReportColumn> columns) {
		// Children are appended without clearing and without a break, so every group with this
		// caption receives the three columns on each call.
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumnGroup
					&& ((ReportColumnGroup) column).getCaption().getLocaleValue()
					.equals(ResManager.loadKDString("银企接口","AcctSumDataListPlugin_3", "tmc-am-report"))) {
				ReportColumn col = new ReportColumn();
				col.setFieldKey("bankinterface_true");
				col.setFieldType("integer");
				col.setCaption(new LocaleString(ResManager.loadKDString("开通","AcctSumDataListPlugin_4", "tmc-am-report")));
				col.setZeroShow(true);
				((ReportColumnGroup) column).getChildren().add(col);

				col = new ReportColumn();
				col.setFieldKey("bankinterface_false");
				col.setFieldType("integer");
				col.setCaption(new LocaleString(ResManager.loadKDString("未开通","AcctSumDataListPlugin_5", "tmc-am-report")));
				col.setZeroShow(true);
				((ReportColumnGroup) column).getChildren().add(col);

				col = new ReportColumn();
				col.setCaption(new LocaleString(ResManager.loadKDString("开通率（%）","AcctSumDataListPlugin_6", "tmc-am-report")));
				col.setFieldType("integer");
				col.setZeroShow(true);
				// bankinterface_rate is only filled by the expression in query when
				// group_bankinterface is selected.
				col.setFieldKey("bankinterface_rate");
				((ReportColumnGroup) column).getChildren().add(col);
			}
		}
		return columns;
	}
}
