/*
 * Supports the restricted-funds bank account report form. It shows the report as a tree expanded
 * on the organization name column and limits the bank account lookup to accounts of the
 * organizations implied by the query type. In "org" mode these are the selected companies, or
 * every authorized bank organization when none is selected. In "orgview" mode they are all
 * organizations under the chosen view; otherwise the list is empty. Required filters can be
 * checked through verifyQuery, which converts the query parameters with a helper and tests each
 * field in turn.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 现金-银行账户-银行账户受限资金报表
 * 
 */
public class RestrictedFundsFormListPlugin extends AbstractReportFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }


    @Override
    public void initialize() {
        super.initialize();
        addListener();
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        // Makes the rows nest as a tree; "orgname" must be a column of the report for expansion to
        // work.
        super.setTreeReportList(event);
        event.setTreeReportList(true);
        event.setTreeExpandColId("orgname");
    }

    public void addListener(){
        BasedataEdit bankNum = this.getControl("filter_mulbankacct");
        // Recomputed each time the lookup opens, so it follows the query type and organizations
        // chosen at that moment.
        bankNum.addBeforeF7SelectListener(evt -> {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            String queryType = this.getModel().getValue("filter_querytype").toString();
            List<Long> orgIdList = new ArrayList<>();
            orgIdList = this.getAllOrgId();
            List<Long> acctList = AccountBankHelper.getAcctBankByOrg(orgIdList);
            if(acctList!=null && acctList.size()>0){
                QFilter qFilter = new QFilter("id", "in", acctList);
                showParameter.getListFilterParameter().setFilter(qFilter);
            }else{
                // With no accounts found, an "id = null" filter replaces the account list rather
                // than leaving the lookup unfiltered.
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "=", null));
            }
        });

    }

    /**
     * Combines the organization's account filter with a filter that excludes virtual accounts,
     * which gives a two-element array.
     */
    protected QFilter[] getAcctFilter(List<Long> orgPks) {
        QFilter[] accountFilter = {AccountBankHelper.getAccountBankFilterByOrg(orgPks)};
        ArrayList<QFilter> qFilterArrayList = new ArrayList<>(2);
        Collections.addAll(qFilterArrayList, accountFilter);
        qFilterArrayList.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
        accountFilter = qFilterArrayList.toArray(new QFilter[qFilterArrayList.size()]);
        return accountFilter;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam){
        super.beforeQuery(queryParam);
    }

    private List<Long> getAllOrgId(){
        String queryType = this.getModel().getValue("filter_querytype").toString();
        List<Long> orgIdList = new ArrayList<>();
        // Query type is compared ignoring case; any value other than "org" or "orgview" falls
        // through to an empty list.
        if(!queryType.isEmpty() && queryType.equalsIgnoreCase("org")){
            DynamicObjectCollection orgColl = (DynamicObjectCollection)this.getModel().getValue("filter_company");
            if(orgColl.size()>0){
                for(DynamicObject data : orgColl){
                    DynamicObject obj = data.getDynamicObject("fbasedataid");
                    if(!EmptyUtil.isEmpty(obj)){
                        // Each selected entry's primary key is converted through its string form
                        // to Long; entries without "fbasedataid" data are skipped.
                        orgIdList.add(Long.valueOf(Long.parseLong(obj.getPkValue().toString())));
                    }
                }
            }else{
                // No company selected in "org" mode widens the scope to all authorized bank
                // organizations, so the lookup is not empty by default.
                String appId = this.getView().getFormShowParameter().getAppId();
                orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                        appId,this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            }
        }else if(!queryType.isEmpty() && queryType.equalsIgnoreCase("orgview") && this.getModel().getValue("filter_compview") != null){
            // Reached only when a company view is chosen; every organization under that view's
            // number is included.
            DynamicObject companyView = (DynamicObject)this.getModel().getValue("filter_compview");
            String companyViewNum = companyView.getString("number");
            orgIdList = OrgUnitServiceHelper.getAllOrg(companyViewNum);
        }
        return orgIdList;
    }

    /**
     * 校验必录项
     */
    public boolean verifyQuery(ReportQueryParam param){
        // A null parameter passes. Otherwise a failed check shows a tip and returns false.
        if (param != null) {
            boolean isChecked = checkMustInput(param);
            if (!isChecked) {
                getView().showTipNotification(ResManager.loadKDString("请填写必录。", "RestrictedFundsFormListPlugin_14", "tmc-am-report", new Object[0]));
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    private boolean checkMustInput(ReportQueryParam param) {
        // The parameters are flattened into a map keyed by filter field name, and the checks below
        // read from it.
        Map<String, Object> paramMap = AcctDataListHelper.transQueryParam(param);
        // 受限日期
        Date restrictedDate = (Date) paramMap.get("filter_date");
        // Date, report currency, exchange-rate table and statistical units are always required,
        // and the first missing one fails the check.
        if (restrictedDate == null) {
            return Boolean.FALSE;
        }

        // 报告币种
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy == null) {
            return Boolean.FALSE;
        }

        // 汇率表
        DynamicObject exrateTable = (DynamicObject) paramMap.get("filter_exratetable");
        if (exrateTable == null) {
            return Boolean.FALSE;
        }
        // 计量单位
        Object statisticalUnits = paramMap.get("filter_statisticalunits");
        if (statisticalUnits == null) {
            return Boolean.FALSE;
        }

        // 组织名称查询类型
        Object queryType = paramMap.get("filter_querytype");
        // The company view is required only when the query type is "orgview", ignoring case; the
        // "org" mode needs no company here.
        if (queryType != null && queryType.toString().equalsIgnoreCase("orgview")) {
            DynamicObject compview = (DynamicObject) paramMap.get("filter_compview");
            if (compview == null) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }


}
