/*
 * Drives the dormant bank account report form. It limits the company and opening-organization
 * filters to organizations the current user is authorized for, preselects one company, and refuses
 * to query without a company. It also turns hyperlink clicks into drill-downs. The framework calls
 * registerListener and initialize to attach the listeners, then beforeBindData to preselect,
 * initDefaultQueryParam to limit the filter controls, and beforeQuery to pass the chosen company
 * ids. The account-number link opens the bank account record, and the trade-count link opens the
 * bank journal list for that account within the configured date window. The "setting" and "qing"
 * operations open the settings dialog and a companion report.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.report.bankacct.helper.DormantSettingFilterHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 现金--银行账户管理--银行账户休眠报表
 *
 */
public class DormantFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * Used only by the trade-count drill-down, to log the journal filter it builds.
     */
    private static final Log logger = LogFactory.getLog(DormantFormListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The key "reportlistap" must match the report list on the form, or hyperLinkClick is
        // never reached.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void initialize(){
        super.initialize();
        // Attaches the F7 listeners here, so they are in place before any lookup on the filter
        // panel can open.
        addListener();
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        defaultOrg();
    }

    /**
     * Preselects one company: the current organization if it is among the authorized bank
     * organizations, otherwise the first authorized one. For example, with authorized ids [101,
     * 205], a current org of 205 selects 205 and a current org of 300 selects 101.
     */
    private void defaultOrg() {
        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        // Cleared first, so a user with no authorized organization is left with an empty company
        // filter, which beforeQuery then rejects.
        getModel().setValue("filter_company", null);
        if(authOrgIds!= null && authOrgIds.size()>0) {
            if (authOrgIds.contains(org)) {
                DynamicObject orgData = BusinessDataServiceHelper.loadSingle(org, EntityMetadataCache.getDataEntityType("bos_org"));
                DynamicObjectCollection orgDataCollection = new DynamicObjectCollection();
                orgDataCollection.add(orgData);
                getModel().setValue("filter_company", orgDataCollection);
            } else {
                // Fallback to the first authorized id; the filter is set only when that
                // organization actually loads.
                DynamicObject orgData = BusinessDataServiceHelper.loadSingle(authOrgIds.get(0), EntityMetadataCache.getDataEntityType("bos_org"));
                if (EmptyUtil.isNoEmpty(orgData)) {
                    DynamicObjectCollection orgDataCollection = new DynamicObjectCollection();
                    orgDataCollection.add(orgData);
                    getModel().setValue("filter_company", orgDataCollection);
                }
            }
        }
    }


    /**
     * Each time a lookup opens, the authorized list is fetched again and passed as the "range"
     * custom parameter. Company uses bank organization ids, and opening organization uses account
     * legal organization ids.
     */
    public void addListener(){

        BasedataEdit filterCompany = this.getControl("filter_company");
        filterCompany.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range", authOrgIds);
        });

        BasedataEdit filterOpenorg = this.getControl("filter_openorg");
        filterOpenorg.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range", authOrgIds);
        });
    }

    /**
     * 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // The account number is read from the clicked row whatever column was clicked. Both
        // drill-downs look up the bd_accountbanks record by that number and show a tip instead of
        // a form when nothing matches.
        int rowIndex = event.getRowIndex();
        ReportList reportList = (ReportList) event.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        BaseShowParameter showParameter = new BaseShowParameter();

        String bankacctnumber = rowData.getString("bankaccountnumber_list"); // 银行账号

        // Account-number column: opens the matched account record read-only in a new main tab.
        if ("bankaccountnumber_list".equals(event.getFieldName())) {
            DynamicObject acct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "",
                    new QFilter[]{new QFilter("bankaccountnumber", "=", bankacctnumber)});
            if (EmptyUtil.isNoEmpty(acct)) {
                Object pkValue = acct.getPkValue();
                showParameter.setPkId(pkValue);
                showParameter.setFormId("bd_accountbanks");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                getView().showForm(showParameter);
            } else {
                getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
            }
        }
        // Trade-count column: opens journal entries rather than the account itself.
        if ("tradecount_list".equals(event.getFieldName())) {
            DynamicObject acct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "",
                    new QFilter[]{new QFilter("bankaccountnumber", "=", bankacctnumber)});
            if (EmptyUtil.isNoEmpty(acct)) {
                // The date window comes from the saved dormant settings; both bounds are inclusive
                // on bizdate.
                Map<String, Object> settingFilterMap = DormantSettingFilterHelper.dormantSettingFilter();
                ListShowParameter sp = new ListShowParameter();
                sp.setBillFormId("cas_bankjournal");
                sp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // 穿透页面取消外框
                sp.getOpenStyle().setInlineStyleCss(null);
                // The bos_list shell form hosts the cas_bankjournal bills set above, filtered to
                // this account and window.
                sp.setFormId("bos_list");
                QFilter filter = (new QFilter("accountbank.bankaccountnumber", "=", bankacctnumber))
                        .and(new QFilter("bizdate", ">=", settingFilterMap.get("queryStartDate")))
                        .and(new QFilter("bizdate", "<=", settingFilterMap.get("queryEndDate")));
                sp.getListFilterParameter().setFilter(filter);
                logger.info("==================================filter= " + filter);
                getView().showForm(sp);
            } else {
                getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
            }
        }
    }


    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        // Besides the F7 "range", the controls also get an "id in" filter built from the same two
        // authorized lists, so typed input is limited as well.
        super.initDefaultQueryParam(queryParam);

        RequestContext context = RequestContext.get();

        //取当前用户所拥有权限的申请组织
        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));


        BasedataEdit openorg = this.getControl("filter_openorg");
        //取当前用户所拥有开户组织
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        openorg.setQFilter(new QFilter("id", "in", orgIdList));

    }

    /**
     * Operation keys are matched ignoring case. The operation is not cancelled, so it still runs
     * after the form is shown.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();

        if ("setting".equalsIgnoreCase(op.getOperateKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("am_dormantsetting");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(parameter);
        }
        if ("qing".equalsIgnoreCase(op.getOperateKey())) {
            ReportShowParameter reportShowParameter = new ReportShowParameter();
            reportShowParameter.setFormId("am_qing_dormantrpt");
            reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(reportShowParameter);
        }
    }

    /**
     * Reads the primary key from "fbasedataid" of each selected entry in the multi-select company
     * field and adds the ids as filter_company_id. It then nulls the original filter_company item,
     * so the query sees plain ids. An empty selection throws AmException, reusing a message key
     * from the restricted funds report resource.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void beforeQuery(ReportQueryParam param) {
        // 获取申请组织的值
        MulBasedataDynamicObjectCollection companys = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");
        List<Object> orgList = companys.stream().map(d -> d.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        if (!orgList.isEmpty()) {
            param.getFilter().addFilterItem("filter_company_id", orgList);
            param.getFilter().getFilterItem("filter_company").setValue(null);
        } else {
            throw new AmException(BankAcctErrorCode.COMMON, ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0]));
        }
    }
}
