/*
 * Shows a bank account list filtered to accounts opened between a start date and today, where the
 * start date comes from the "paymode" field. The list is also limited to companies among the
 * user's authorized bank organizations for this app. fetchData rebuilds the filter when data is
 * created and whenever "paymode" changes, and rewrites bank logo paths into full URLs. Clicking an
 * account number opens that "am_accountbank" record read-only in a new tab.
 */
package kd.tmc.am.formplugin.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class AccountbankCountPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Logo paths containing this text are treated as relative and get the domain URL in front in
     * getRealPath.
     */
    public static final String PRE_INSDATA_SYMBOL = "icons/pc/other";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getControl("billlistap");
        billList.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Of all fields, only a change to "paymode" reruns the query.
        if ("paymode".equals(key)) {
            fetchData();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        fetchData();
    }

    private void fetchData() {
        Date today = new Date();
        String paymode = (String) this.getModel().getValue("paymode");
        // "paymode" is parsed as an integer and passed with today to DateUtils.getLastMonth to get
        // the earliest opening date.
        Date lastDay = DateUtils.getLastMonth(today, Integer.parseInt(paymode));

        // Both bounds are inclusive, so accounts opened on the start date or today are included.
        QFilter todayQFilter = new QFilter("opendate", "<=", today);
        QFilter lastDayQFilter = new QFilter("opendate", ">=", lastDay);
        QFilter dateQFilter = todayQFilter.and(lastDayQFilter);

        String appId = this.getView().getFormShowParameter().getAppId();
        RequestContext context = RequestContext.get();

        // 按有权限的银行组织过滤
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(context.getUserId()), appId, "am_accountbank",  "47150e89000000ac");
        BillList billList = this.getControl("billlistap");
        List<QFilter> filters = new ArrayList<>();
        filters.add(dateQFilter);
        filters.add(new QFilter("company.id", "in", comIdList));
        FilterParameter filterParameter = billList.getFilterParameter();
        // setQFilters replaces the list's filters, so each call starts from the current paymode
        // and today's date.
        filterParameter.setQFilters(filters);

        // Only cells of the "bank.logo" column are reformatted; every other column keeps its
        // value.
        billList.addPackageDataListener(evt -> {
            if (evt.getSource() instanceof ColumnDesc) {
                ColumnDesc columnDesc = (ColumnDesc) evt.getSource();
                if ("bank.logo".equals(columnDesc.getKey())) {
                    String imageFullPath = getRealPath((String) evt.getFormatValue());
                    evt.setFormatValue(imageFullPath);
                }
            }
        });

        // Refreshing the list control makes the new filters take effect.
        this.getView().updateView("billlistap");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if (StringUtils.equals("bankaccountnumber", evt.getFieldName())) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();

            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("am_accountbank");
            showParameter.setCaption(ResManager.loadKDString("银行账户", "AccountbankCountPlugin_0", "tmc-am-formplugin", new Object[0]));
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.getOpenStyle().setTargetKey("_submaintab_");
            showParameter.setParentPageId(this.getView().getPageId());
            // The account is opened by the primary key of the list's current selected row.
            showParameter.setPkId(currentSelectedRowInfo.getPrimaryKeyValue());

            this.getView().showForm(showParameter);

        }
    }

    /**
     * A root ending in "/" has it removed before joining. For example, root "R/" and path
     * "/icons/pc/other/x.png" give "R/icons/pc/other/x.png".
     */
    private String getRealPath(String relativePath) {
        String rootUrl = UrlService.getDomainContextUrl();
        if (rootUrl.endsWith("/")) {
            rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
        }

        // Paths that already contain the root, or lack the marker, are returned unchanged, so the
        // root is never added twice.
        if (relativePath.contains(PRE_INSDATA_SYMBOL) && !relativePath.contains(rootUrl)) {
            return rootUrl + relativePath;
        }
        return relativePath;
    }
}
