/*
 * Drives the account change statistics report form: it limits the company pickers to authorized
 * organizations, checks the filters, and rebuilds the report columns for the chosen statistics
 * dimension. initDefaultQueryParam sets the pickers' ranges. propertyChanged clears custom dates
 * or refreshes the view as filters change. verifyQuery rejects unsupported dimensions, missing
 * organizations or views, and bad custom dates. beforeQuery adds common filters, view organization
 * ids and the dimension to the query, then calls initQueryColumn to rebuild the columns. Every
 * getParamMap call reconverts the query parameters and overwrites the shared paramMap field.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.BasedataEdit;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 账户变更统计表 - 动态报表
 */
public class AcctChangeSumFormListPlugin extends AbstractReportFormPlugin{
    /**
     * Each getParamMap call overwrites this field; methods work on the map that call returns, so
     * the field only holds the most recently converted parameters.
     */
    private Map<String, Object> paramMap = null;
    private static final String SYSTEM_TYPE = "tmc-am-report";
    /**
     * Keys are filter_stat values; initQueryColumn inserts the matching header at position 1, and
     * a value outside these three keys yields a null header.
     */
    private static final Map<String, String> INIT_STAT_DIM = new HashMap<>(5);
    static {
        INIT_STAT_DIM.put("acctprop", ResManager.loadKDString("账户用途", "AcctSumFormListPlugin_0", SYSTEM_TYPE, new Object[0]));
        INIT_STAT_DIM.put("acctstyle", ResManager.loadKDString("账户类型", "AcctSumFormListPlugin_1", SYSTEM_TYPE, new Object[0]));
        INIT_STAT_DIM.put("accttype", ResManager.loadKDString("账户性质", "AcctSumFormListPlugin_2", SYSTEM_TYPE, new Object[0]));
    }
    /**
     * Slot 0 is the dimension column header, left null here and set in a copy by getCompanyFields
     * or getOpenOrgFields; the other six are the count columns in display order.
     */
    private final static String[] FIELDS = {
            null,
            ResManager.loadKDString("期初账户数", "AcctChangeSumFormListPlugin_1", "tmc-am-report", new Object[0]),
            ResManager.loadKDString("本期开户数", "AcctChangeSumFormListPlugin_2", "tmc-am-report", new Object[0]),
            ResManager.loadKDString("本期销户数", "AcctChangeSumFormListPlugin_3", "tmc-am-report", new Object[0]),
            ResManager.loadKDString("本期变更数", "AcctChangeSumFormListPlugin_4", "tmc-am-report", new Object[0]),
            ResManager.loadKDString("本期冻结数", "AcctChangeSumFormListPlugin_5", "tmc-am-report", new Object[0]),
            ResManager.loadKDString("期末账户数", "AcctChangeSumFormListPlugin_6", "tmc-am-report", new Object[0])
    };

    /**
     * Sets slot 0 of a copy of the shared static FIELDS array and returns the copy.
     */
    private static String[] getCompanyFields() {
        String[] fields = FIELDS.clone();
        fields[0] = ResManager.loadKDString("申请公司", "AcctChangeFormListPlugin_1", SYSTEM_TYPE, new Object[0]);
        return fields;
    }

