/*
 * Drives the bank account list. Before freeze, unfreeze, assign or preclose, it copies the
 * page-cached creating organization into the operation options. After a successful preclose or
 * change, it opens a process bill or a form, chosen by a parameter of the account's company. After
 * delete, it removes reconciliation settings, and closedCallBack turns the close-detail form's
 * returned date and reason into a closeacct operation. Filters limit the company picker and the
 * bank category column by organization, and extensions registered for IBankAccountFilter may add
 * columns and filters.
 */
package kd.tmc.am.formplugin.bankacct;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.sdk.tmc.am.extpoint.bankacct.IBankAccountFilter;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * The page cache keys createOrg and customfilter are the shared state read by several of the
 * handlers below.
 */
public class BankAccountList extends AbstractTmcDataBaseList {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //账户变更按钮在am上才显示
        String appId = this.getView().getFormShowParameter().getAppId();
        // Any app id other than am, including null, hides tbl_change.
        this.getView().setVisible("am".equals(appId),new String[]{"tbl_change"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Follow-up pages open only for a successful operation, but the delete clean-up and the
        // list refresh further down run even when it fails.
        if (null != result && result.isSuccess()){
            //销户校验
            if(operateKey.equals("preclose")){
                BillList billList = (BillList)this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                // Only the first selected row is used, and the whole loaded bd_accountbanks object
                // goes into customParam under accountbank.
                Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
                DynamicObject bankAcct = TmcDataServiceHelper.loadSingle(pkValue,"bd_accountbanks");

                Map<String, Object> param = new HashMap();
                Map<String, Object> customParam = new HashMap<>();
                customParam.put("accountbank", bankAcct);
                param.put("customParam", customParam);

                // 根据参数判断是否改为流程方式关闭账户
                boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"),
                        TmcParamEnum.AM002.getValue());
                // When parameter AM002 is true for the account's company, or the account is an
                // inner account, the close bill opens in a new tab. Otherwise the modal
                // am_acctclosedetail opens with a callback, and its return is handled in
                // closedCallBack under the action id am_acctclosedetail.
                if (isCloseAcctByProcess || BankAcctHelper.isInnerAcct(bankAcct)) {
                    // 创建关闭账户流程
                    param.put("formId", "am_acctclosebill");
                    param.put("showType", ShowType.MainNewTabPage);
                    AmCommonHelper.showWebBill(param, this);
                } else {
                    param.put("formId", "am_acctclosedetail");
                    param.put("showType", ShowType.Modal);
                    param.put("needCallBack", Boolean.TRUE);
                    AmCommonHelper.showWebForm(param, this);
                }
            }
            // 单据变更
            if(operateKey.equals("change")){
                BillList billList = (BillList)this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                // 构造选择银行账户数据
                List<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                // All selected accounts are loaded, but only the first one's company decides
                // parameter AM003.
                DynamicObject[] bankAccounts = BusinessDataServiceHelper.load(pkValues.toArray(), EntityMetadataCache.getDataEntityType("bd_accountbanks"));
                // 判断参数值来进行后续操作
                boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAccounts[0].getDynamicObject("company").getLong("id"),
                        TmcParamEnum.AM003.getValue());
                if(!isChangeApply){
                    // The first key is cast to Long, so primary keys must be Long here; the
                    // account form opens through the overload that sets changeOp.
                    this.showBill((Long)pkValues.get(0), true);
                }else{
                    Map<String, Object> param = new HashMap<>();
                    Map<String, Object> customParam = new HashMap<>();
                    // Unlike preclose, this passes the key list as a JSON string, for example keys
                    // 101 and 102 become [101,102].
                    customParam.put("accountbank", JSON.toJSONString(pkValues));
                    param.put("customParam", customParam);
                    param.put("formId", "am_changeapply");
                    param.put("showType", ShowType.MainNewTabPage);
                    AmCommonHelper.showWebBill(param, this);
                }
            }
        }
        // This runs whenever a result exists, because getSuccessPkIds limits it to what was
        // actually deleted.
        if ("delete".equals(operateKey) && null != result){ //删除单据后 , 连带将银行对账设置删除
            // Only the reconciliation settings of the accounts that the operation deleted go.
            DeleteServiceHelper.delete("cas_bankvccheck", new QFilter[]{new QFilter("accountbank", "in", result.getSuccessPkIds())});
        }
        //刷新账户列表
        BillList billList = (BillList) this.getControl("billlistap");
        // The refresh happens after every operation key and whether or not the operation
        // succeeded.
        billList.refreshData();
    }

    /**
     * Only clicks on bankaccountnumber are taken over; cancelling stops the default handling, and
     * the account is opened through showBill.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (Objects.equals("bankaccountnumber", fieldName)) {
            args.setCancel(true);
            ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            String customFilter = this.getPageCache().get("customfilter");
            if (!StringUtils.isEmpty(customFilter)) {
                // The cached custom filter is put back on this list's own show parameter, so it is
                // kept for the list.
                formShowParameter.setCustomParam("customfilter", customFilter);
            }
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            ListSelectedRow selectedRowInfo = billList.getCurrentSelectedRowInfo();
            Long id = (Long)selectedRowInfo.getPrimaryKeyValue();
            this.showBill(id);
        }

    }

    /**
     * Opens am_accountbank in edit status in a new main tab, passing the current app id as
     * checkRightAppId and the cached createOrg as createorg.
     */
    private void showBill(Long billId){
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setFormId("am_accountbank");
        parameter.setCustomParam("createorg", this.getPageCache().get("createOrg"));
        this.getView().showForm(parameter);
    }

    // 账户变更，isChangeOp为true表示变更
    private void showBill(Long billId,boolean isChangeOp){
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setFormId("am_accountbank");
        parameter.setCustomParam("createorg", this.getPageCache().get("createOrg"));
        parameter.setCustomParam("changeOp", isChangeOp);
        this.getView().showForm(parameter);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // These three operations receive the value under the option name createOrg, while preclose
        // below receives it as createorg, so readers must use the matching case.
        if (operateKey.equals("freeze") || operateKey.equals("unfreeze") || operateKey.equals("assign")) {
            String createOrg = this.getPageCache().get("createOrg");
            operate.getOption().setVariableValue("createOrg", createOrg);
        }
        //账户关闭前,传递创建组织
        if(operateKey.equals("preclose")){
            String createOrg = this.getPageCache().get("createOrg");
            operate.getOption().setVariableValue("createorg", createOrg);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, "am_acctclosedetail")) {
            // The map is null when the form closes without returning data, and then no operation
            // is invoked.
            Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (data != null) {
                Date closeDate = (Date) data.get("closedate");
                String reason = (String) data.get("closereason");
                OperateOption option = OperateOption.create();
                option.setVariableValue("closereason", reason);
                // closedate is passed as text in the pattern yyyy-MM-dd HH:mm:ss, and closereason
                // as given.
                option.setVariableValue("closedate", DateUtils.formatString(closeDate, "yyyy-MM-dd HH:mm:ss"));
                this.getView().invokeOperation("closeacct", option);
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Both company columns get the same restriction: only bank organizations authorized for
        // the current user, app, entity and permission item.
        if (fieldName.equals("company.name")||fieldName.equals("company.id")){
            Long userPK=RequestContext.get().getCurrUserId();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK, appId, getDataEntityName(), getPermissionItem());
            QFilter idsFilter = new QFilter("id", "in", orgIdList);
            args.getQfilters().add(idsFilter);
        }
    }

    /**
     * Only the bank.bank_cate.name column gets a custom filter; every other field returns null.
     */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        switch (fieldName) {
            case "bank.bank_cate.name":
                return this.getBankCateFilter();
            default:
                return null;
        }
    }

    /**
     * The organizations come from the company.name filter column with empty strings dropped, or,
     * when none remain, from the user's authorized bank organizations. The method loads those
     * organizations' accounts and returns one filter on the distinct bank category ids of their
     * banks. Example: organizations 1 and 2 whose accounts use banks in categories 10, 10 and 20
     * give id in {10, 20}.
     */
    private List<QFilter> getBankCateFilter() {
        List<QFilter> filters = new ArrayList<>();
        List<Object> pageFilterColumnCache = this.getPageFilterColumnCache("company.name");
        List<Object> authOrgIds = new ArrayList<>();
        List<Object> filterCache = EmptyUtil.isEmpty(pageFilterColumnCache) ? new ArrayList<>() : pageFilterColumnCache.stream().filter(v -> !v.equals("")).collect(Collectors.toList());
        if(!EmptyUtil.isEmpty(filterCache)){
            authOrgIds = filterCache;
        }else{
            // The user id is parsed from getUserId here, while the company picker filter uses
            // getCurrUserId.
            Long userPK = Long.valueOf(RequestContext.get().getUserId());
            String appId = this.getView().getFormShowParameter().getAppId();
            DynamicObjectCollection authorizedBankOrg = TmcOrgDataHelper.getAuthorizedBankOrg(userPK, appId, getDataEntityName(), getPermissionItem(),true);
            for(DynamicObject obj : authorizedBankOrg){
                authOrgIds.add(obj.getPkValue());
            }
        }
        // 根据组织查询银行账户所属银行的银行类别
        if (!EmptyUtil.isEmpty(authOrgIds)) {
            // Organization values are turned into Long through toString, so both cached strings
            // such as "100" and primary key objects work.
            DynamicObject[] bankAccts = TmcDataServiceHelper.load("bd_accountbanks", "company,bank",
                    new QFilter[]{
                            new QFilter("company.id", "in", authOrgIds.stream().map(p -> Long.valueOf(p.toString())).collect(Collectors.toList()))
                    });
            Set<Long> bankCateIds = new HashSet<>();
            if(!EmptyUtil.isEmpty(bankAccts)){
                for (DynamicObject bankAcct : bankAccts) {
                    DynamicObject bank = bankAcct.getDynamicObject("bank");
                    DynamicObject bankCate = null;
                    // Accounts without a bank, or banks without a category, add nothing.
                    if (EmptyUtil.isNoEmpty(bank)) {
                        bankCate = bank.getDynamicObject("bank_cate");
                    }
                    if (EmptyUtil.isNoEmpty(bankCate)) {
                        bankCateIds.add(bankCate.getLong("id"));
                    }
                }
            }

            if(bankCateIds != null && bankCateIds.size()>0){
                QFilter fi = new QFilter("id", "in", bankCateIds);
                filters.add(fi);
            }
        }
        if(EmptyUtil.isEmpty(filters)){
            // When no organization or no category is found, the column is limited to id 0 instead
            // of the collected categories.
            filters.add(new QFilter("id", "=", 0));
        }
        return filters;
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        //修改引用银行账户列表标题为“银行账户”
        FormShowParameter parameter = e.getParameter();
        // The caption is set for every bill opened from this list.
        parameter.setCaption(ResManager.loadKDString("银行账户", "BankAccountList_0", "tmc-am-formplugin", new Object[0]));
        //引用银行账户时,默认筛选字段为账户创建组织
        String useOrgStr=this.getPageCache().get("createOrg");
        if(EmptyUtil.isNoEmpty(useOrgStr)){
            // A cached createOrg of 123 is sent as the JSON array [123] under selectedFilterOrgs.
            List<Long> selOrgs = Collections.singletonList(Long.valueOf(useOrgStr));
            e.getParameter().getCustomParams().put("selectedFilterOrgs",JSON.toJSONString(selOrgs));
        }
    }
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if(evt.getItemKey().equals("bar_copy")){
            BillList billList = (BillList)this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // The copy check applies only when exactly one row is selected; otherwise the copy
            // goes ahead unchecked.
            if (selectedRows.size() != 1) {
                return;
            }
            Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject bankAccount = BusinessDataServiceHelper.loadSingleFromCache(primaryKeyValue, "am_accountbank", "finorgtype");
            // Copying is refused only for an account whose finorgtype is the clearing-house value;
            // if nothing is loaded, the copy goes ahead.
            if (Objects.nonNull(bankAccount) && Objects.equals(bankAccount.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("结算中心内部账户不允许复制。", "BankAccountList_1", "tmc-am-formplugin", new Object[0]));
            }
        }
        if("bdctrlchange".equals(evt.getItemKey())){
            BillList billList = this.getView().getControl("billlistap");
            ListSelectedRowCollection rows = billList.getSelectedRows();
            List<Object> accountIds = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            QFilter acctFilter = new QFilter("id", "in", accountIds);
            DynamicObject[] bankAcctArray = TmcDataServiceHelper.load("am_accountbank","id,bankaccountnumber",new QFilter[]{acctFilter});
            // For each selected account, it checks for a close bill that is not audited, then for
            // a change apply that is not audited and whose entryentity2 lists the account. The
            // first match shows an error naming the account number, cancels the click and stops
            // checking the rest.
            for(DynamicObject bankAcct : bankAcctArray) {
               // 在途关闭流程
                QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
                acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
                boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[]{acctCloseFilter});
                if(isExistAcctCloseBill){
                    this.getView().showErrorNotification(new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
                    evt.setCancel(true);
                    return;
                }
                // 在途变更流程
                QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
                acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
                boolean isExitsChangeApplyBill =  QueryServiceHelper.exists("am_changeapply", new QFilter[]{acctChangeApplyFilter});
                if(isExitsChangeApplyBill){
                    this.getView().showErrorNotification(new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The base filter is set first, and then extensions may change it.
        setIFilters(e, this.getView());
    }

    // 基础资料过滤扩展
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        addIFilterColumn(args, this.getView());
    }

    /**
     * Each implementation behind the IBankAccountFilter extension point gets the filter container
     * arguments and the view; the lambda returns null because no result is used.
     */
    private void addIFilterColumn(FilterContainerInitArgs args, IFormView formView) {
        PluginProxy<IBankAccountFilter> pluginProxy = PluginProxy.create(IBankAccountFilter.class,
                        "kd.sdk.tmc.am.extpoint.bankacct.interest.IBankAccountFilter");
        pluginProxy.callReplace(proxy -> {
            proxy.addIFilterColumn(args,formView);
            return null;
        });
    }

    private void setIFilters(SetFilterEvent e, IFormView formView) {
        PluginProxy<IBankAccountFilter> pluginProxy = PluginProxy.create(IBankAccountFilter.class,
                "kd.sdk.tmc.am.extpoint.bankacct.interest.IBankAccountFilter");
        pluginProxy.callReplace(proxy -> {
            proxy.setIFilters(e, formView);
            return null;
        });
    }
}
