/*
 * Drives the account change record report: it restricts the filter pickers, validates and prepares
 * each query, lays the result out as a tree and opens the source bill behind a clicked row.
 * initDefaultQueryParam limits the company and opening-org pickers to orgs the user is authorized
 * for, then initQueryParam replays any Base64-serialized filter passed in custom params and starts
 * a search. verifyQuery rejects bad filter combinations, and beforeQuery attaches common filters,
 * org ids and the statistic dimension before rebuilding the columns for that dimension. The
 * paramMap field is rebuilt from the query parameter on every getParamMap call, and each caller
 * works on the returned map.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 账户变更记录列表
 */
public class AcctChangeFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener{

	/**
	 * Holds whichever map getParamMap produced last; every call replaces it, and callers read the
	 * returned local value rather than this field.
	 */
	private Map<String, Object> paramMap = null;
    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String SYSTEM_TYPE = "tmc-am-report";
    /**
     * 账户变更记录报表列名，第0列和第2列按统计维度填充
     */
    private static String[] fields = new String[] {null,
    		ResManager.loadKDString("变动类型", "AcctChangeFormListPlugin_4", SYSTEM_TYPE, new Object[0]),
    		null,
    		ResManager.loadKDString("开户行", "AcctChangeFormListPlugin_8", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("账户用途", "AcctChangeFormListPlugin_5", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("账号", "AcctChangeFormListPlugin_6", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("账户名称", "AcctChangeFormListPlugin_7", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("变动日期", "AcctChangeFormListPlugin_9", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("单据编号", "AcctChangeFormListPlugin_10", SYSTEM_TYPE, new Object[0]),
    		ResManager.loadKDString("源单id", "AcctChangeFormListPlugin_11", SYSTEM_TYPE, new Object[0])};


    /**
     * Writes into a copy of the shared static fields array and returns it; columns 0 and 2 swap
     * meaning between company and openorg views.
     */
    private static String[] getCompanyFields() {
        // A shallow clone is enough because the elements are immutable Strings; the shared array
        // keeps null at positions 0 and 2 for the next caller.
        String[] fields = AcctChangeFormListPlugin.fields.clone();
        fields[0] = ResManager.loadKDString("申请公司", "AcctChangeFormListPlugin_1", SYSTEM_TYPE, new Object[0]);
        fields[2] = ResManager.loadKDString("开户公司", "AcctChangeFormListPlugin_2", SYSTEM_TYPE, new Object[0]);
        return fields;
    }


    /**
     * Mirror of getCompanyFields: the open-org dimension puts the opening company first and the
     * applying company third, on a copy of the shared array.
     */
    private static String[] getOpenOrgFields() {
        String[] fields = AcctChangeFormListPlugin.fields.clone();
    	fields[0] = ResManager.loadKDString("开户公司", "AcctChangeFormListPlugin_12", SYSTEM_TYPE, new Object[0]);
    	fields[2] = ResManager.loadKDString("申请公司", "AcctChangeFormListPlugin_1", SYSTEM_TYPE, new Object[0]);
        return fields;
    }

    /**
     * Routes hyperlink clicks in the report list to hyperLinkClick and registers item clicks on
     * the toolbar.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Makes the report a tree list whose expand column id is the dimension value itself, e.g.
     * "openorg" expands on the openorg column, while null or any other value falls back to
     * "company".
     */
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        event.setTreeReportList(true);
        // Reads the dimension from the query parameter map, whereas beforeQuery and verifyQuery
        // read it from the live model.
        Map<String, Object> paramMap = this.getParamMap(this.getQueryParam());
        String statDimension = (String)paramMap.get("filter_statdim");
        if (Arrays.asList("company", "openorg").contains(statDimension)) {
            event.setTreeExpandColId(statDimension);
        } else {
            event.setTreeExpandColId("company");
        }

    }

    /**
     * Each picker gets an "id in" filter built from the org ids returned for the current user, app
     * id, entity name and the permission item string, so only those orgs can be chosen.
     */
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        RequestContext context = RequestContext.get();
        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(
                context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));
        BasedataEdit openOrg = this.getControl("filter_openorg");
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(
                context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        openOrg.setQFilter(new QFilter("id", "in", orgIdList));
        // Runs after both picker filters are set, so restored filter values land in controls that
        // are already restricted.
        this.initQueryParam();
    }

    /**
     * Needs a "filter" custom parameter; without one it returns before touching the model, so
     * "commFilters" alone is not replayed here and is applied only in beforeQuery.
     */
    private void initQueryParam() {
        ReportShowParameter formShowParameter = (ReportShowParameter)this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        FilterInfo filter = null;
        // Starts as an empty map so the commFilters loop below runs zero times when that parameter
        // is absent.
        Map<String, QFilter> commFilters = new HashMap(1);
        if(!EmptyUtil.isEmpty(customParams.get("filter"))){
        	filter = (FilterInfo)SerializationUtils.deSerializeFromBase64((String) customParams.get("filter"));
        }
        if(!EmptyUtil.isEmpty(customParams.get("commFilters"))){
        	commFilters = (Map)SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }
        if (null == filter) {
            return;
        }
        List<FilterItemInfo> filterItems = filter.getFilterItems();
        Iterator<FilterItemInfo> iterator = filterItems.iterator();
        while(iterator.hasNext()) {
            FilterItemInfo filterItem = iterator.next();
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            // The custom date control is visible only when the range value is "custom";
            // opendateranges maps to the opendefinedate control and closedateranges to an empty
            // control name.
            if (("opendateranges".equals(propName) || "closedateranges".equals(propName)) && null != value) {
                String controlName = "opendateranges".equals(propName) ? "opendefinedate" : "";
                this.getView().setVisible("custom".equals(value.toString()), new String[]{controlName});
            }

            // An item is copied into the model only when a control of that name exists or its name
            // ends in _startdate or _enddate; all other items are dropped.
            boolean isDate = this.getView().getControl(propName) != null || propName.endsWith("_enddate") || propName.endsWith("_startdate");
            if (isDate) {
                // Multi-select basedata values arrive as a collection of objects, but the model
                // takes an array of primary keys, e.g. two selected orgs with ids 101 and 102
                // become setValue(propName, [101, 102]).
                if (value instanceof DynamicObjectCollection) {
                	DynamicObjectCollection objs = (DynamicObjectCollection)value;
                    List<Object> ids = new ArrayList();
                    objs.forEach((v) -> {
                        ids.add(v.getPkValue());
                    });
                    this.getModel().setValue(propName, ids.toArray(new Object[0]));
                } else {
                    getModel().setValue(propName, value);
                }
            }
        }
        // For each common filter whose key names an existing control, the QFilter's value is
        // written into that model field.
        Iterator<Entry<String, QFilter>> entryIterator = commFilters.entrySet().iterator();
        while(entryIterator.hasNext()) {
            Entry<String, QFilter> commFilter = entryIterator.next();
            String propName = commFilter.getKey();
            QFilter qfilter = commFilter.getValue();
            if (this.getControl(propName) != null) {
                this.getModel().setValue(propName, qfilter.getValue());
            }
        }
        // Runs the report query with the restored values, so a view opened from another page shows
        // results without a manual search.
        ReportFilter rptFilter = this.getControl("reportfilterap");
        rptFilter.search();
    }

    /**
     * Reattaches commFilters from the custom params on every query, adds "orgids" for the orgview
     * query type and the dimension item, and rebuilds the columns before delegating to the base
     * class.
     */
    public void beforeQuery(ReportQueryParam param) {
        Map<String, Object> paramMap = this.getParamMap(param);
        ReportShowParameter formShowParameter = (ReportShowParameter)this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map)SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }

        if (null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }

        String queryType = (String)paramMap.get("filter_querytype");
        List allOrgIds;
        if ("orgview".equals(queryType)) {
            DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
            String companyViewNum = companyView.getString("number");
            // Every org under the view number becomes the "orgids" filter item; verifyQuery
            // rejects a view whose org list is empty.
            allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            param.getFilter().addFilterItem("orgids", allOrgIds);
        }

        // Read from the live model rather than the parameter map, so a dimension changed after the
        // first query still drives the columns.
        String statDimension = (String)this.getModel().getValue("filter_statdim");
        param.getFilter().addFilterItem("filter_statdim", statDimension);
        this.initQueryColumn(statDimension);
        super.beforeQuery(param);
    }

    /**
     * Only "company" and "openorg" rebuild the columns, and any other value leaves them unchanged;
     * statDimension must be non-null because a switch on a null String throws
     * NullPointerException.
     */
    private void initQueryColumn(String statDimension) {
        switch(statDimension) {
        case "company":
            String[] fields = getCompanyFields();
            this.rebuildColumn(fields);
            break;
        case "openorg":
            fields = getOpenOrgFields();
            this.rebuildColumn(fields);
            break;
        default:
        }

    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch(name) {
        // Leaving the custom range clears both bounds, so stale custom dates stay out of the query
        // parameters.
        case "filter_dateranges":
            // Only the first entry of the change set is inspected.
            if (!"custom".equals(e.getChangeSet()[0].getNewValue())) {
                this.getModel().setValue("filter_dateranges_startdate", null);
                this.getModel().setValue("filter_dateranges_enddate", null);
            }
            break;
        case "filter_statdim":
            // The view is refreshed on a dimension change; the columns themselves are rebuilt
            // later in beforeQuery from the live model value.
            this.getView().refresh();
            break;
        default:
        }

    }

    /**
     * Checks run in order, and the first failure shows a tip and returns false; String.valueOf
     * turns a null dimension into "null", which fails the dimension check instead of throwing.
     */
    public boolean verifyQuery(ReportQueryParam param) {
        Map<String, Object> paramMap = this.getParamMap(param);
        String stat = String.valueOf(this.getModel().getValue("filter_statdim"));
        if (!"company".equals(stat) && !"openorg".equals(stat)) {
            this.getView().showTipNotification(ResManager.loadKDString("统计维度不支持", "AcctChangeFormListPlugin_16", SYSTEM_TYPE, new Object[0]));
            return false;
        } else {
            String queryType = (String)paramMap.get("filter_querytype");
            String dateRange;
            // The "org" query type needs filter_company_id in the parameter map.
            if ("org".equals(queryType)) {
                if (paramMap.get("filter_company_id") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", SYSTEM_TYPE, new Object[0]));
                    return false;
                }

            } else if ("orgview".equals(queryType)) {
                DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
                if (EmptyUtil.isEmpty(companyView)) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空", "AcctChangeFormListPlugin_13", SYSTEM_TYPE, new Object[0]));
                    return false;
                }

                String companyViewNum = companyView.getString("number");
                // The item named companyviewnum carries the view's primary key value.
                param.getFilter().addFilterItem("companyviewnum", companyView.getPkValue());
                // A view whose org tree has no root node is reported as a configuration error.
                String orgRootId = getOrgRootId(companyViewNum);
                if (EmptyUtil.isEmpty(orgRootId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图[%s]配置异常，请检查", "AcctChangeFormListPlugin_14", SYSTEM_TYPE, new Object[]{companyViewNum}));
                    return false;
                }

                String appId = this.getView().getFormShowParameter().getAppId();
                String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
                long currUserId = RequestContext.get().getCurrUserId();
                // Permission is checked against the view's root org, and Long.parseLong requires
                // the root id to be numeric text.
                TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
                List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                if (EmptyUtil.isEmpty(allOrgIds)) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图对应的组织为空", "AcctChangeFormListPlugin_15", SYSTEM_TYPE, new Object[0]));
                    return false;
                }
            }

            // The date check applies to every query type, but only when the range is the custom
            // value.
            dateRange = (String)paramMap.get("filter_dateranges");
            if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
                if (!EmptyUtil.isEmpty(paramMap.get("filter_dateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("filter_dateranges_enddate"))) {
                    // after() is strict, so equal start and end dates pass: start on the 10th and
                    // end on the 9th is rejected, while the 10th to the 10th is accepted.
                    if (((Date)paramMap.get("filter_dateranges_startdate")).after((Date)paramMap.get("filter_dateranges_enddate"))) {
                        this.getView().showTipNotification(ResManager.loadKDString("开始日期不能大于结束日期", "AcctUsageFormListPlugin_9", SYSTEM_TYPE, new Object[0]));
                        return false;
                    }
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("自定义日期范围不能为空", "AcctUsageFormListPlugin_8", SYSTEM_TYPE, new Object[0]));
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Passes the column titles and the report list control to the helper, which rebuilds the
     * columns.
     */
    private void rebuildColumn(String[] fields) {
        ReportList listTable = this.getView().getControl("reportlistap");
        AcctDataListHelper.rebuildColumn(fields, listTable);
    }

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {


		int rowIndex = evt.getRowIndex();
		ReportList reportList = (ReportList) evt.getSource();
		IReportListModel reportModel = reportList.getReportModel();

		DynamicObject rowData = reportModel.getRowData(rowIndex);

		// The row's changetype picks the bill form: "open" opens am_accopenbill, "close" opens
		// am_acctclosebill and "change" opens am_changeapply; any other type does nothing.
		String sourceBillId = rowData.getString("sourcebillid");
		String changeType = rowData.getString("changetype");
		if("open".equals(changeType)) {
			showForm("am_accopenbill", sourceBillId);
		}else if("close".equals(changeType)) {
			showForm("am_acctclosebill", sourceBillId);
		}else if("change".equals(changeType)) {
			showForm("am_changeapply", sourceBillId);
		}

	}

	/**
	 * 弹出表单页面
	 * @param formId
	 * @param sourceBillId
	 */
	private void showForm(String formId, String sourceBillId) {
		// An empty id or the id "0" counts as missing, so the user sees a tip instead of an empty
		// bill.
		if (StringUtils.isNotEmpty(sourceBillId) && !"0".equals(sourceBillId)) {
			IFormView view = getView();
			BaseShowParameter parameter = new BaseShowParameter();
			parameter.setPkId(sourceBillId);// 目标行的pkid
			// Copies the report's own parent form id into the opened bill's parameters.
			parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
			// 设置当前单据状态为查看状态
			parameter.setStatus(OperationStatus.VIEW);
			// 设置打开样式为主页新页签
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.setFormId(formId);
			getView().showForm(parameter);
		} else {
			getView().showTipNotification(new AmBizResource().getTipDatalose());
		}
	}

	/**
	 * Looks up the org tree of the given view and returns the root node id, or null when the tree
	 * has no root, which verifyQuery treats as a configuration error.
	 */
	private static String getOrgRootId(String orgViewNumber) {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        return rootNode != null ? rootNode.getId() : null;
    }


    /**
     * Converts the query parameter into a map through the helper on every call and stores the
     * result in the paramMap field.
     */
    private Map<String, Object> getParamMap(ReportQueryParam param) {
        this.paramMap = AcctDataListHelper.transQueryParam(param);
        return this.paramMap;
    }
}
