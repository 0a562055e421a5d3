/*
 * Bill plugin for restricted fund records ("am_restrictedfundsmanager"). The currency picker only
 * offers the currencies of the chosen bank account, and refuses to open until an account is
 * chosen. While a bill is in status "A", its unrestricted amount is shown equal to its restricted
 * amount. A "push" is cancelled when the stored bill fails checkBillProperty, or when a downstream
 * bill sourced from it is not in status "C". After loading, the entry grid is filled with audited
 * business-type "2" bills sourced from this one, in audit-date order.
 */
package kd.tmc.am.formplugin.restrictedfunds;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.AccountBankHelper;

public class RestrictedFundsManagerEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * The status in which the unrestricted amount is kept equal to the restricted amount.
     */
    private static final String BILL_STATUS_A = "A";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit currencyCtrl = (BasedataEdit) this.getControl("currency");
        currencyCtrl.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String billStatus = (String) this.getModel().getValue("billstatus");
        BigDecimal restrictedAmount = (BigDecimal) this.getModel().getValue("restrictedamt");
        // A status-"A" bill with a restricted amount of 500 shows 500 unrestricted. Bills in other
        // statuses keep their stored value.
        if (BILL_STATUS_A.equals(billStatus) && restrictedAmount != null) {
            this.getModel().setValue("unrestrictedamt", restrictedAmount);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "currency":
                // 币种按所选银行账户的可用币种过滤
                DynamicObject bankAcctDy = (DynamicObject) getModel().getValue("bankacct");
                if (bankAcctDy == null) {
                    // The picker is cancelled because the currency list depends on the account.
                    e.setCancel(Boolean.TRUE);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先选择【账户编号】。", "RestrictedFundsManager_1", "tmc-am-formplugin", new Object[0]));
                } else {
                    // The account pk is read through toString and parsed so it can be passed to
                    // getCurrencyPks as a long.
                    long acctId = Long.parseLong(bankAcctDy.getPkValue().toString());
                    ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                    Set<Long> currencyIdSet = AccountBankHelper.getCurrencyPks(acctId);
                    // 指定条件
                    QFilter qFilter = new QFilter("id", "in", currencyIdSet);
                    // Setting this filter on the list parameter means the picker shows only
                    // currencies whose id is in the account's currency set.
                    showParameter.getListFilterParameter().setFilter(qFilter);
                }
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("push", formOperate.getOperateKey())) {

            // The two checks below run one after the other and either one can cancel the push. If
            // both fail, both notifications are shown.
            long selectId = Long.parseLong(this.getModel().getValue("id").toString());
            // The checks use values reloaded from the database by id, so unsaved edits on the form
            // play no part.
            String errorMsg = checkBillProperty(selectId);
            if (!errorMsg.isEmpty()) {
                args.setCancel(true);
                this.getView().showErrorNotification(errorMsg);
            }
            String billNo = this.getModel().getValue("billno").toString();
            QFilter qFilter = new QFilter("srcbillno", "=", billNo);
            // Any downstream bill still outside status "C" blocks the push. For example, one
            // sourced bill in status "B" is enough to cancel it.
            qFilter.and("billstatus", "<>", "C");
            DynamicObjectCollection result = QueryServiceHelper.query("am_restrictedfundsmanager", "id",
                    new QFilter[] { qFilter });
            if (result != null && result.size() > 0) {
                args.setCancel(true);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("存在未审核的下游单据，解除受限失败。", "RestrictedFundsManager_0", "tmc-am-formplugin"));
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // 加载解除受限记录到分录中
        initEntryEntity();
    }

    /**
     * 初始化解除受限记录到分录
     */
    private void initEntryEntity() {
        String billNo = this.getModel().getValue("billno").toString();
        QFilter qFilter = new QFilter("srcbillno", "=", billNo);
        // Only audited ("C") bills of business type "2" that name this bill as their source are
        // listed as lifted records.
        qFilter.and("billstatus", "=", "C");
        qFilter.and("businesstype", "=", "2");

        String selectFields = "id,billno,businesstype,businessdate,auditdate,liftdate,"//
                + "currency.name curName,thistimeunblockamt,comment";

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "am_restrictedfundsmanager",
                selectFields, qFilter.toArray(), null);
        // 添加排序
        DataSet result = dataSet.orderBy(new String[] { "auditdate" });
        if (result != null) {
            // 数据填充
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            Iterator<Row> iterator = result.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Row resultRow = iterator.next();// 返回列表结果集行数据
                DynamicObject row = rows.addNew();
                // The entry id is a running index (0, 1, 2, ...), not the source bill's id.
                row.set("id", index);
                row.set("liftedbillno", resultRow.get("billno"));
                row.set("liftedbusinesstype", resultRow.get("businesstype"));
                row.set("liftedbusinessdate", resultRow.get("businessdate"));
                row.set("lifteddate", resultRow.get("liftdate"));
                row.set("liftedcurrency", resultRow.get("curName"));
                row.set("liftedamt", resultRow.get("thistimeunblockamt"));
                row.set("liftedcomment", resultRow.get("comment"));
                index++;
            }
            result.close();
        }
        // Resets the changed flag, so the rows added by this method do not leave the model marked
        // as modified.
        this.getView().getModel().setDataChanged(false);
    }

    /**
     * 检查单据属性是否满足下推需求
     * 
     * @param selectId
     */
    private String checkBillProperty(long selectId) {
        String errorMsg = "";
        DynamicObject selectedDo = getSelectedDynamicObject(selectId);
        if (selectedDo != null) {
            String businessType = selectedDo.getString("businesstype");

            // Business type "2" is the type listed as lifted records in the entry, and such bills
            // may not be pushed. All comparisons in this method ignore case.
            if (businessType.equalsIgnoreCase("2")) {
                errorMsg = ResManager.loadKDString("只有增加受限单据才允许下推。", "RestrictedFundsManager_5", "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }

            String billStatus = selectedDo.getString("billstatus");
            if (!billStatus.equalsIgnoreCase("C")) {
                errorMsg = ResManager.loadKDString("只有已审核的增加受限单据才允许下推。", "RestrictedFundsManager_7", "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }

            BigDecimal unrestrictedAmt = selectedDo.getBigDecimal("unrestrictedamt");
            // The amount must be above zero: 0 or a negative value is rejected, while 0.01 passes.
            if (unrestrictedAmt.floatValue() <= 0) {
                errorMsg = ResManager.loadKDString("只能操作当前可解除受限金额大于零的记录。", "RestrictedFundsManager_6", "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }
        }
        // An empty string means every check passed, or no stored bill was found for the id, in
        // which case nothing is checked.
        return errorMsg;
    }

    private DynamicObject getSelectedDynamicObject(long selectId) {
        // An "in" filter with a single id. The first matching row is returned, or null when
        // nothing matches.
        QFilter qFilter = new QFilter("id", "in", selectId);
        DynamicObjectCollection result = QueryServiceHelper.query("am_restrictedfundsmanager",
                "id,businesstype,billstatus,unrestrictedamt", new QFilter[] { qFilter });
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }
}
