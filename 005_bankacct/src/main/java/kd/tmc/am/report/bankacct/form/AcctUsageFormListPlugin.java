/*
 * Backs a report form that lists bank account usage, grouped by either the applying company or the
 * opening company. In initDefaultQueryParam, the company and opening-org pickers are limited to
 * orgs the current user is authorized for. Filters passed in through the show parameter's custom
 * params are then restored and a search is started. verifyQuery rejects an incomplete filter with
 * a tip message. beforeQuery merges common filters, adds org ids and the chosen dimension, and
 * rebuilds column captions. setTreeReportList expands the tree on the dimension column.
 * beforeBindData fills the default report currency and rate table from cash management init data.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.BasedataEdit;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AcctUsageFormListPlugin extends AbstractReportFormPlugin {

    /**
     * Holds the latest translated query parameters; every getParamMap call overwrites it.
     */
    private Map<String, Object> paramMap = null;
    private static final String SYSTEM_TYPE = "tmc-am-report";

    /**
     * Shared column caption template whose first two slots stay null; the per-dimension getters
     * clone it and fill those slots, so the static array itself is never changed.
     */
    private static String[] fields = new String[]{
        null,
        null,
        ResManager.loadKDString("开户行","AcctChangeFormListPlugin_8",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("账户名称","AcctChangeFormListPlugin_7",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("账号","AcctChangeFormListPlugin_6",SYSTEM_TYPE,new Object[0]), 
        ResManager.loadKDString("币别","AcctUsageFormListPlugin_1",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("流向","AcctUsageFormListPlugin_2",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("明细","AcctUsageFormListPlugin_3",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("笔数","AcctUsageFormListPlugin_4",SYSTEM_TYPE,new Object[0]),
        ResManager.loadKDString("报告币币别","AcctUsageFormListPlugin_5",SYSTEM_TYPE,new Object[0])
    };

    /**
     * Puts the applying-company caption first and the opening-company caption second, matching the
     * company dimension.
     */
    private static String[] getCompanyFields(){
        String[] fields = AcctUsageFormListPlugin.fields.clone();
        fields[0] = ResManager.loadKDString("申请公司","AcctChangeFormListPlugin_1", SYSTEM_TYPE, new Object[0]);
        fields[1] = ResManager.loadKDString("开户公司","AcctChangeFormListPlugin_2", SYSTEM_TYPE, new Object[0]);
        return fields;
    }

    /**
     * Same captions as getCompanyFields in the reverse order, so the opening company leads when
     * grouping by openorg.
     */
    private static String[] getOpenOrgFields(){
        String[] fields = AcctUsageFormListPlugin.fields.clone();
        fields[0] = ResManager.loadKDString("开户公司","AcctChangeFormListPlugin_2", SYSTEM_TYPE, new Object[0]);
        fields[1] = ResManager.loadKDString("申请公司","AcctChangeFormListPlugin_1", SYSTEM_TYPE, new Object[0]);
        return fields;
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);

        event.setTreeReportList(true);

        Map<String, Object> paramMap = this.getParamMap(this.getQueryParam());
        String statDimension = (String)paramMap.get("filter_statdim");
        // Any value other than company or openorg, including null, falls back to expanding on the
        // company column.
        if (!Arrays.asList("company", "openorg").contains(statDimension)) {
            event.setTreeExpandColId("company");
        } else {
            event.setTreeExpandColId(statDimension);
        }

    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);

        RequestContext context = RequestContext.get();

        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        // Limits the company picker to orgs authorized for the current user in this app and
        // entity, so the filter cannot offer other orgs.
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));

        BasedataEdit openOrg = this.getControl("filter_openorg");
        // The opening-org picker gets its own authorized list, built by a different helper from
        // the company list.
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        openOrg.setQFilter(new QFilter("id", "in", orgIdList));

        //初始化上次查询内容
        initQueryParam();
    }
    /**
     * Rebuilds the filter panel from base64-serialized "filter" and "commFilters" custom params
     * and then runs a search; when no "filter" param is present it returns before touching the
     * model or searching.
     */
    private void initQueryParam(){
        ReportShowParameter formShowParameter = (ReportShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        FilterInfo filter = null;
        // Starts as an empty map so the later loop does nothing when no common filters were
        // passed.
        Map<String,QFilter> commFilters = new HashMap<>(1);

        if(!EmptyUtil.isEmpty(customParams.get("filter"))){
            filter = (FilterInfo)SerializationUtils.deSerializeFromBase64((String)customParams.get("filter"));
        }

        if(!EmptyUtil.isEmpty(customParams.get("commFilters"))){
            commFilters = (Map<String,QFilter>)SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }

        if(null == filter){
            return;
        }

        List<FilterItemInfo> filterItems = filter.getFilterItems();
        for(FilterItemInfo filterItem :filterItems){
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            // For opendateranges, the opendefinedate control is shown only when the restored value
            // is "custom".
            if("opendateranges".equals(propName) || "closedateranges".equals(propName)){
                if(null != value){
                    String controlName = "opendateranges".equals(propName) ? "opendefinedate":"";
                    this.getView().setVisible("custom".equals(value.toString()), new String[]{controlName});
                }
            }
            // An item is copied into the model only when the form has a control of that name or
            // the name ends with a start or end date suffix.
            boolean isDate = getView().getControl(propName) != null || propName.endsWith("_enddate") || propName.endsWith("_startdate");
            if(isDate){
                // The model expects primary keys for multi-value fields, so a collection of two
                // objects with keys 10 and 20 is set as the array [10, 20].
                if(value instanceof DynamicObjectCollection){
                    DynamicObjectCollection objs = (DynamicObjectCollection) value;
                    List<Object> ids = new ArrayList();
                    objs.forEach(v->ids.add(v.getPkValue()));
                    this.getModel().setValue(propName, ids.toArray(new Object[0]));
                }else{
                    this.getModel().setValue(propName, value);
                }
            }
        }

        for(Map.Entry<String,QFilter> commFilter :  commFilters.entrySet()){
            String propName = commFilter.getKey();
            QFilter qfilter = commFilter.getValue();
            // Only common filters whose key names a control on this form are restored, using the
            // QFilter's compared value.
            if(getControl(propName) != null){
                this.getModel().setValue(propName, qfilter.getValue());
            }
        }

        ReportFilter rptFilter = this.getControl("reportfilterap");
        // Searching here runs the report right away with the restored values instead of waiting
        // for the user.
        rptFilter.search();
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        // Also refreshes the paramMap field as a side effect.
        Map<String, Object> paramMap = this.getParamMap(param);

        ReportShowParameter formShowParameter = (ReportShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        if(!EmptyUtil.isEmpty(customParams.get("commFilters"))){
            commFilters = (Map<String,QFilter>)SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }

        if(null != commFilters){
            // Passed common filters replace the query's common filter map, so the same
            // restrictions apply to every query from this form.
            param.getFilter().setCommFilter(commFilters);
        }

        String queryType = (String)paramMap.get("filter_querytype");
        // For an org view query the report receives every org id in the view under "orgids".
        if ("orgview".equals(queryType)) {
            DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
            String companyViewNum = companyView.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            param.getFilter().addFilterItem("orgids", allOrgIds);
        }

        /**
         * 按申请公司统计
         * 按开户公司统计
         */
        String statDimension = (String) this.getModel().getValue("filter_statdim");
        param.getFilter().addFilterItem("filter_statdim", statDimension);
        // Columns are relabelled before the base class runs the query, so captions match the
        // chosen grouping.
        this.initQueryColumn(statDimension);
        super.beforeQuery(param);
    }

    /**
     * Any dimension other than company or openorg leaves the current column captions unchanged.
     */
    private void initQueryColumn(String statDimension){
        switch (statDimension) {
            case "company":
                rebuildColumn(getCompanyFields());
                break;
            case  "openorg":
                rebuildColumn(getOpenOrgFields());
                break;
            default:
                break;
        }
    }

    public boolean verifyQuery(ReportQueryParam param) {
        Map<String, Object> paramMap = this.getParamMap(param);

        /**
         * 按申请公司统计
         * 按开户公司统计
         */
        String stat = String.valueOf(getModel().getValue("filter_statdim"));
        // String.valueOf turns a null value into "null", so an empty dimension is rejected here
        // too.
        if(!"company".equals(stat) && !"openorg".equals(stat)) {
            getView().showTipNotification(ResManager.loadKDString("统计维度不支持", "AcctChangeFormListPlugin_16", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        String queryType = (String)paramMap.get("filter_querytype");
        // In org mode a company must be chosen.
        if ("org".equals(queryType)) {
            if (paramMap.get("filter_company_id") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0]));
                return false;
            }
        } else if ("orgview".equals(queryType)) {
            DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
            if (EmptyUtil.isEmpty(companyView)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空", "AcctChangeFormListPlugin_13", "tmc-am-report", new Object[0]));
                return false;
            }

            String companyViewNum = companyView.getString("number");
            // The view's primary key is added to the filter before the root and permission checks
            // run.
            param.getFilter().addFilterItem("companyviewnum", companyView.getPkValue());
            // A view with no tree root yields null, which is reported as a configuration problem.
            String orgRootId = this.getOrgRootId(companyViewNum);
            if (EmptyUtil.isEmpty(orgRootId)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图[%s]配置异常，请检查", "AcctChangeFormListPlugin_14", "tmc-am-report", new Object[]{companyViewNum}));
                return false;
            }

            String appId = this.getView().getFormShowParameter().getAppId();
            String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            long currUserId = RequestContext.get().getCurrUserId();
            // Parses the root id string as a long and checks the user's function permission on
            // that root org.
            TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            if (EmptyUtil.isEmpty(allOrgIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图对应的组织为空", "AcctChangeFormListPlugin_15", "tmc-am-report", new Object[0]));
                return false;
            }
        }

        DynamicObject rateTable = (DynamicObject)paramMap.get("filter_rate_table");
        if (EmptyUtil.isEmpty(rateTable)) {
            // These two tips stay for 3000 ms and load their text from the fi-cas-report resource
            // group.
            this.getView().showTipNotification(ResManager.loadKDString("汇率表条件不能为空", "AcctUsageFormListPlugin_6", "fi-cas-report", new Object[0]), 3000);
            return false;
        }

        DynamicObject reportCurrency = (DynamicObject)paramMap.get("filter_report_currency");
        if(EmptyUtil.isEmpty(reportCurrency)) {
            this.getView().showTipNotification(ResManager.loadKDString("报告币条件不能为空", "AcctUsageFormListPlugin_7", "fi-cas-report", new Object[0]), 3000);
            return false;
        }

        String dateRange = (String)paramMap.get("filter_dateranges");
        // A custom range needs both dates, and equal dates pass; for example, start on the 10th
        // and end on the 9th is rejected.
        if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
            if (!EmptyUtil.isEmpty(paramMap.get("filter_dateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("filter_dateranges_enddate"))) {
                if(((Date)paramMap.get("filter_dateranges_startdate")).after((Date)paramMap.get("filter_dateranges_enddate"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("开始日期不能大于结束日期", "AcctUsageFormListPlugin_9", "tmc-am-report", new Object[0]));
                    return false;
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("自定义日期范围不能为空", "AcctUsageFormListPlugin_8", "tmc-am-report", new Object[0]));
                return false;
            }
        }

        return true;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Each row of the multi-value company field wraps the selected org in fbasedataid, whose
        // primary key is collected.
        MulBasedataDynamicObjectCollection companyList = (MulBasedataDynamicObjectCollection) getModel().getValue("filter_company");

        List<Object> orgList = companyList.stream().map(d -> d.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        if(!orgList.isEmpty()){
            // Reads cash management init rows for the selected orgs; only the first returned row
            // supplies the default report currency and rate table, and when no row matches the
            // fields keep their values.
            DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit",
                    "cas_cashmgtinit",
                    "exratetable,standardcurrency",
                    new QFilter[]{new QFilter("org", "in", orgList)},
                    null);
            if(coll != null && !coll.isEmpty()){
                getModel().setValue("filter_report_currency",coll.get(0).getLong("standardcurrency"));
                getModel().setValue("filter_rate_table",coll.get(0).getLong("exratetable"));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        switch (name){
            case "filter_dateranges" :
                // Leaving the custom range clears both dates so stale bounds are not sent with a
                // preset range.
                if (!"custom".equals(e.getChangeSet()[0].getNewValue())) {
                    this.getModel().setValue("filter_dateranges_startdate", null);
                    this.getModel().setValue("filter_dateranges_enddate", null);
                }
                break;
            case "filter_statdim":
                // Changing the dimension refreshes the view so the form reflects the new grouping.
                getView().refresh();
                break;
            default:
                break;
        }
    }

    private void rebuildColumn(String[] fields) {
        ReportList listTable = this.getView().getControl("reportlistap");
        // Relabels the list columns with the given captions in their order.
        AcctDataListHelper.rebuildColumn(fields, listTable);
    }

    /**
     * Returns the root org id of the named org view tree, or null when the view has no root node.
     */
    private static String getOrgRootId(String orgViewNumber) {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        return rootNode != null ? rootNode.getId() : null;
    }

    private Map<String, Object> getParamMap(ReportQueryParam param) {
        // Converts the query's filter into a name-to-value map and caches it in the field.
        this.paramMap = AcctDataListHelper.transQueryParam(param);
        return this.paramMap;
    }
}
