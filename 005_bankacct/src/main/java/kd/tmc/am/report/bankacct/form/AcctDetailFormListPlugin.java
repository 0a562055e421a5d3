/*
 * Drives a bank account detail report list whose filters, tree grouping and column layout follow a
 * chosen statistics dimension. On first load the applicant-company and opening-company pickers are
 * limited to the current user's authorized organizations. Filter values passed in by a calling
 * form are then replayed and a search is started. Before each query, passed-in common filters are
 * attached, an applicant company is required, and the dimension is added as a "statdim" item that
 * later drives tree expansion and column order. Clicking a row's hyperlink opens that bank
 * account, and a toolbar item opens a separate report.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.errorcode.RptQingErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Registers itself as the hyperlink listener of the report list so that row link clicks arrive at
 * hyperLinkClick.
 */
public class AcctDetailFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

	/**
	 * Holds the map produced by the most recent getParamMap call; each call replaces it.
	 */
	private Map<String, Object> paramMap = null;

	/**
	 * Builds 20 localized column captions for the applicant-company dimension, with the grouping
	 * column (applicant company) first and its ID last. Array order becomes the column order when
	 * passed to rebuildColumn. A new array is built on every call.
	 */
	protected static String[] getCompanyFields() {
		String[] companyFields = new String[20];
		companyFields[0] = ResManager.loadKDString("申请公司", "AcctDetailFormListPlugin_1", "tmc-am-report", new Object[0]);
		companyFields[1] = ResManager.loadKDString("金融机构", "AcctDetailFormListPlugin_2", "tmc-am-report", new Object[0]);
		companyFields[2] = ResManager.loadKDString("开户公司", "AcctDetailFormListPlugin_3", "tmc-am-report", new Object[0]);
		companyFields[3] = ResManager.loadKDString("银行账号", "AcctDetailFormListPlugin_4", "tmc-am-report", new Object[0]);
		companyFields[4] = ResManager.loadKDString("银行账户简称", "AcctDetailFormListPlugin_5", "tmc-am-report", new Object[0]);
		companyFields[5] = ResManager.loadKDString("银行账户名称", "AcctDetailFormListPlugin_24", "tmc-am-report",
				new Object[0]);
		companyFields[6] = ResManager.loadKDString("开户行", "AcctDetailFormListPlugin_6", "tmc-am-report", new Object[0]);
		companyFields[7] = ResManager.loadKDString("账户用途", "AcctDetailFormListPlugin_7", "tmc-am-report", new Object[0]);
		companyFields[8] = ResManager.loadKDString("开通银企接口", "AcctDetailFormListPlugin_8", "tmc-am-report",
				new Object[0]);
		companyFields[9] = ResManager.loadKDString("币别", "AcctDetailFormListPlugin_9", "tmc-am-report", new Object[0]);
		companyFields[10] = ResManager.loadKDString("默认币别", "AcctDetailFormListPlugin_10", "tmc-am-report", new Object[0]);
		companyFields[11] = ResManager.loadKDString("账户类型", "AcctDetailFormListPlugin_11", "tmc-am-report", new Object[0]);
		companyFields[12] = ResManager.loadKDString("账户性质", "AcctDetailFormListPlugin_12", "tmc-am-report", new Object[0]);
		companyFields[13] = ResManager.loadKDString("开户日期", "AcctDetailFormListPlugin_13", "tmc-am-report", new Object[0]);
		companyFields[14] = ResManager.loadKDString("销户日期", "AcctDetailFormListPlugin_14", "tmc-am-report", new Object[0]);
		companyFields[15] = ResManager.loadKDString("账户状态", "AcctDetailFormListPlugin_15", "tmc-am-report", new Object[0]);
		companyFields[16] = ResManager.loadKDString("账户管理人", "AcctDetailFormListPlugin_16", "tmc-am-report", new Object[0]);
		companyFields[17] = ResManager.loadKDString("银行账户ID", "AcctDetailFormListPlugin_17", "tmc-am-report", new Object[0]);
		companyFields[18] = ResManager.loadKDString("汇总标识", "AcctDetailFormListPlugin_18", "tmc-am-report", new Object[0]);
		companyFields[19] = ResManager.loadKDString("申请公司ID", "AcctDetailFormListPlugin_19", "tmc-am-report", new Object[0]);
		return companyFields;
	}

	/**
	 * Same 20 captions as the company set, but the opening company comes first and the applicant
	 * company moves to index 2. The last entry is the opening-company ID caption.
	 */
	protected static String[] getOpenOrgFields() {
		String[] openorgFields = new String[20];
		openorgFields[0] = ResManager.loadKDString("开户公司", "AcctDetailFormListPlugin_3", "tmc-am-report", new Object[0]);
		openorgFields[1] = ResManager.loadKDString("金融机构", "AcctDetailFormListPlugin_2", "tmc-am-report", new Object[0]);
		openorgFields[2] = ResManager.loadKDString("申请公司", "AcctDetailFormListPlugin_1", "tmc-am-report", new Object[0]);
		openorgFields[3] = ResManager.loadKDString("银行账号", "AcctDetailFormListPlugin_4", "tmc-am-report", new Object[0]);
		openorgFields[4] = ResManager.loadKDString("银行账户简称", "AcctDetailFormListPlugin_5", "tmc-am-report", new Object[0]);
		openorgFields[5] = ResManager.loadKDString("银行账户名称", "AcctDetailFormListPlugin_24", "tmc-am-report",
				new Object[0]);
		openorgFields[6] = ResManager.loadKDString("开户行", "AcctDetailFormListPlugin_6", "tmc-am-report", new Object[0]);
		openorgFields[7] = ResManager.loadKDString("账户用途", "AcctDetailFormListPlugin_7", "tmc-am-report", new Object[0]);
		openorgFields[8] = ResManager.loadKDString("开通银企接口", "AcctDetailFormListPlugin_8", "tmc-am-report", new Object[0]);
		openorgFields[9] = ResManager.loadKDString("币别", "AcctDetailFormListPlugin_9", "tmc-am-report", new Object[0]);
		openorgFields[10] = ResManager.loadKDString("默认币别", "AcctDetailFormListPlugin_10", "tmc-am-report", new Object[0]);
		openorgFields[11] = ResManager.loadKDString("账户类型", "AcctDetailFormListPlugin_11", "tmc-am-report", new Object[0]);
		openorgFields[12] = ResManager.loadKDString("账户性质", "AcctDetailFormListPlugin_12", "tmc-am-report", new Object[0]);
		openorgFields[13] = ResManager.loadKDString("开户日期", "AcctDetailFormListPlugin_13", "tmc-am-report", new Object[0]);
		openorgFields[14] = ResManager.loadKDString("销户日期", "AcctDetailFormListPlugin_14", "tmc-am-report", new Object[0]);
		openorgFields[15] = ResManager.loadKDString("账户状态", "AcctDetailFormListPlugin_15", "tmc-am-report", new Object[0]);
		openorgFields[16] = ResManager.loadKDString("账户管理人", "AcctDetailFormListPlugin_16", "tmc-am-report", new Object[0]);
		openorgFields[17] = ResManager.loadKDString("银行账户ID", "AcctDetailFormListPlugin_17", "tmc-am-report", new Object[0]);
		openorgFields[18] = ResManager.loadKDString("汇总标识", "AcctDetailFormListPlugin_18", "tmc-am-report", new Object[0]);
		openorgFields[19] = ResManager.loadKDString("开户公司ID", "AcctDetailFormListPlugin_20", "tmc-am-report", new Object[0]);
		return openorgFields;
	}

	/**
	 * Account-use layout: account use leads, the financial institution moves down to index 6, and
	 * the array ends with the account-use ID caption.
	 */
	protected static String[] getAcctpropFields() {
		String[] acctpropFields = new String[20];
		acctpropFields[0] = ResManager.loadKDString("账户用途", "AcctDetailFormListPlugin_7", "tmc-am-report", new Object[0]);
		acctpropFields[1] = ResManager.loadKDString("申请公司", "AcctDetailFormListPlugin_1", "tmc-am-report", new Object[0]);
		acctpropFields[2] = ResManager.loadKDString("开户公司", "AcctDetailFormListPlugin_3", "tmc-am-report", new Object[0]);
		acctpropFields[3] = ResManager.loadKDString("银行账号", "AcctDetailFormListPlugin_4", "tmc-am-report", new Object[0]);
		acctpropFields[4] = ResManager.loadKDString("银行账户简称", "AcctDetailFormListPlugin_5", "tmc-am-report", new Object[0]);
		acctpropFields[5] = ResManager.loadKDString("银行账户名称", "AcctDetailFormListPlugin_24", "tmc-am-report",
				new Object[0]);
		acctpropFields[6] = ResManager.loadKDString("金融机构", "AcctDetailFormListPlugin_2", "tmc-am-report", new Object[0]);
		acctpropFields[7] = ResManager.loadKDString("开户行", "AcctDetailFormListPlugin_6", "tmc-am-report", new Object[0]);
		acctpropFields[8] = ResManager.loadKDString("开通银企接口", "AcctDetailFormListPlugin_8", "tmc-am-report", new Object[0]);
		acctpropFields[9] = ResManager.loadKDString("币别", "AcctDetailFormListPlugin_9", "tmc-am-report", new Object[0]);
		acctpropFields[10] = ResManager.loadKDString("默认币别", "AcctDetailFormListPlugin_10", "tmc-am-report", new Object[0]);
		acctpropFields[11] = ResManager.loadKDString("账户类型", "AcctDetailFormListPlugin_11", "tmc-am-report", new Object[0]);
		acctpropFields[12] = ResManager.loadKDString("账户性质", "AcctDetailFormListPlugin_12", "tmc-am-report", new Object[0]);
		acctpropFields[13] = ResManager.loadKDString("开户日期", "AcctDetailFormListPlugin_13", "tmc-am-report", new Object[0]);
		acctpropFields[14] = ResManager.loadKDString("销户日期", "AcctDetailFormListPlugin_14", "tmc-am-report", new Object[0]);
		acctpropFields[15] = ResManager.loadKDString("账户状态", "AcctDetailFormListPlugin_15", "tmc-am-report", new Object[0]);
		acctpropFields[16] = ResManager.loadKDString("账户管理人", "AcctDetailFormListPlugin_16", "tmc-am-report", new Object[0]);
		acctpropFields[17] = ResManager.loadKDString("银行账户ID", "AcctDetailFormListPlugin_17", "tmc-am-report", new Object[0]);
		acctpropFields[18] = ResManager.loadKDString("汇总标识", "AcctDetailFormListPlugin_18", "tmc-am-report", new Object[0]);
		acctpropFields[19] = ResManager.loadKDString("账户用途ID", "AcctDetailFormListPlugin_21", "tmc-am-report", new Object[0]);
		return acctpropFields;
	}

	/**
	 * Financial-institution layout: financial institution and opening bank lead, the companies
	 * follow, and the array ends with the financial-institution ID caption.
	 */
	protected static String[] getFinOrgFields() {
		String[] finorgFields = new String[20];
		finorgFields[0] = ResManager.loadKDString("金融机构", "AcctDetailFormListPlugin_2", "tmc-am-report", new Object[0]);
		finorgFields[1] = ResManager.loadKDString("开户行", "AcctDetailFormListPlugin_6", "tmc-am-report", new Object[0]);
		finorgFields[2] = ResManager.loadKDString("申请公司", "AcctDetailFormListPlugin_1", "tmc-am-report", new Object[0]);
		finorgFields[3] = ResManager.loadKDString("开户公司", "AcctDetailFormListPlugin_3", "tmc-am-report", new Object[0]);
		finorgFields[4] = ResManager.loadKDString("银行账号", "AcctDetailFormListPlugin_4", "tmc-am-report", new Object[0]);
		finorgFields[5] = ResManager.loadKDString("银行账户简称", "AcctDetailFormListPlugin_5", "tmc-am-report", new Object[0]);
		finorgFields[6] = ResManager.loadKDString("银行账户名称", "AcctDetailFormListPlugin_24", "tmc-am-report",
				new Object[0]);
		finorgFields[7] = ResManager.loadKDString("账户用途", "AcctDetailFormListPlugin_7", "tmc-am-report", new Object[0]);
		finorgFields[8] = ResManager.loadKDString("开通银企接口", "AcctDetailFormListPlugin_8", "tmc-am-report", new Object[0]);
		finorgFields[9] = ResManager.loadKDString("币别", "AcctDetailFormListPlugin_9", "tmc-am-report", new Object[0]);
		finorgFields[10] = ResManager.loadKDString("默认币别", "AcctDetailFormListPlugin_10", "tmc-am-report", new Object[0]);
		finorgFields[11] = ResManager.loadKDString("账户类型", "AcctDetailFormListPlugin_11", "tmc-am-report", new Object[0]);
		finorgFields[12] = ResManager.loadKDString("账户性质", "AcctDetailFormListPlugin_12", "tmc-am-report", new Object[0]);
		finorgFields[13] = ResManager.loadKDString("开户日期", "AcctDetailFormListPlugin_13", "tmc-am-report", new Object[0]);
		finorgFields[14] = ResManager.loadKDString("销户日期", "AcctDetailFormListPlugin_14", "tmc-am-report", new Object[0]);
		finorgFields[15] = ResManager.loadKDString("账户状态", "AcctDetailFormListPlugin_15", "tmc-am-report", new Object[0]);
		finorgFields[16] = ResManager.loadKDString("账户管理人", "AcctDetailFormListPlugin_16", "tmc-am-report", new Object[0]);
		finorgFields[17] = ResManager.loadKDString("银行账户ID", "AcctDetailFormListPlugin_17", "tmc-am-report", new Object[0]);
		finorgFields[18] = ResManager.loadKDString("汇总标识", "AcctDetailFormListPlugin_18", "tmc-am-report", new Object[0]);
		finorgFields[19] = ResManager.loadKDString("金融机构ID", "AcctDetailFormListPlugin_22", "tmc-am-report", new Object[0]);
		return finorgFields;
	}

	/**
	 * Holds 21 captions instead of 20 because a city column is placed ahead of the financial
	 * institution. Every other caption shifts one index later than in getFinOrgFields, and the
	 * last entry is the applicant-company ID caption.
	 */
	protected static String[] getFinOrg_propFields() {
		String[] finorg_propFields = new String[21];
		finorg_propFields[0] = ResManager.loadKDString("城市", "AcctDetailFormListPlugin_23", "tmc-am-report", new Object[0]);
		finorg_propFields[1] = ResManager.loadKDString("金融机构", "AcctDetailFormListPlugin_2", "tmc-am-report", new Object[0]);
		finorg_propFields[2] = ResManager.loadKDString("开户行", "AcctDetailFormListPlugin_6", "tmc-am-report", new Object[0]);
		finorg_propFields[3] = ResManager.loadKDString("申请公司", "AcctDetailFormListPlugin_1", "tmc-am-report", new Object[0]);
		finorg_propFields[4] = ResManager.loadKDString("开户公司", "AcctDetailFormListPlugin_3", "tmc-am-report", new Object[0]);
		finorg_propFields[5] = ResManager.loadKDString("银行账号", "AcctDetailFormListPlugin_4", "tmc-am-report", new Object[0]);
		finorg_propFields[6] = ResManager.loadKDString("银行账户简称", "AcctDetailFormListPlugin_5", "tmc-am-report", new Object[0]);
		finorg_propFields[7] = ResManager.loadKDString("银行账户名称", "AcctDetailFormListPlugin_24", "tmc-am-report",
				new Object[0]);
		finorg_propFields[8] = ResManager.loadKDString("账户用途", "AcctDetailFormListPlugin_7", "tmc-am-report", new Object[0]);
		finorg_propFields[9] = ResManager.loadKDString("开通银企接口", "AcctDetailFormListPlugin_8", "tmc-am-report", new Object[0]);
		finorg_propFields[10] = ResManager.loadKDString("币别", "AcctDetailFormListPlugin_9", "tmc-am-report", new Object[0]);
		finorg_propFields[11] = ResManager.loadKDString("默认币别", "AcctDetailFormListPlugin_10", "tmc-am-report", new Object[0]);
		finorg_propFields[12] = ResManager.loadKDString("账户类型", "AcctDetailFormListPlugin_11", "tmc-am-report", new Object[0]);
		finorg_propFields[13] = ResManager.loadKDString("账户性质", "AcctDetailFormListPlugin_12", "tmc-am-report", new Object[0]);
		finorg_propFields[14] = ResManager.loadKDString("开户日期", "AcctDetailFormListPlugin_13", "tmc-am-report", new Object[0]);
		finorg_propFields[15] = ResManager.loadKDString("销户日期", "AcctDetailFormListPlugin_14", "tmc-am-report", new Object[0]);
		finorg_propFields[16] = ResManager.loadKDString("账户状态", "AcctDetailFormListPlugin_15", "tmc-am-report", new Object[0]);
		finorg_propFields[17] = ResManager.loadKDString("账户管理人", "AcctDetailFormListPlugin_16", "tmc-am-report", new Object[0]);
		finorg_propFields[18] = ResManager.loadKDString("银行账户ID", "AcctDetailFormListPlugin_17", "tmc-am-report", new Object[0]);
		finorg_propFields[19] = ResManager.loadKDString("汇总标识", "AcctDetailFormListPlugin_18", "tmc-am-report", new Object[0]);
		finorg_propFields[20] = ResManager.loadKDString("申请公司ID", "AcctDetailFormListPlugin_19", "tmc-am-report", new Object[0]);
		return finorg_propFields;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The hyperlink listener is added here on "reportlistap", so hyperLinkClick only fires for
		// that list.
		ReportList reportList = this.getControl("reportlistap");
		reportList.addHyperClickListener(this);
		// Routes clicks on toolbar "toolbarap" items to itemClick.
		addItemClickListeners(new String[] { "toolbarap" });
	}

	@Override
	public void setTreeReportList(TreeReportListEvent event) {
		// Switches the list into tree mode. The expand column is statdim only when it is "company"
		// or "openorg"; any other value falls back to "company". For example, statdim "finorg" or
		// a null statdim expands on "company", because contains(null) is false.
		super.setTreeReportList(event);
		//单级树可不设置
		event.setTreeReportList(true);
		
		// 取查询参数
		Map<String, Object> paramMap = getParamMap(this.getQueryParam());
		// 需要展开的合并列
		String statdim = (String) paramMap.get("statdim");
		// The statdim read here is the filter item that beforeQuery adds under the key "statdim".
		if (Arrays.asList(new String[] { "company", "openorg" }).contains(statdim)) {
			event.setTreeExpandColId(statdim);
		} else {
			event.setTreeExpandColId("company");
		}
	}

	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		// Narrows each organization picker to an "id in" filter over the org ids the current user
		// may access in this app and entity. The permission-item argument is passed through
		// unchanged. initQueryParam runs last so that replayed filter values are set after the
		// pickers are restricted.
		super.initDefaultQueryParam(queryParam);

		// 初始化申请公司权限
		RequestContext context = RequestContext.get();
		BasedataEdit company = this.getControl("filter_company");
		String appId = getView().getFormShowParameter().getAppId();
		List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId,
				this.getModel().getDataEntityType().getName(), "47150e89000000ac");
		company.setQFilter(new QFilter("id", "in", comIdList));

		//初始化开户公司权限
		BasedataEdit openorg = this.getControl("filter_openorg");
		List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId,
				this.getModel().getDataEntityType().getName(), "47150e89000000ac");
		openorg.setQFilter(new QFilter("id", "in", orgIdList));
		initQueryParam();
	}

    /**
     * Restores filters handed over by a calling form. They arrive as Base64-serialized "filter" (a
     * FilterInfo) and "commFilters" (a map of QFilter) entries in the custom params. When no
     * "filter" entry is present the method returns before applying commFilters or searching.
     */
    private void initQueryParam() {
    	ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        FilterInfo filter = null;
        Map<String, QFilter> commFilters = new HashMap<>();
        if (!EmptyUtil.isEmpty(customParams.get("filter"))) {
            filter = (FilterInfo) SerializationUtils.deSerializeFromBase64((String) customParams.get("filter"));
        }
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map<String, QFilter>) SerializationUtils.deSerializeFromBase64((String) customParams.get("commFilters"));
        }
        if (null == filter) {
            return;
        }
        List<FilterItemInfo> filterItems = filter.getFilterItems();
        // Walks every passed filter item and copies its value into this form's model.
        for(int i = 0; i<filterItems.size(); i++ ){
            FilterItemInfo filterItem = filterItems.get(i);
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            // For "opendateranges" with a value, the "opendefinedate" control is shown only when
            // the value's text is "custom" and is hidden otherwise.
            if ((propName.equals("opendateranges") || propName.equals("closedateranges")) && null != value) {
            	String controlName = propName.equals("opendateranges") ? "opendefinedate" : "";
                this.getView().setVisible("custom".equals(value.toString()), controlName);
            }
            // A value is written only when a control with the property's name exists, or when the
            // key is a start or end date bound.
            if (this.getView().getControl(propName)!=null || propName.endsWith("_enddate") || propName.endsWith("_startdate")){
            	// Multi-select base data arrives as a DynamicObjectCollection. It is reduced to an
            	// array of primary keys before setValue, so an empty collection sets an empty
            	// array.
            	if (value instanceof DynamicObjectCollection){
            		DynamicObjectCollection objs = (DynamicObjectCollection)value;
            		List<Object> ids = new ArrayList<>();                	 	
            		objs.stream().forEach(v ->ids.add(v.getPkValue()));
                	getModel().setValue(propName, ids.toArray(new Object[ids.size()]));
            	}else    
            		getModel().setValue(propName, value);
            }
        }
        // Each common filter whose key matches a control on this form sets that field to the
        // QFilter's value. Keys without a control are ignored here, but beforeQuery still applies
        // them.
        for (Map.Entry<String, QFilter> commFilter : commFilters.entrySet()) {
            String propName = commFilter.getKey();
            QFilter qfilter = commFilter.getValue();
            if (this.getControl(propName)!=null){
            	getModel().setValue(propName, qfilter.getValue());
            }
        }
        // 按传入的条件执行查询
        ReportFilter rptFilter = this.getControl("reportfilterap");
        // Starts the query immediately with the restored values, which leads to beforeQuery.
        rptFilter.search();
    }
	
	/**
	 * 重写此方法，添加模板必录字段查询条件
	 */
	@Override
	public void beforeQuery(ReportQueryParam param) {
		// Runs before every query. Passed-in common filters are deserialized again each time and
		// attached, so they stay in force on refreshes.
		ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
        	commFilters = 
        			(Map<String, QFilter>) SerializationUtils.deSerializeFromBase64((String) customParams.get("commFilters"));
        }
		
		if (null != commFilters) {
			param.getFilter().setCommFilter(commFilters);
		}
		// The query is rejected with an AmException when the "filter_company_id" item is absent.
		if (param.getFilter().getFilterItem("filter_company_id") == null) {
			throw new AmException(BankAcctErrorCode.COMMON, 
					new String[]{ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0])});
		}
		// The dimension is read from the model rather than from param. Adding it as "statdim"
		// makes it visible to setTreeReportList through the param map.
		String statdim = (String) this.getModel().getValue("filter_statdim");
        param.getFilter().addFilterItem("statdim", statdim);
        initQueryColumn(statdim, param);
		// super.beforeQuery runs last, after commFilters, statdim and the column layout are all in
		// place.
		super.beforeQuery(param);
	}

	/**
	 * Rebuilds the list columns for the given dimension, but only when "filter_stat" is empty;
	 * when an analysis dimension is chosen the columns are left as they are. An unmatched statdim
	 * also changes nothing. statdim must not be null when this switch is reached, since a switch
	 * on a null String throws NullPointerException.
	 */
	private void initQueryColumn(String statdim, ReportQueryParam param) {
		// 取参数
		Map<String, Object> paramMap = this.getParamMap(param);
		// 获取分析维度
		String stat = (String) paramMap.get("filter_stat");
		// 分析维度为空时,按照合并维度来重构分析字段
		if (!EmptyUtil.isEmpty(stat))
			return;
		String[] fields = null;
		// Example: statdim "openorg" selects getOpenOrgFields, so "opening company" becomes the
		// first column and "opening company ID" the last.
		switch (statdim) {
			case "company" :
				fields = AcctDetailFormListPlugin.getCompanyFields();
				rebuildColumn(fields);
				break;
			case "openorg" :
				fields = AcctDetailFormListPlugin.getOpenOrgFields();
				rebuildColumn(fields);
				break;
			case "acctprop" :
				fields = AcctDetailFormListPlugin.getAcctpropFields();
				rebuildColumn(fields);
				break;
			case "finorg" :
				fields = AcctDetailFormListPlugin.getFinOrgFields();
				rebuildColumn(fields);
				break;
			case "finorg_prop" :
				fields = AcctDetailFormListPlugin.getFinOrg_propFields();
				rebuildColumn(fields);
		}
	}

	/**
	 * Checks every parameter whose key ends in "ranges" and whose value equals the CUSTOM range
	 * value. For each such key, key+"_startdate" and key+"_enddate" must both be non-empty, and
	 * the start must not be after the end. Example: "opendateranges" = custom with start on the
	 * 10th and end on the 5th throws BEGINDATE_AFTER, while equal dates pass because Date.after is
	 * strict. Failures are thrown as exceptions, so the method only ever returns true.
	 */
	public boolean verifyQuery(ReportQueryParam param) {
		Map<String, Object> paramMap = this.getParamMap(param);
		RptQingErrorCode rptQingErrorCode = new RptQingErrorCode();
		String key = null;
		Object value = null;
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			key = entry.getKey();
			value = entry.getValue();
			// 过滤区间类型
			if (key.endsWith("ranges")) {
				// 自定义日期起始和结束时间必输项
				if (RptDateRangeEnum.CUSTOM.getValue().equals(value)) {
					// An empty start or end is checked first, so the later Date casts only see
					// present values.
					if (EmptyUtil.isEmpty(paramMap.get(key + "_startdate"))
							|| EmptyUtil.isEmpty(paramMap.get(key + "_enddate"))) {
						throw new TmcBizException(rptQingErrorCode.DEFINEDATE_NULL());
					}
					// 自定义日期起始时间在结束时间之前
					else if (((Date) paramMap.get(key + "_startdate"))
							.after((Date) paramMap.get(key + "_enddate"))) {
						throw new TmcBizException(rptQingErrorCode.BEGINDATE_AFTER());
					}
				}
			}
		}
		return true;
	}

	/**
	 * Hands the caption array and the "reportlistap" list to AcctDataListHelper, which applies the
	 * new column layout.
	 */
	private void rebuildColumn(String[] feilds) {
		ReportList listTable = getView().getControl("reportlistap");
		AcctDataListHelper.rebuildColumn(feilds,listTable);
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// Reads the clicked row's "bankacctid" from the report model. An empty value or "0" shows
		// the data-lost tip instead of opening a form.
		int rowIndex = evt.getRowIndex();
		ReportList reportList = (ReportList) evt.getSource();
		IReportListModel reportModel = reportList.getReportModel();
		DynamicObject rowData = reportModel.getRowData(rowIndex);
		String bankAcctId = rowData.getString("bankacctid");
		if (EmptyUtil.isNotEmpty(bankAcctId) && !"0".equals(bankAcctId)) {
			IFormView view = this.getView();
			// Opens the account as a "bd_accountbanks" form in view mode, in a new main tab, with
			// this form's parent form id as its parent.
			BaseShowParameter parameter = new BaseShowParameter();
			parameter.setPkId(bankAcctId);
			parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
			parameter.setStatus(OperationStatus.VIEW);
	        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.setFormId("bd_accountbanks");
			this.getView().showForm(parameter);
		} else {
			this.getView().showTipNotification(new AmBizResource().getTipDatalose());
		}
	}
	
	@Override
	 public void itemClick(ItemClickEvent evt) {
		// Only the "qingrpt" item is handled; any other key is left to the superclass. The
		// "am_acctdetailrpt" report opens in a new main tab without any of this form's filter
		// values.
		super.itemClick(evt);
		String key = evt.getItemKey();
		if("qingrpt".equals(key)) {
			ReportShowParameter rptShowParam = new ReportShowParameter();
			rptShowParam.setFormId("am_acctdetailrpt");
			rptShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(rptShowParam);
		}
	}
	
	/**
	 * Converts the query parameter into a key/value map through AcctDataListHelper and caches it
	 * in paramMap before returning it. setTreeReportList, initQueryColumn and verifyQuery all read
	 * their values through this method.
	 */
	private Map<String, Object> getParamMap(ReportQueryParam param) {
		this.paramMap = AcctDataListHelper.transQueryParam(param);
		return this.paramMap;
	}
}
