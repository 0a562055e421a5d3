/*
 * Backs the bank account report's filter panel. When the form is created, it hides the custom open
 * and close date panels. Before binding, it defaults the company filter to an organization the
 * current user is authorized for. The two organization lookups are limited to authorized IDs each
 * time they open. Range selectors show or clear their custom dates when changed. Before a query
 * runs, the selected companies are turned into a list of primary keys on the query filter.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcAcctFormListPlugin extends AbstractReportFormPlugin {

    /**
     * The panels stay hidden until propertyChanged sees the value "custom" in the matching range
     * selector.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认隐藏自定义开户、销户日期
        getView().setVisible(false, "opendefinedate", "closedefinedate");
    }

    @Override
    public void initialize() {
        super.initialize();
        // Listeners are attached once, at initialization, so that every later lookup on the two
        // organization fields passes through them.
        addListener();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        defaultOrg();
    }

    /**
     * Collects the primary key of each selected company into "filter_company_id". It then nulls
     * the original "filter_company" item, so the query sees plain IDs rather than the
     * multi-basedata collection. It always returns true, so the query is never blocked here.
     */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        MulBasedataDynamicObjectCollection companys = (MulBasedataDynamicObjectCollection) getModel().getValue("filter_company");
        List<Object> orgList = companys.stream().map((d) -> {
            return d.getDynamicObject("fbasedataid").getPkValue();
        }).collect(Collectors.toList());
        // With no company selected, the filter is left untouched and neither item is changed.
        if(orgList.size() != 0){
            queryParam.getFilter().addFilterItem("filter_company_id",orgList);
            queryParam.getFilter().getFilterItem("filter_company").setValue(null);
        }
        return true;
    }

    /**
     * Picks the default company: the user's current organization if it is among the authorized
     * bank organizations, otherwise the first authorized one.
     */
    private void defaultOrg() {
        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();
        //管理组织
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        //组织为空
        getModel().setValue("filter_company",null);
        if (authOrgIds != null && authOrgIds.size() > 0) {
            // Only the fallback branch checks that the loaded organization is non-empty before
            // assigning it.
            if (authOrgIds.contains(org)) {
                DynamicObject orgData =BusinessDataServiceHelper.loadSingle(org,EntityMetadataCache.getDataEntityType("bos_org"));
                DynamicObjectCollection orgDataCollection = new DynamicObjectCollection();
                orgDataCollection.add(orgData);
                getModel().setValue("filter_company",orgDataCollection);
            } else {
                DynamicObject orgData =BusinessDataServiceHelper.loadSingle(authOrgIds.get(0),EntityMetadataCache.getDataEntityType("bos_org"));
                if (EmptyUtil.isNoEmpty(orgData)) {
                    DynamicObjectCollection orgDataCollection = new DynamicObjectCollection();
                    orgDataCollection.add(orgData);
                    getModel().setValue("filter_company",orgDataCollection);
                }
            }
        }
    }

    public void addListener() {
        //管理组织设置
        BasedataEdit filterCompany = this.getControl("filter_company");
        // The authorized list is fetched again on every lookup open, so the "range" custom
        // parameter reflects current permissions.
        filterCompany.addBeforeF7SelectListener((evt) -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            //组织权限
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range",authOrgIds);
        });
        //开户机构设置
        BasedataEdit filterOpenorg = this.getControl("filter_openorg");
        filterOpenorg.addBeforeF7SelectListener((evt) -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            // The open-organization lookup uses the account legal organization list instead of the
            // bank organization list used for the company field.
            List<Long>  authOrgIds = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range",authOrgIds);
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valSet = e.getChangeSet();
        // Only the first entry of the change set is read, so for multi-row changes the rest are
        // ignored.
        Object propValue = valSet[0].getNewValue();
        // A null or empty new value counts as not custom, so the panel is hidden and its dates are
        // cleared.
        boolean isCustom = EmptyUtil.isEmpty(propValue) ? false : "custom".equals(propValue.toString());
        switch (propName) {
            case "opendateranges":
                //开户起止时间
                getView().setVisible(isCustom, "opendefinedate");
                // Clearing the start and end dates stops stale custom values from reaching the
                // query once a predefined range is chosen.
                if(!isCustom){
                    getModel().setValue("opendateranges_startdate",null);
                    getModel().setValue("opendateranges_enddate",null);
                }
                break;
            case "closedateranges":
                //销户起止时间
                getView().setVisible(isCustom, "closedefinedate");
                if(!isCustom){
                    getModel().setValue("closedateranges_startdate",null);
                    getModel().setValue("closedateranges_enddate",null);
                }
                break;
            case "filter_statdim":
                //汇总维度
                ReportFilter rptFilter = getControl("reportfilterap");
                // Changing the summary dimension reruns the search immediately, but only if the
                // report filter control is found on the form.
                if (!EmptyUtil.isEmpty(rptFilter)) {
                    rptFilter.search();
                }
                break;
            default:
                break;
        }
    }
}
