/*
 * Drives the account summary report form. It limits the company and opening-org filter pickers to
 * authorized orgs and checks custom date ranges. Before each query it writes the chosen statistic
 * dimension and a cleaned stat list into the filter, then shows or hides list columns and rebuilds
 * the headers through AcctDataListHelper. setTreeReportList reads the same statdim back to pick
 * the tree column. Clicking a "stat" link turns the clicked row into QFilters and opens the
 * am_acctdetlrpt detail report in a new tab, passing the current filter and those QFilters as
 * Base64 strings.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.errorcode.RptQingErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * AcctSumFormListPlugin.java
 *
 * 账户汇总统计
 */
public class AcctSumFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

	/**
	 * Holds the last map built by getParamMap and is replaced on every call; the methods here work
	 * on the local copy that call returns.
	 */
	private Map<String, Object> paramMap = null;
	
	/**
	 * Maps each statistic dimension key allowed in filter_stat to its localized header.
	 * LinkedHashMap keeps insertion order (purpose, style, nature, bank interface), so
	 * initQueryColumn adds headers in this fixed order whatever order the user picked.
	 */
	private static Map<String, String> initStatDim = new LinkedHashMap<>();
	static {
		initStatDim.put("group_acctpurpose", ResManager.loadKDString("账户用途","AcctSumFormListPlugin_0","tmc-am-report",new Object[0]));
		initStatDim.put("group_acctstyle", ResManager.loadKDString("账户类型","AcctSumFormListPlugin_1","tmc-am-report",new Object[0]));
		initStatDim.put("group_accttype", ResManager.loadKDString("账户性质","AcctSumFormListPlugin_2","tmc-am-report",new Object[0]));
		initStatDim.put("group_bankinterface", ResManager.loadKDString("银企接口","AcctSumFormListPlugin_3","tmc-am-report",new Object[0]));
	};
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 获取reportlistap下的ReportList控件实例
		ReportList reportlist = this.getView().getControl("reportlistap");
		// 添加超级连接事件
		reportlist.addHyperClickListener(this);
	}

	@Override
	public void setTreeReportList(TreeReportListEvent event) {
		super.setTreeReportList(event);
		// statdim comes from the query parameter that beforeQuery filled from filter_statdim. For
		// company and openorg, the org column itself becomes the expandable tree column; every
		// other dimension expands on number.
		Map<String, Object> paramMap = getParamMap(getQueryParam());
		String statdim = (String)paramMap.get("statdim");
		event.setTreeReportList(true);
		if(Arrays.asList("company", "openorg").contains(statdim)){
			event.setTreeExpandColId(statdim);// 设置要展开的树列
		} else {
			event.setTreeExpandColId("number");// 设置要展开的树列
		}
	}
	
	@Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        RequestContext context = RequestContext.get();
        BasedataEdit company = getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        // The filter_company picker offers only the bank orgs the current user is authorized for
        // in this app and entity. filter_openorg is limited the same way to authorized account
        // legal orgs, and both are checked against the same permission item key.
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId,
                this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));

        BasedataEdit openorg = getControl("filter_openorg");
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId,
                this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        openorg.setQFilter(new QFilter("id", "in", orgIdList));
    }
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Changing the statistic dimension refreshes the view so the form reloads under the new
		// dimension.
		if(e.getProperty().getName().equals("filter_statdim")){
			this.getView().refresh();
		}
	}

	@Override
	public void beforeQuery(ReportQueryParam param) {
		// A query without a company filter item is rejected before any other step runs.
		if (param.getFilter().getFilterItem("filter_company_id") == null) {
			throw new AmException(BankAcctErrorCode.COMMON, new String[]{ResManager.loadKDString("申请组织必录。","RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0])});
		}
		
		String statdim = (String)this.getModel().getValue("filter_statdim");
		FilterItemInfo filterItem = param.getFilter().getFilterItem("statdim");
		// Adds the statdim item or overwrites it, so the query side and setTreeReportList both see
		// the dimension currently chosen.
		if(filterItem == null){
			param.getFilter().addFilterItem("statdim", statdim);
		} else {
			filterItem.setValue(statdim);
		}
		
		// filter_stat arrives as a comma-separated string. An empty value becomes null and falls
		// through to the default branch.
		String stat = EmptyUtil.isEmpty(this.getModel().getValue("filter_stat")) ? null : this.getModel().getValue("filter_stat").toString();
		if(EmptyUtil.isNotEmpty(stat) && stat.split(",").length > 0){
			// Strips one leading and one trailing comma. For example,
			// ",group_acctpurpose,group_bankinterface," becomes
			// "group_acctpurpose,group_bankinterface".
			stat = stat.trim().startsWith(",") ? stat.trim().substring(1) : stat.trim();
			stat = stat.trim().endsWith(",") ? stat.trim().substring(0, stat.trim().length() - 1) : stat.trim();
			// The filter must already hold a filter_stat item, because its value is set directly
			// without adding one.
			param.getFilter().getFilterItem("filter_stat").setValue(stat);
		} else {
			// With no dimensions chosen, each statdim gets a default list. For example, finorg
			// gets style, nature and bank interface. Any other statdim leaves stat null, and null
			// is written back.
			switch (statdim) {
			case "company":
				stat = "group_acctpurpose,group_bankinterface";
				break;
			case "openorg":
				stat = "group_acctpurpose,group_bankinterface";
				break;
			case "finorg":
				stat = "group_acctstyle,group_accttype,group_bankinterface";
				break;
			case "finorg_prop":
				stat = "group_bankinterface";
				break;
			default:
				break;
			}
			param.getFilter().getFilterItem("filter_stat").setValue(stat);
		}
		
		// Columns are built only after filter_stat is cleaned, because initQueryColumn reads it
		// back through getParamMap. super.beforeQuery runs last.
		initQueryColumn(statdim, param);
		
		super.beforeQuery(param);
	}
	
	@Override
	public boolean verifyQuery(ReportQueryParam param) {
		Map<String, Object> paramMap = getParamMap(param);
		RptQingErrorCode rptQingErrorCode = new RptQingErrorCode();
		// 校验日期不能为空，且起始日期不能大于截止日期
		String key = null;
		Object value = null;
		// For any parameter key K that ends with "ranges" and holds the custom range, both
		// K_startdate and K_enddate must be present, or DEFINEDATE_NULL is thrown. If the start
		// date is after the end date, BEGINDATE_AFTER is thrown.
		for (Map.Entry<String,Object> entry:paramMap.entrySet()
					) {
			key = entry.getKey();
			value = entry.getValue();
			if (key.endsWith("ranges") && RptDateRangeEnum.CUSTOM.getValue().equals(value)) {
				if (!EmptyUtil.isEmpty(paramMap.get(
						key + "_startdate")) && !EmptyUtil.isEmpty(paramMap
						.get(key + "_enddate"))) {
					if (((Date)paramMap.get(
							key + "_startdate")).after((Date)paramMap.get(key
							+ "_enddate"))) {
						throw new TmcBizException(rptQingErrorCode.BEGINDATE_AFTER());
					}
				} else {
					throw new TmcBizException(rptQingErrorCode.DEFINEDATE_NULL());
				}
			}
		}
		
		// Reaching here means every custom range passed; otherwise an exception was thrown above.
		return true;
	}
	
	/**
	 * 构造显示列
	 * @param statdim
	 * @param param
	 */
	private void initQueryColumn(String statdim, ReportQueryParam param){
		Map<String, Object> paramMap = getParamMap(param);
		// stat is the list cleaned by beforeQuery. It is appended to each dimension's
		// visible-column list so the chosen dimension columns also show.
		String stat = (String)paramMap.get("filter_stat");
		StringBuilder fields = new StringBuilder();
		// Each dimension shows its own leading columns plus bank_cate and stat, and collects its
		// localized headers in display order. Because every header is prefixed with a comma, the
		// array later passed to rebuildColumn starts with an empty string.
		switch (statdim) {
		case "company":
			visableListColumn("company,bank_cate,stat,"+stat);
			fields.append(",").append(ResManager.loadKDString("申请公司","AcctSumFormListPlugin_11","tmc-am-report",new Object[0]));
            fields.append(",").append(ResManager.loadKDString("金融机构","AcctSumFormListPlugin_12","tmc-am-report",new Object[0]));
			fields.append(",").append(ResManager.loadKDString("申请公司ID","AcctSumFormListPlugin_13","tmc-am-report",new Object[0]));
			break;
		case "openorg":
			visableListColumn("openorg,bank_cate,stat,"+stat);
			fields.append(",").append(ResManager.loadKDString("开户公司","AcctSumFormListPlugin_14","tmc-am-report",new Object[0]));
			fields.append(",").append(ResManager.loadKDString("金融机构","AcctSumFormListPlugin_12","tmc-am-report",new Object[0]));
			fields.append(",").append(ResManager.loadKDString("开户公司ID","AcctSumFormListPlugin_15","tmc-am-report",new Object[0]));
			break;
		case "finorg":
			visableListColumn("finorginfo,bank_cate,stat,"+stat);
            fields.append(",").append(ResManager.loadKDString("金融机构","AcctSumFormListPlugin_12","tmc-am-report",new Object[0]));
            fields.append(",").append(ResManager.loadKDString("开户行","AcctSumFormListPlugin_16","tmc-am-report",new Object[0]));
			fields.append(",").append(ResManager.loadKDString("金融机构类别","AcctSumFormListPlugin_17","tmc-am-report",new Object[0]));
			break;
		case "finorg_prop":
			visableListColumn("bank_cate,country,province,city,stat,"+stat);
			fields.append(",").append(ResManager.loadKDString("国家或地区","AcctSumFormListPlugin_18","tmc-am-report",new Object[0]));
            fields.append(",").append(ResManager.loadKDString("省份","AcctSumFormListPlugin_19","tmc-am-report",new Object[0]));
            fields.append(",").append(ResManager.loadKDString("城市","AcctSumFormListPlugin_20","tmc-am-report",new Object[0]));
            fields.append(",").append(ResManager.loadKDString("金融机构","AcctSumFormListPlugin_12","tmc-am-report",new Object[0]));
			break;

		default:
			break;
		}
		
		// All dimensions then get the summary, bank category and sort headers, in that order.
		fields.append(",").append(ResManager.loadKDString("汇总","AcctSumFormListPlugin_21","tmc-am-report",new Object[0]));
		fields.append(",").append(ResManager.loadKDString("金融机构类别","AcctSumFormListPlugin_17","tmc-am-report",new Object[0]));
		fields.append(",").append(ResManager.loadKDString("排序","AcctSumFormListPlugin_22","tmc-am-report",new Object[0]));
		// 参与统计维度
		if(EmptyUtil.isNoEmpty(stat)){
			List<String> lst = Arrays.asList(stat.split(","));
			for(Map.Entry<String, String> entry: initStatDim.entrySet()){
				if(lst.contains(entry.getKey())){
					fields.append(",").append(entry.getValue());
				}
			}
		}
		if (statdim.equals("finorg_prop")) {
			// Only finorg_prop ends with a city ID header, after the dimension headers.
			fields.append(",").append(ResManager.loadKDString("城市ID","AcctSumFormListPlugin_23","tmc-am-report",new Object[0]));
		}
		String fieldStr = fields.toString();
		if(EmptyUtil.isNoEmpty(fieldStr)){
			rebuildColumn(fieldStr.split(","));
		}
		
		
	}
	
	/**
	 * 设置表格显示列
	 * @param fields 显示字段键值
	 */
	private void visableListColumn(String fields){
		// 获取reportlistap控件
		ReportList listTable = this.getView().getControl("reportlistap");
		// A top-level ReportColumn shows when its field key occurs anywhere within the fields
		// string, and is hidden otherwise. Children of a ReportColumnGroup get the same test one
		// level deep, and each child is cast to ReportColumn.
		for (Iterator<AbstractReportColumn> it = listTable.getColumns().iterator();it.hasNext();) {
			AbstractReportColumn column = it.next();
			if(column instanceof ReportColumn){
				if(fields.indexOf(((ReportColumn)column).getFieldKey()) >= 0){
					((ReportColumn)column).setHide(false);
				} else {
					((ReportColumn)column).setHide(true);
				}
			} else if(column instanceof ReportColumnGroup){
				for(AbstractReportColumn child : ((ReportColumnGroup)column).getChildren()){
					if(fields.indexOf(((ReportColumn)child).getFieldKey()) >= 0){
						((ReportColumn)child).setHide(false);
					} else {
						((ReportColumn)child).setHide(true);
					}
				}
			}
		}
		
	}
	
	private void rebuildColumn(String[] feilds){
		ReportList listTable = this.getView().getControl("reportlistap");
		// Header rebuilding is delegated to AcctDataListHelper, working on the same reportlistap
		// control whose visibility was just set.
		AcctDataListHelper.rebuildColumn(feilds, listTable);
	}
	
	/**
     * 点击统计列的超链接，打开账户明细报表
     * @param event 超级链接事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // 事件源字段标识是“stat”
        if ("stat".equals(event.getFieldName())) {
        	int rowIndex = event.getRowIndex();
            ReportList rptList = (ReportList)event.getSource();
            DynamicObject row = rptList.getReportModel().getRowData(rowIndex);
            ReportQueryParam queryParam = this.getQueryParam();
            FilterInfo filter = queryParam.getFilter();
            Map<String, QFilter> commFilters = new HashMap<>();
            String statdim =  (String)this.getModel().getValue("filter_statdim");
            // sumlevel "1" marks a first-level total, so the row above it supplies the key values.
            // Level "2" adds no row filters, so the detail report opens with only the original
            // filter. Any other level uses the clicked row itself.
            String sumlevel = row.getString("sumlevel");
            switch (statdim) {
			case "company":
				if(!sumlevel.equals("2")){
					// 1是一级合计
					if(sumlevel.equals("1")){
						// A first-level total skips the bank-category filter, so the detail covers
						// all accounts of the company found in the preceding row.
						row = rptList.getReportModel().getRowData(rowIndex-1);
					} else {
						commFilters.putAll(getBankCateQfilter(row));
					}
					
					// companyid from the row is parsed into a Long and wrapped in a single-element
					// "in" filter.
					commFilters.put("filter_company", new QFilter("company.id", "in", new Long[]{Long.valueOf(row.get("companyid").toString())}));
				}
				break;
			case "openorg":
				if(!sumlevel.equals("2")){
					// 1是一级合计
					if(sumlevel.equals("1")){
						row = rptList.getReportModel().getRowData(rowIndex-1);
					} else {
						commFilters.putAll(getBankCateQfilter(row));
					}
					commFilters.put("filter_openorg", new QFilter("openorg.id", "in", new Long[]{Long.valueOf(row.get("openorgid").toString())}));
				}
				break;
			case "finorg":
				if(!sumlevel.equals("2")){
					// 1是一级合计
					if(sumlevel.equals("1")){
						row = rptList.getReportModel().getRowData(rowIndex-1);
					} else {
						// A blank finorginfo matches banks with no name. In this case
						// getBankCateQfilter runs afterwards and can replace the "bank.name" entry
						// when finorgtype is neither "0" nor "-1". For first-level totals it runs
						// on the preceding row.
						if(StringUtils.isBlank(row.get("finorginfo"))){
							commFilters.put("bank.name", QFilter.isNull("bank.name"));
						} else {
							commFilters.put("bank.name", new QFilter("bank.name", "in", new Object[]{row.get("finorginfo")}));
						}						
					}
					
					commFilters.putAll(getBankCateQfilter(row));
				}
				break;
			case "finorg_prop":
				if(!sumlevel.equals("2")){
					// 1是一级合计
					if(sumlevel.equals("1")){
						row = rptList.getReportModel().getRowData(rowIndex-1);
					} else {
						// 城市
						if(StringUtils.isBlank(row.get("city"))){
							// Detail rows in finorg_prop filter on city name and bank category.
							// The country and province filters below apply to both detail rows and
							// first-level totals.
							commFilters.put("bank.city", QFilter.isNull("bank.city.name"));
						} else {
							commFilters.put("bank.city", new QFilter("bank.city.name", "=", row.get("city")));
						}
						// 银行类别
						commFilters.putAll(getBankCateQfilter(row));
					}
					
					// 国家或地区
					if(StringUtils.isBlank(row.get("country"))){
						commFilters.put("bank.country", QFilter.isNull("bank.country.name"));
					} else {
						commFilters.put("bank.country", new QFilter("bank.country.name", "=", row.get("country")));
					}
					
					// 省份
					if(StringUtils.isBlank(row.get("province"))){
						commFilters.put("bank.province", QFilter.isNull("bank.province.name"));
					} else {
						commFilters.put("bank.province", new QFilter("bank.province.name", "=", row.get("province")));
					}
				}
				break;
			default:
				break;
			}
            // The detail report receives the dimension, the current query's FilterInfo and the
            // row-specific QFilters keyed by field, each serialized to Base64 for the custom
            // params.
            ReportShowParameter param = new ReportShowParameter();
            
            param.getCustomParams().put("statdim", statdim);
            param.getCustomParams().put("filter", SerializationUtils.serializeToBase64(filter));
            param.getCustomParams().put("commFilters", SerializationUtils.serializeToBase64(commFilters));
            param.setFormId("am_acctdetlrpt");
			param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);
        }
    }
    
    /**
     * 如果不为空，使用object，否则使用defaultValue
     * @param object
     * @param defaultValue
     */
    private String defaultIfNull(String object, String defaultValue){
    	// Returns object unless EmptyUtil considers it empty, in which case defaultValue is
    	// returned.
    	return !EmptyUtil.isEmpty(object) ? object : defaultValue;
    }

    private Map<String,QFilter> getBankCateQfilter(DynamicObject row) {
        Map<String,QFilter> map = new HashMap<>();
        // When finorgtype is "0", matches bank_cate against the bank category name. When it is
        // "-1", the map stays empty. Any other value, including null, compares bank_cate with
        // bank.name. In both filtering branches a blank bank_cate also matches null names through
        // the or clause.
        String finOrgType = row.getString("finorgtype");
        String bankcate = row.getString("bank_cate");
        if("0".equals(finOrgType)){
            QFilter bankQFilter = new QFilter("bank.bank_cate.name", "=", bankcate);
            if(StringUtils.isBlank(bankcate)){
                bankQFilter.or(QFilter.isNull("bank.bank_cate.name"));
            }
            map.put("bank.bank_cate.name",bankQFilter);
            map.put("finorgtype",new QFilter("finorgtype", "=", finOrgType));
        }
        else if(!"-1".equals(finOrgType)){
            QFilter bankQFilter = new QFilter("bank.name", "=", bankcate);
            if(StringUtils.isBlank(bankcate)){
                bankQFilter.or(QFilter.isNull("bank.name"));
            }
            map.put("bank.name",bankQFilter);
            map.put("finorgtype",new QFilter("finorgtype", "=", finOrgType));
        }
        // 返回银行类别的过滤条件

        return map;
    }
	
	/**
	 * 获取查询参数
	 * @param param
	 * @return
	 */
	private Map<String, Object> getParamMap(ReportQueryParam param){
		// Converts the query parameter afresh on each call, replacing the cached field.
		this.paramMap = AcctDataListHelper.transQueryParam(param);
		return paramMap;
	}
}
