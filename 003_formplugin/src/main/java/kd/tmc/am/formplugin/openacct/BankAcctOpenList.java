/*
 * List plugin for account opening applications ("am_accopenbill"). After a successful "showacct"
 * operation it finds the "am_accountbank" record with the same bank account number as the first
 * selected row and opens it in a new main tab. Before "new", it cancels the operation when the
 * user has no authorized bank organization. Filter columns and F7 pickers on fields under
 * "company." or "bank.bank_cate." get extra QFilters. The company filter limits ids to the user's
 * authorized organizations. The bank category filter limits ids to categories used on opening
 * applications of the companies chosen in the panel, or of all authorized ones.
 */
package kd.tmc.am.formplugin.openacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class BankAcctOpenList extends AbstractTmcBillBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // The null check on the result comes first, so the other conditions are only evaluated for
        // an operation that returned a result and succeeded.
        if (null != result && result.isSuccess() && EmptyUtil.isNotEmpty(operateKey) && operateKey.equals("showacct")) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // Only the first selected row is used, even when several rows are selected.
            Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
            // 查询该开户申请单信息
            DynamicObject openBill = TmcDataServiceHelper.loadSingle(pkValue, "am_accopenbill");
            // 我们依据银行账号到银行账户登记单带出相应的银行账户信息
            QFilter[] filters = new QFilter[] {
                new QFilter("bankaccountnumber", "=", openBill.getString("bankaccountnumber"))
            };
            // The lookup returns null when no account record has this number, which leads to the
            // error branch below.
            DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache("am_accountbank", filters);
            if (Objects.isNull(bankAcct)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString(String.format("银行账号【%s】不存在。", openBill.getString("bankaccountnumber")), "BankAcctOpenList_1", "tmc-am-formplugin", new Object[0]));
            } else {
                // 打开对应的银行账户登记单
                Map<String, Object> param = new HashMap<String, Object>();
                // These three keys are the parameters AmCommonHelper.showWebBill reads to open the
                // account record in a new main tab.
                param.put("pkValue", bankAcct.getPkValue());
                param.put("formId", "am_accountbank");
                param.put("showType", ShowType.MainNewTabPage);
                AmCommonHelper.showWebBill(param, this);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if (operate.getOperateKey().equals("new")) {
            String appId = this.getView().getFormShowParameter().getAppId();
            // The user id comes back as a string and is converted to a Long for the authorization
            // lookup.
            Long userPK = Long.valueOf(RequestContext.get().getUserId());
            // 授权的有权限的组织列表
            DynamicObjectCollection authorizedBankOrg = TmcOrgDataHelper.getAuthorizedBankOrg(userPK, appId, this.getDataEntityName(), this.getPermissionItem(), true);
            // Cancelling here stops the "new" operation before any form opens.
            if (CollectionUtils.isEmpty(authorizedBankOrg)) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有有权限的组织", "BankAcctOpenList_0", "tmc-am-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        CommonFilterColumn filterCol = (CommonFilterColumn)args.getSource();
        // A prefix match covers every sub-field of company, such as company.name or
        // company.number, and the filter applies to the company's own "id".
        if (StringUtils.startsWith(filterCol.getFieldName(), "company.")) {
            args.getQFilters().addAll(Arrays.asList(getCompanyFilter()));
        }
        if (StringUtils.startsWith(filterCol.getFieldName(), "bank.bank_cate.")) {
            args.getQFilters().addAll(getBankCateFilter());
        }
    }

    /**
     * Returns the bank category filter only for the exact name "bank.bank_cate.name". Any other
     * field name falls through to null.
     */
    protected List<QFilter> addCustomFilterForFilterCol(String fieldName) {
        switch (fieldName) {
            case "bank.bank_cate.name":
                return getBankCateFilter();
        }
        return null;
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // This repeats the filterColumnSetFilter rules for the F7 picker, so the picker offers the
        // same companies and bank categories as the filter column.
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if (StringUtils.startsWith(fieldName, "company.")) {
            args.getQfilters().addAll(Arrays.asList(getCompanyFilter()));
        }
        if (StringUtils.startsWith(fieldName, "bank.bank_cate.")) {
            args.getQfilters().addAll(getBankCateFilter());
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Newest application time comes first; ties are ordered by company number, then by bank
        // number.
        e.setOrderBy("applytime desc,company.number,bank.number");
    }

    private QFilter[] getCompanyFilter() {
        String appId = this.getView().getFormShowParameter().getAppId();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        // Uses a fixed entity name and a fixed permission string, whereas beforeDoOperation uses
        // getDataEntityName() and getPermissionItem().
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "am_accopenbill", "47150e89000000ac");
        QFilter companyOrgFilter = new QFilter("id", "in", authOrgIds);
        return new QFilter[] {companyOrgFilter};
    }


    private List<QFilter> getBankCateFilter() {
        List<QFilter> filters = new ArrayList<>();
        // Holds the values currently chosen in the panel's company.name filter column.
        List<Object> pageFilterColumnCache = this.getPageFilterColumnCache("company.name");
        List<Object> authOrgIds = new ArrayList<>();
        List<Object> filterCache = EmptyUtil.isEmpty(pageFilterColumnCache) ? new ArrayList<>()
            : pageFilterColumnCache.stream().filter((v) -> !v.equals("")).collect(Collectors.toList());
        if (!EmptyUtil.isEmpty(filterCache)) {
            authOrgIds = filterCache;
        } else {
            Long userPK = Long.valueOf(RequestContext.get().getUserId());
            String appId = this.getView().getFormShowParameter().getAppId();
            // 授权的有权限的组织列表
            DynamicObjectCollection authorizedBankOrg = TmcOrgDataHelper.getAuthorizedBankOrg(userPK, appId, this.getDataEntityName(), this.getPermissionItem(), true);
            for (DynamicObject obj : authorizedBankOrg) {
                authOrgIds.add(obj.getPkValue());
            }
        }
        // 过滤在筛选面板公司过滤器是空情况下依据授权的银行组织过滤
        if (!EmptyUtil.isEmpty(authOrgIds)) {
            // Ids arrive as plain Objects, from the cache or from pk values, so each one is turned
            // into a string and parsed as a Long before the "in" query.
            DynamicObject[] bankAccts = TmcDataServiceHelper.load("am_accopenbill", "company,bank",
                new QFilter[] {new QFilter("company.id", "in", authOrgIds.stream().map(p -> Long.parseLong(p.toString())).collect(Collectors.toList()))});
            // A set removes duplicates: five applications under the same bank category add one id.
            Set<Long> bankCateIds = new HashSet<>();
            if (!EmptyUtil.isEmpty(bankAccts)) {
                for (DynamicObject bankAcct : bankAccts) {
                    DynamicObject bank = bankAcct.getDynamicObject("bank");
                    DynamicObject bankCate = null;
                    // An application without a bank, or whose bank has no category, contributes
                    // nothing.
                    if (EmptyUtil.isNoEmpty(bank)) {
                        bankCate = bank.getDynamicObject("bank_cate");
                    }
                    if (EmptyUtil.isNoEmpty(bankCate)) {
                        bankCateIds.add(bankCate.getLong("id"));
                    }
                }
            }
            if (bankCateIds != null && bankCateIds.size() > 0) {
                QFilter fi = new QFilter("id", "in", bankCateIds);
                filters.add(fi);
            }
        }
        // This fallback covers two cases: the user has no authorized organizations, or none of the
        // selected companies' applications carries a bank category.
        if (EmptyUtil.isEmpty(filters)) {
            // 保证没有权限时，能过滤出空数据
            filters.add(new QFilter("id", "=", 0));
        }
        return filters;
    }

    /**
    * 获取有权限组织的开户申请单
    **/
    private DynamicObject[] getAuthOpenBill() {
        // Loads only the company and bank fields of opening applications whose company is one of
        // the user's authorized organizations. The organization lookup is the same one
        // getCompanyFilter uses.
        String appId = this.getView().getFormShowParameter().getAppId();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "am_accopenbill", "47150e89000000ac");
        DynamicObject[] openBills = TmcDataServiceHelper.load("am_accopenbill", "company,bank",
            new QFilter[] {new QFilter("company.id", "in", authOrgIds)});
        return openBills;
    }
}