    /**
     * Only the slot 0 header differs from getCompanyFields, so both dimensions share the same six
     * count columns.
     */
    private static String[] getOpenOrgFields() {
        String[] fields = FIELDS.clone();
        fields[0] = ResManager.loadKDString("开户公司", "AcctChangeFormListPlugin_2", SYSTEM_TYPE, new Object[0]);
        return fields;
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        // The dimension comes from the converted query parameters; the tree flag is set whatever
        // the dimension is.
        super.setTreeReportList(event);
        Map<String, Object> paramMap = getParamMap(getQueryParam());
        String statDimension = (String)paramMap.get("filter_statdim");
        event.setTreeReportList(true);
        // Only company and openorg expand on their own column id; any other value, null included,
        // expands on the number column.
        if (Arrays.asList("company", "openorg").contains(statDimension)) {
            event.setTreeExpandColId(statDimension);
        } else {
            event.setTreeExpandColId("number");
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam){
        super.initDefaultQueryParam(queryParam);
        // 设置申请公司、开户公司的可选范围
        RequestContext context = RequestContext.get();
        // The company picker offers only the ids from getAuthorizedBankOrgId for the current user,
        // app and this report entity.
        BasedataEdit company = getControl("filter_company");
        String appId = getView().getFormShowParameter().getAppId();
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, getModel().getDataEntityType().getName(),"47150e89000000ac");
        company.setQFilter(new QFilter("id","in", comIdList));

        // The open-company picker is limited the same way, with legal-organization ids and the
        // same permission item id.
        BasedataEdit openOrg = getControl("filter_openorg");
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        openOrg.setQFilter(new QFilter("id","in", orgIdList));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch(name) {
            case "filter_dateranges":
                // Only the first change row is read; choosing any preset range clears both custom
                // dates so they do not carry into that range.
                if (!"custom".equals(e.getChangeSet()[0].getNewValue())) {
                    getModel().setValue("filter_dateranges_startdate",null);
                    getModel().setValue("filter_dateranges_enddate",null);
                }
                break;
            // 统计维度修改时刷新页面
            case "filter_statdim":
                // The view refresh redraws the form for the new dimension.
                getView().refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param){
        Map<String, Object> paramMap = getParamMap(param);
        ReportShowParameter formShowParameter = (ReportShowParameter)getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        // commFilters arrives as a Base64-serialized map of QFilters in the show parameter's
        // custom params; when it is absent or empty, the common filters are left unchanged.
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map<String, QFilter>) SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }
        if (null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }
        String queryType = (String)paramMap.get("filter_querytype");
        // 资金管理组织视图查询时
        if ("orgview".equals(queryType)) {
            // In orgview mode, the ids of every organization under the view, subordinates
            // included, go into the orgids filter item.
            DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
            String companyViewNum = companyView.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            param.getFilter().addFilterItem("orgids", allOrgIds);
        }
        // 统计维度加入过滤条件
        String statDimension = (String)getModel().getValue("filter_statdim");
        // The dimension is read from the model, not from paramMap, so a changed
        // dimension still reaches the query filter.
        param.getFilter().addFilterItem("filter_statdim", statDimension);
        // Columns are rebuilt before the base class handles the query, after all filter items have
        // been added.
        initQueryColumn(statDimension, param);
        super.beforeQuery(param);
    }

    public boolean verifyQuery(ReportQueryParam param){
        Map<String, Object> paramMap = getParamMap(param);
        // String.valueOf turns a null dimension into the text "null", which falls to the
        // unsupported-dimension branch.
        String stat = String.valueOf(getModel().getValue("filter_statdim"));
        if ("company".equals(stat) || "openorg".equals(stat)) {
            // Query types other than org and orgview skip these organization checks.
            String queryType = (String)paramMap.get("filter_querytype");
            // 如果是申请组织，申请组织不能为空
            if ("org".equals(queryType)) {
                if (paramMap.get("filter_company_id") == null) {
                    getView().showTipNotification(ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0]));
                    return false;
                }
            }
            // 如果是资金管理组织，资金管理组织不能为空，并且设置批量查询范围
            else if ("orgview".equals(queryType)) {
                DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
                if (!EmptyUtil.isEmpty(companyView)) {
                    String companyViewNum = companyView.getString("number");
                    // The view's primary key is added to the filter before the root and permission
                    // checks, so it stays set even when a later check returns false.
                    param.getFilter().addFilterItem("companyviewnum", companyView.getPkValue());
                    // 查询根节点组织
                    String orgRootId = getOrgRootId(companyViewNum);
                    if (EmptyUtil.isEmpty(orgRootId)) {
                        getView().showTipNotification(ResManager.loadKDString("资金管理组织视图[%s]配置异常，请检查", "AcctChangeFormListPlugin_14",
                                "tmc-am-report", new Object[]{companyViewNum}));
                        return false;
                    }
                    // 校验用户是否具有所查资金管理组织的组织职能权限
                    String appId = getView().getFormShowParameter().getAppId();
                    String entityName = getModel().getDataEntity().getDynamicObjectType().getName();
                    long currUserId = RequestContext.get().getCurrUserId();
                    // Permission is checked against the view's root organization, whose id is
                    // parsed from the tree node's string id.
                    TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
                    // 获取资金管理组织视图下所有组织的包含下级的id
                    List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                    // 查询组织视图下的组织是否为空
                    if (EmptyUtil.isEmpty(allOrgIds)) {
                        getView().showTipNotification(ResManager.loadKDString("资金管理组织视图对应的组织为空", "AcctChangeFormListPlugin_15",
                                "tmc-am-report", new Object[0]));
                        return false;
                    }
                } else {
                    getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空", "AcctChangeFormListPlugin_13",
                            "tmc-am-report", new Object[0]));
                    return false;
                }
            }
        } else {
            getView().showTipNotification(ResManager.loadKDString("统计维度不支持",
                    "AcctChangeFormListPlugin_16", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        // 时间范围-自定义-时间
        String dateRange = (String)paramMap.get("filter_dateranges");
        // Only a custom range needs dates. Because after is strict, equal dates pass: a start and
        // end on the same day gives false, so the query runs.
        if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
            if (EmptyUtil.isEmpty(paramMap.get("filter_dateranges_startdate")) ||
                    EmptyUtil.isEmpty(paramMap.get("filter_dateranges_enddate"))) {
                getView().showTipNotification(ResManager.loadKDString("自定义日期范围不能为空", "AcctUsageFormListPlugin_8",
                        "tmc-am-report", new Object[0]));
                return false;
            }
            if (((Date)paramMap.get("filter_dateranges_startdate")).after(((Date)paramMap.get("filter_dateranges_enddate")))) {
                getView().showTipNotification(ResManager.loadKDString("开始日期不能大于结束日期", "AcctUsageFormListPlugin_9",
                        "tmc-am-report", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * 根据选择的统计维度放出相应动态报表列，重新初始化页面
     * @param statDimension 统计维度
     * @param param 查询条件
     */
    private void initQueryColumn(String statDimension, ReportQueryParam param) {
        Map<String, Object> paramMap = getParamMap(param);
        // filter_stat is separate from the statistics dimension and chooses an extra grouping
        // column.
        String stat = (String)paramMap.get("filter_stat");
        String[] fields;
        switch (statDimension) {
            case "company":
                fields = getCompanyFields();
                break;
            case "openorg":
                fields = getOpenOrgFields();
                break;
            default:
                // Any other dimension produces no columns.
                fields = new String[0];
                break;
        }

        if (EmptyUtil.isNoEmpty(stat)) {
            List<String> fieldList = new ArrayList<>(Arrays.asList(fields));
            // Example: company with stat acctprop gives the company header, then the account-use
            // header, then the six count headers, eight columns in all.
            fieldList.add(1, INIT_STAT_DIM.get(stat));
            fields = fieldList.toArray(new String[0]);
        }
        rebuildColumn(fields);
    }

    private void rebuildColumn(String[] fields) {
        // The headers are applied to the report list control reportlistap through the shared
        // helper.
        ReportList listTable = getView().getControl("reportlistap");
        AcctDataListHelper.rebuildColumn(fields, listTable);
    }

    private static String getOrgRootId(String orgViewNumber) {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        // Returns null when the view has no tree root; verifyQuery reports this as a configuration
        // error.
        return rootNode != null ? rootNode.getId() : null;
    }

    private Map<String, Object> getParamMap(ReportQueryParam param) {
        // Parameters are reconverted on every call, so later changes to the query reach each
        // caller.
        this.paramMap = AcctDataListHelper.transQueryParam(param);
        return this.paramMap;
    }
}
