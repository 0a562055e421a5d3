/*
 * Drives the bank account edit form. For a new record it prefills currencies from the current
 * user's most recently created account. On binding it sets toolbar buttons by account status,
 * fills the related-bills card entry with open, close and change bills, and hides panels by form
 * status. Field edits go through propertyChanged, which keeps default currency, manage currency
 * and strategy in step, builds the interface-version combo, and asks before a second default
 * receiving or paying account is set. A successful preclose opens either the close bill or a modal
 * close-detail form, whose closed callback runs closeacct with the entered date and reason.
 */
package kd.tmc.am.formplugin.bankacct;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.enums.RelBillEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * module:银企账户管理
 */
public class BankAccountEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * Used only by initBankVersionBox, to log a failure to load interface versions before it is
     * rethrown or shown.
     */
    private static final Log logger = LogFactory.getLog(BankAccountEdit.class);

    /**
     * Prefills currencies for a new record from a single bd_accountbanks row: the one the current
     * user created last. If the user has no such account, or none of its currencies is enabled,
     * the currency field keeps its created value. The account status field is then shown for every
     * status except ADDNEW.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // 币别取当前用户最新创建的一条记录
        QFilter filter = new QFilter("creator", "=", Long.valueOf(RequestContext.get().getUserId()));
        // Sorting by createtime descending with a limit of 1 picks the latest account. An empty
        // array means the user has created none, so nothing is copied.
        DynamicObject[] lastBillArr = TmcDataServiceHelper.load("bd_accountbanks", "currency", new QFilter[] {filter}, "createtime desc", 1);
        if (lastBillArr.length > 0) {
            DynamicObjectCollection currencys = lastBillArr[0].getDynamicObjectCollection("currency");
            if (null != currencys && currencys.size() > 0) {
                List<Object> currIds = new ArrayList<>();
                // 只取启用的币别
                for (DynamicObject data : currencys) {
                    DynamicObject obj = data.getDynamicObject("fbasedataid");
                    // Empty or disabled currency references are skipped. For example, three stored
                    // currencies with one disabled give two ids.
                    if (!EmptyUtil.isEmpty(obj) && obj.getBoolean("enable")) {
                        currIds.add(obj.getPkValue());
                    }
                }
                if (currIds.size() > 0) {
                    // The multi-basedata field is set from an array of primary key values, not
                    // from the loaded objects.
                    model.setValue("currency", currIds.toArray(new Object[currIds.size()]));
                    // 变更默认币别及其显隐
                    currencyChange((DynamicObjectCollection) model.getValue("currency"));
                }
                //跟随新数据币别逻辑，也改变默认现汇币别字段
                currencyChange((DynamicObjectCollection) model.getValue("currency"));
            }
        }
        this.getModel().getDataEntity().get("currency");
        //若界面状态为新增，则不显示账户状态字段
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        // Only ADDNEW hides acctstatus. Any other status, such as EDIT or VIEW, shows it.
        if(status.equals(OperationStatus.ADDNEW)) {
            this.getView().setVisible(false, new String[] {"acctstatus"});
        }else {
            this.getView().setVisible(true, new String[] {"acctstatus"});
        }
    }

    /**
     * Refreshes the status-dependent parts of the form. It is called from afterBindData and again
     * after save. It first re-runs verifyProcParam, which may clear company and openorg on a new
     * record. It then hides the bank-enterprise group for clearing houses, reloads related bills,
     * collapses the right panel, and rebuilds the interface combo where needed.
     */
    protected void loadFields() {
        verifyProcParam();
        // 界面加载关联单据
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();

        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();

        // 清算机构类型时隐藏银企信息
        String finorgType = bankAcct.getString("finorgtype");
        // Only the CLEARINGHOUSE type hides fs_bebankinfo. Nothing here shows the group again for
        // other types.
        if (finorgType != null && !finorgType.trim().isEmpty() && finorgType.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
            this.getView().setVisible(false, new String[] {"fs_bebankinfo"});
        }

        // SCENE is a custom parameter set by whoever opened the form. The value AUDITFLOW
        // collapses the right panel just as a new record does.
        Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");
        // The related-bills entry is refilled on every load, so it reflects bills created since
        // the form was last bound.
        getRelations(bankAcct);
        if (status == OperationStatus.ADDNEW || (scene != null && scene.equals("AUDITFLOW"))) {
            SplitContainer control = this.getControl("splitcontainerap");
            control.hidePanel(SplitDirection.right, true);
        }

        // Applies only to a record with no inneracct, opened in EDIT status, with the interface
        // flag set. The combo items are set at runtime by initBankVersionBox, so they are rebuilt
        // here. Passing false keeps the saved interface value, and a failure only shows a
        // notification.
        if(model.getValue("inneracct") == null && status == OperationStatus.EDIT && model.getDataEntity().getBoolean("issetbankinterface")) {
            //初始化接口版本下拉列表
            initBankVersionBox(false);
        }
    }

    /**
     * Runs handleBtnShow before loadFields. Because handleBtnShow always hides changetipsap, the
     * EDIT branch below is the only place here that can show the tip again.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //变更入口只在司库应用可见
        String appId = getView().getFormShowParameter().getAppId();
        // The change button is visible only when the form's app id is "am".
        this.getView().setVisible("am".equals(appId), new String[] {"bar_change"});
        this.handleBtnShow();

        this.loadFields();

        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {
            this.getModel().getDataEntity();
        }
        if (OperationStatus.EDIT.equals(status)) {
            Map<String, Object> map = billShowParameter.getCustomParams();
            // A missing changeOp custom parameter counts as false.
            boolean isChangeOp = (map.get("changeOp") == null) ? false : (Boolean) map.get("changeOp");
            //若参数设置为强制从变更流程变更，则不显示变更提示
            boolean isChangeApply = AmParameterHelper.getAppBoolParameter(((DynamicObject)this.getModel().getValue("company")).getLong("id"), TmcParamEnum.AM003.getValue());
            // The tip shows only when the form was opened as a change operation and AM003 is false
            // for the company.
            this.getView().setVisible(!isChangeApply && isChangeOp, new String[]{"changetipsap"});
        }
        // When the interface flag is set, both combos become required. When it is clear, their
        // required state is left unchanged here.
        boolean isBank = ((Boolean) this.getModel().getValue("issetbankinterface"));
        if (isBank) {
            ((ComboEdit) this.getControl("bebankfunc")).setMustInput(true);
            ((ComboEdit) this.getControl("bankinterface")).setMustInput(true);
        }
    }

    /**
     * Wires the before-F7 filters, the hyperlink click on relationentry rows, and item clicks on
     * the tbmain toolbar.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initControlEvi();
        // 关联单据点击事件
        CardEntry cardEntry = this.getView().getControl("relationentry");
        cardEntry.addHyperClickListener(this);
        // 工具栏单击事件
        this.addItemClickListeners("tbmain");
    }

    /**
     * Adds picker filters to four basedata fields. Each lambda reads the data entity captured here
     * when its picker opens, so currency and defaultcurrency are read at selection time rather
     * than at registration.
     */
    protected void initControlEvi() {

        DynamicObject bankAcct = this.getModel().getDataEntity();

        BasedataEdit currencyF7 = this.getControl("currency");
        currencyF7.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // The currency picker lists only rows with enable = 1 and status = C.
            QFilter qFilter = (new QFilter("enable", "=", "1")).and(new QFilter("status", "=", "C"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        BasedataEdit defaultCurrencyF7 = this.getControl("defaultcurrency");
        defaultCurrencyF7.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // The default currency picker is limited to the ids already in the currency field. For
            // example, with two currencies chosen, only those two can be picked.
            DynamicObjectCollection currencyCol = bankAcct.getDynamicObjectCollection("currency");
            Set<Long> currencyIDs = new HashSet();
            for (DynamicObject prop : currencyCol) {
                currencyIDs.add((Long)((DataEntityBase)prop.get("fbasedataid")).getPkValue());
            }
            QFilter qFilter = new QFilter("id", "in", currencyIDs);
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        BasedataEdit strategyF7 = this.getControl("strategy");// 资金策略
        strategyF7.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // The strategy picker lists only strategies whose currency equals the current default
            // currency. This is why defCurrencyChange clears strategy.
            QFilter qFilter = new QFilter("currency.id", "in", bankAcct.getLong("defaultcurrency.id"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

        BasedataEdit settlementtypeF7 = this.getControl("settlementtype");// 结算方式
        settlementtypeF7.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // The settlement type picker adds settlementtype != "0" to the same enable and status
            // conditions used for currencies.
            QFilter qFilter = (new QFilter("enable", "=", "1"))
                    .and(new QFilter("status", "=", "C"))
                    .and(new QFilter("settlementtype", "!=", "0"));
            showParameter.getListFilterParameter().setFilter(qFilter);
        });

    }

    /**
     * A copied record keeps its interface value. The combo items are rebuilt without selecting the
     * first one, so the copied value is not overwritten.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // 复制时若已启用银企互联，重新初始化接口版本下拉列表
        if (this.getModel().getDataEntity().getBoolean("issetbankinterface")) {
            initBankVersionBox(false);
        }
    }

    /**
     * Only clicks on the billname column open a related bill. Other hyperlink fields are ignored.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String key = evt.getFieldName();
        if ("billname".equals(key)) {
            dealRelation(evt);
        }
    }

    private void dealRelation(HyperLinkClickEvent evt) {
        // A row index of -1 means no row was hit, so nothing opens.
        int rowIndex = evt.getRowIndex();
        if (rowIndex > -1) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("relationentry", rowIndex);
            Map<String, Object> paramMap = new HashMap();
            // The billtype column holds the form id written by getInfoObject, and relationbillid
            // holds the pk. The bill opens in a new main tab.
            paramMap.put("pkValue", entryRowEntity.get("relationbillid"));
            paramMap.put("formId", entryRowEntity.get("billtype"));
            paramMap.put("showType", ShowType.MainNewTabPage);
            AmCommonHelper.showWebBill(paramMap, this);
        }
    }

    /**
     * The map keys billname, billtype, createdate and relationbillid match the relationentry
     * fields that batchFillEntity writes into.
     */
    private void getRelations(DynamicObject bankAcct) {
        List<Map<String, Object>> billMap = this.getInfoObject(bankAcct);
        TmcViewInputHelper.batchFillEntity("relationentry", (AbstractFormDataModel)this.getModel(), billMap);
    }

    /**
     * 银行账户查询关联开户、销户、变更单据
     */
    private List<Map<String, Object>> getInfoObject(DynamicObject bankAcct) {
        // An account with no number gets no related bills. Open bills match on account number,
        // close bills on account id, and change bills on the account id in entryentity2. Rows are
        // appended open first, then close, then change. For example, one open bill and two change
        // bills give three rows with the open bill first.
        String bankNum = bankAcct.getString("bankaccountnumber");
        if (EmptyUtil.isEmpty(bankNum)) {
            return new ArrayList<>();
        } else {
            Object bankAcctId = bankAcct.getPkValue();
            QFilter numFilter = new QFilter("bankaccountnumber", "in", bankNum);
            Map<String, Object> bill = new HashMap();
            //开户单
            DynamicObject[] openBills = TmcDataServiceHelper.load("am_accopenbill", "id,createtime,applier", new QFilter[] {numFilter});
            QFilter bankFilter = new QFilter("accountbank", "in", bankAcctId);
            //销户单,字段里只有银行账户字段,无法根据银行账号查询关联的销户单
            DynamicObject[] closeBills = TmcDataServiceHelper.load("am_acctclosebill", "id,createtime,applier", new QFilter[] {bankFilter});
            QFilter changeFilter = new QFilter("entryentity2.e_accountbank", "in", bankAcctId);
            //变更单
            DynamicObject[] changeBills = TmcDataServiceHelper.load("am_changeapply", "id,createtime,applyuser", new QFilter[] {changeFilter}, "createtime");
            List<Map<String, Object>> billList = new ArrayList(openBills.length + closeBills.length);
            for (DynamicObject openBill : openBills) {
                bill = new HashMap();
                //"用户"提交"申请单据"
                bill.put("billname", String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]), openBill.get("applier.name"), RelBillEnum.OPENBILL.getName()));
                bill.put("billtype", RelBillEnum.OPENBILL.getValue());
                bill.put("createdate", DateUtils.formatString(openBill.getDate("createtime"), "yyyy-MM-dd HH:mm:ss"));
                bill.put("relationbillid", openBill.getPkValue());
                billList.add(bill);
            }

            for (DynamicObject closeBill : closeBills) {
                bill = new HashMap();
                bill.put("billname", String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]), closeBill.get("applier.name"), RelBillEnum.CLOSEBILL.getName()));
                bill.put("billtype", RelBillEnum.CLOSEBILL.getValue());
                bill.put("createdate", DateUtils.formatString(closeBill.getDate("createtime"), "yyyy-MM-dd HH:mm:ss"));
                bill.put("relationbillid", closeBill.getPkValue());
                billList.add(bill);
            }

            for (DynamicObject changeBill : changeBills) {
                bill = new HashMap();
                // Change bills keep the submitter in applyuser rather than applier, so the name
                // comes from that field.
                bill.put("billname", String.format(ResManager.loadKDString("%1$s提交%2$s", "BankAccountEdit_0", "tmc-am-formplugin", new Object[0]), changeBill.get("applyuser.name"), RelBillEnum.CHANGEBILL.getName()));
                bill.put("billtype", RelBillEnum.CHANGEBILL.getValue());
                bill.put("createdate", DateUtils.formatString(changeBill.getDate("createtime"), "yyyy-MM-dd HH:mm:ss"));
                bill.put("relationbillid", changeBill.getPkValue());
                billList.add(bill);
            }

            return billList;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Only the first ChangeData entry's new value is read. For the currency field this value
        // is the whole new collection.
        String propName = args.getProperty().getName();
        ChangeData[] valueSet = args.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        switch(propName) {
            case "company":// 变更【资金组织】之后，验证参数开户是否强制从开户流程走
                // In ADDNEW status with AM001 equal to "1", verifyProcParam clears company and
                // openorg again right after they are chosen.
                verifyProcParam();
                break;
            case "bank":  // 切换银行后取消银企互联并清空账户名称
                // Choosing another bank turns the interface flag off with "0" and clears the
                // account name.
                getModel().setValue("issetbankinterface", "0");
                getModel().setValue("acctname", null);
                break;
            case "currency":
                //币别字段值改变时，默认现汇币别字段改变
                DynamicObjectCollection props = null != propValue ? (DynamicObjectCollection)propValue : null;
                if (props != null) {
                    currencyChange(props);
                }
                break;
            case "defaultcurrency":
                //默认现汇币别字段值改变时，管理币别字段改变
                defCurrencyChange(propValue);
                break;
            case "accttype"://改变账户类型，默认付款户，默认收款户更新为否
                // Changing the account type resets both default flags to "0", whatever they held
                // before.
                model.setValue("isdefaultpay", "0");
                model.setValue("isdefaultrec", "0");
                break;
            case "opendate":// 开户日期不能大于当前日期
                Date operDate = (Date)model.getValue("opendate");
                if (EmptyUtil.isEmpty(operDate)) {
                    return;
                }

                // Both dates pass through DateUtils.getDataFormat with the same flag before
                // comparing. An open date after today is replaced by the current date, and a tip
                // is shown.
                Date operDateFormat = DateUtils.getDataFormat(operDate, true);
                Date newDate = DateUtils.getDataFormat(new Date(), true);
                if (operDateFormat.compareTo(newDate) > 0) {
                    model.setValue("opendate", new Date());
                    this.getView().showTipNotification((new AmBizResource()).getOpendateError());
                }
                break;
            case "issetbankinterface":// 【是否银企互联】为是：按银行初始化接口版本下拉列表并默认选中第一项
                // The flag is read back from the data entity, so the rest of this case follows the
                // value after the change.
                if (model.getDataEntity().getBoolean("issetbankinterface")) {
                    DynamicObject bank = model.getDataEntity().getDynamicObject("bank");
                    // Without a bank there is nothing to look interface versions up by. An error
                    // is shown and the flag is reset.
                    if (EmptyUtil.isEmpty(bank)) {
                        this.getView().showErrorNotification((new AmBizResource()).getErrorMissfinorg());
                        // 银行为空时重置【是否银企互联】为否
                        model.setValue("issetbankinterface", "0");
                        return;
                    }
                    try {
                        // isSelectFirst is true so the first interface version becomes the value;
                        // initBankVersionBox passes its failure on to this catch.
                        initBankVersionBox(true);
                    } catch(Exception e) {// 初始化异常时【是否银企互联】按否处理并提示异常消息
                        // On failure the flag is reset, and both combos become optional so the
                        // form can still be saved.
                        model.setValue("issetbankinterface", "0");
                        ((ComboEdit) this.getControl("bankinterface")).setMustInput(false);
                        this.getView().showErrorNotification(e.getMessage());
                        ((ComboEdit) this.getControl("bebankfunc")).setMustInput(false);
                        return;
                    }

                    ((ComboEdit) this.getControl("bebankfunc")).setMustInput(true);
                    ((ComboEdit) this.getControl("bankinterface")).setMustInput(true);
                } else {
                    // 取消勾选【是否银企互联】，交易服务改为非必录
                    ((ComboEdit) this.getControl("bebankfunc")).setMustInput(false);
                }
                break;
            case "isdefaultrec":
                //是否默认收款户为是：判断同一资金组织下是否已有其他未销户的默认收款户，若有则提示，若不确认，则是否默认收款户为否
                boolean isDefaultRec = model.getDataEntity().getBoolean("isdefaultrec");
                if (isDefaultRec) {
                    DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks",
                            "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                            new QFilter[]{new QFilter("id","!=",getModel().getDataEntity().getPkValue()),
                                    new QFilter("company", "=", ((DynamicObject) this.getModel().getValue("company")).getPkValue()),
                                    new QFilter("isdefaultrec", "=", Boolean.TRUE),new QFilter("acctstatus", "!=", "closed")});
                    if (!ArrayUtils.isEmpty(bankAcctRecs)) {
                        this.getView().showConfirm(
                                String.format(ResManager.loadKDString("当前资金组织已设置银行账号【%1$s】为默认收款户，请确认是否要变更银行账号【%2$s】做为默认收款户？", "BankAccountEdit_3", "tmc-am-formplugin", new Object[0]),
                                        bankAcctRecs[0].getString("bankaccountnumber"), getModel().getValue("bankaccountnumber")),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("defaultrec", this));
                    }
                }
                break;
            case "isdefaultpay":
                //“是否默认付款户”与“是否默认收款户”逻辑基本相同
                boolean isDefaultPay = model.getDataEntity().getBoolean("isdefaultpay");
                if (isDefaultPay) {
                    DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks",
                            "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                            new QFilter[]{new QFilter("id","!=",getModel().getDataEntity().getPkValue()),
                                    new QFilter("company", "=", ((DynamicObject) this.getModel().getValue("company")).getPkValue()),
                                    new QFilter("isdefaultpay", "=", Boolean.TRUE),new QFilter("acctstatus", "!=", "closed")});
                    if (!ArrayUtils.isEmpty(bankAcctPays)) {
                        this.getView().showConfirm(
                                String.format(ResManager.loadKDString("当前资金组织已设置银行账号【%1$s】为默认付款户，请确认是否要变更银行账号【%2$s】做为默认付款户？", "BankAccountEdit_4", "tmc-am-formplugin", new Object[0]),
                                        bankAcctPays[0].getString("bankaccountnumber"), getModel().getValue("bankaccountnumber")),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("defaultpay", this));
                    }
                }
                break;
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // For the defaultrec and defaultpay callbacks, any result other than MessageBoxResult.Yes
        // sets the matching flag back to false. Only that answer keeps the new default.
        super.confirmCallBack(messageBoxClosedEvent);
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        if (StringUtils.equals(id,"defaultrec") && !MessageBoxResult.Yes.equals(res)) {
            getModel().setValue("isdefaultrec", false);
        }
        if (StringUtils.equals(id,"defaultpay") && !MessageBoxResult.Yes.equals(res)) {
            getModel().setValue("isdefaultpay", false);
        }
    }

    /**
     * 初始化接口版本下拉列表
     */
    private void initBankVersionBox(boolean isSelectFirst) {
        // Adds one combo item per entry of the map returned for the current record. The key is the
        // item value, and the caption is the value, two spaces, then the key: key K1 with value V1
        // gives caption "V1  K1" and value K1. A null map leaves the combo unchanged.
        try {
            Map<String, String> bankVersionMap = BankServiceHelper.getBankLoginId(getModel().getDataEntity());
            if (null != bankVersionMap) {
                List<ComboItem> bankVersionItems = new ArrayList<>(bankVersionMap.size());
                for (Map.Entry<String, String> entry : bankVersionMap.entrySet()) {

                    ComboItem item = new ComboItem(new LocaleString(entry.getValue() + "  " + entry.getKey()), entry.getKey());
                    bankVersionItems.add(item);
                }

                ComboEdit bankVersion = this.getControl("bankinterface");
                bankVersion.setComboItems(bankVersionItems);
                // With isSelectFirst, the first item becomes the field value. If the map is empty,
                // get(0) throws, which reaches the catch below.
                if (isSelectFirst) {
                    // 默认选中第一个接口版本
                    getModel().setValue("bankinterface", bankVersionItems.get(0).getValue());
                }
            }
        } catch (Exception e) {
            // Every failure is logged. With isSelectFirst the exception is rethrown so
            // propertyChanged can reset the flag; otherwise only a notification is shown.
            logger.error("初始化银行接口下拉列表异常。", e);
            if (isSelectFirst) {
                throw e;
            }
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    private void currencyChange(DynamicObjectCollection currencys) {
        // A null or empty collection returns early, leaving the default currency and its
        // visibility unchanged.
        if (EmptyUtil.isEmpty(currencys)) {
            return;
        }
        IDataModel model = this.getModel();
        int size = currencys.size();
        if (size != 0) {
            DynamicObject currency = currencys.get(0);
            if (!EmptyUtil.isEmpty(currency.get("fbasedataid"))) {
                // The first currency becomes the default. defCurrencyChange then receives the
                // object the model resolves from that pk, and copies it to managecurrency.
                model.setValue("defaultcurrency", (Long)((DataEntityBase)currency.get("fbasedataid")).getPkValue());
                defCurrencyChange(model.getValue("defaultcurrency"));
            }
        }

        // The default currency field is shown only when more than one currency is chosen. For
        // example, one currency hides it with that currency as the default, while two show it with
        // the first as the default.
        if (size <= 1) {
            this.getView().setVisible(false, new String[] {"defaultcurrency"});
        } else {
            this.getView().setVisible(true, new String[] {"defaultcurrency"});
        }

    }

    private void defCurrencyChange(Object propValue) {
        // Copies the default currency to managecurrency when present. Strategy is cleared in every
        // case, because its picker filters on the default currency.
        if (!EmptyUtil.isEmpty(propValue)) {
            DynamicObject defCurrency = (DynamicObject)propValue;
            this.getModel().setValue("managecurrency", defCurrency);
        }
        //清空资金策略信息
        this.getModel().setValue("strategy", null);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only preclose is handled: the opener's createorg custom parameter is copied into the
        // operation's option variables under the same key.
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        if (Objects.equals("preclose", operateKey)) {
            String createOrg = (String)this.getView().getFormShowParameter().getCustomParam("createorg");
            FormOperate operate = (FormOperate)args.getSource();
            operate.getOption().setVariableValue("createorg", createOrg);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        OperationResult result = args.getOperationResult();
        // Without an operation result nothing is done, not even the save handling below.
        if (null == result) {
            return;
        }

        if(result.isSuccess()) {
            if (operateKey.equals("preclose")) {
                DynamicObject company = bankAcct.getDynamicObject("company");
                Map<String, Object> param = new HashMap<>();
                Map<String, Object> customParam = new HashMap<>();
                // The close forms receive the whole account entity as the accountbank custom
                // parameter.
                customParam.put("accountbank", bankAcct);
                param.put("customParam", customParam);
                // When the company's AM002 parameter is true, or the account is an inner account,
                // the close bill opens in a tab. Otherwise the close-detail form opens as a modal
                // with a callback, and closedCallBack handles its result.
                boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(company.getLong("id"), TmcParamEnum.AM002.getValue());
                if (isCloseAcctByProcess || BankAcctHelper.isInnerAcct(bankAcct)) {
                    param.put("formId", "am_acctclosebill");
                    param.put("showType", ShowType.MainNewTabPage);
                    AmCommonHelper.showWebBill(param, this);
                } else {
                    param.put("formId", "am_acctclosedetail");
                    param.put("showType", ShowType.Modal);
                    param.put("needCallBack", true);
                    AmCommonHelper.showWebForm(param, this);
                }
            }

            if (operateKey.equals("change")) {
                Object pkValue = bankAcct.getPkValue();
                // 根据参数决定是通过变更流程还是编辑页面变更
                boolean isChangeApply = AmParameterHelper.getAppBoolParameter(((DynamicObject)this.getModel().getValue("company")).getLong("id"), TmcParamEnum.AM003.getValue());
                if (!isChangeApply) {
                    // When AM003 is false for the company, only a tip is shown and no change bill
                    // opens.
                    this.getView().showTipNotification(ResManager.loadKDString("当前账户所属资金组织没有开启【银行账户必须通过变更流程变更】参数，无需走变更流程", "BankAccountEdit_2", "tmc-am-formplugin", new Object[0]));
                } else {
                    Map<String, Object> param = new HashMap<>();
                    Map<String, Object> customParam = new HashMap<>();
                    // The change apply form receives the account pk as a one-element JSON array,
                    // for example [123].
                    customParam.put("accountbank", JSON.toJSONString(new Object[]{pkValue}));
                    param.put("customParam", customParam);
                    param.put("formId", "am_changeapply");
                    param.put("showType", ShowType.MainNewTabPage);
                    AmCommonHelper.showWebBill(param, this);
                }
            }

            if (operateKey.equals("uncloseacct") || operateKey.equals("closeacct")) {
                // The refresh reloads the new account status, and handleBtnShow then recomputes
                // the buttons from it.
                this.getView().invokeOperation("refresh");
                this.handleBtnShow();
            }

            if (operateKey.equals("save")) {
                // After a successful save the status field is shown, since it was hidden while the
                // record was new.
                this.getView().setVisible(true, new String[] {"acctstatus"});
                loadFields();
            }
        }
        // 保存后未标记币别减少时刷新资金组织，并重新加载字段
        if (operateKey.equals("save")) {
            FormOperate operate = (FormOperate)args.getSource();
            // currencyIsReduce is read from the save operation's option variables and defaults to
            // null. When it is empty, the company field's view is updated.
            String currencyIsReduce = operate.getOption().getVariables().getOrDefault("currencyIsReduce",null);
            if(StringUtil.isEmpty(currencyIsReduce)) {
                getView().updateView("company");
            }
            // This block runs whether or not the save succeeded, so the fields are reloaded after
            // a failed save too.
            loadFields();
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        // Only the close-detail modal is handled. Null return data means the modal closed without
        // returning values, so no close runs.
        if (StringUtils.equals(action, "am_acctclosedetail")) {
            Map<String, Object> data = (Map)closedCallBackEvent.getReturnData();
            if (data != null) {
                Date closeDate = (Date)data.get("closedate");
                String reason = (String)data.get("closereason");
                OperateOption option = OperateOption.create();
                option.setVariableValue("closereason", reason);
                option.setVariableValue("closedate", DateUtils.formatString(closeDate, "yyyy-MM-dd HH:mm:ss"));
                // The reason and the close date, formatted to seconds, are passed as option
                // variables to the closeacct operation.
                this.getView().invokeOperation("closeacct", option);
            }
        }

    }

    // 账户状态控制按钮显示
    private void handleBtnShow() {
        // Sets buttons and attachment editing from acctstatus. Normal enables attachments and
        // shows close, except on a new record where both close buttons are hidden. Closing hides
        // close, unclose and save and locks attachments. Closed hides close and save and locks
        // attachments. Other statuses leave these controls unchanged.
        DynamicObject bankAcct = this.getModel().getDataEntity();
        String acctStatus = bankAcct.getString("acctstatus");
        IFormView view = this.getView();
        if (BankAcctStatusEnum.NORMAL.getValue().equals(acctStatus)) {
            // 已开户附件允许编辑
            this.getView().setEnable(true, new String[] {"attachmentpanelap"});
            BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
            OperationStatus status = billShowParameter.getStatus();
            if (status == OperationStatus.ADDNEW) {
                view.setVisible(false, new String[] {"barcloseacct", "baruncloseacct"});
            } else {
                view.setVisible(true, new String[] {"barcloseacct"});
                view.setVisible(false, new String[] {"baruncloseacct"});
                view.setVisible(true, new String[] {"bar_save"});
            }
        }

        if (BankAcctStatusEnum.CLOSING.getValue().equals(acctStatus)) {
            view.setVisible(false, new String[] {"barcloseacct", "baruncloseacct", "bar_save"});
            this.getView().setEnable(false, new String[] {"attachmentpanelap"});
        }

        if (BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus)) {
            view.setVisible(false, new String[] {"barcloseacct", "bar_save"});
            this.getView().setEnable(false, new String[] {"attachmentpanelap"});

            long currentOrg = bankAcct.getLong("company");
            boolean closeMustByPro = AmParameterHelper.getAppBoolParameter(currentOrg, TmcParamEnum.AM002.getValue());
            // When the company's AM002 parameter is true, unclose is hidden. Otherwise it is shown
            // for closed accounts.
            if (closeMustByPro) {
                view.setVisible(false, new String[] {"baruncloseacct"});
            } else {
                view.setVisible(true, new String[] {"baruncloseacct"});
            }
        }
        // 默认隐藏变更提示
        view.setVisible(false, new String[] {"changetipsap"});
    }

    private void verifyProcParam() {
        IDataModel model = this.getModel();
        DynamicObject bankAcct = model.getDataEntity();
        // 参数设置【银行开户是否强制从开户流程走】，新增时提示
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus status = billShowParameter.getStatus();
        DynamicObject company = bankAcct.getDynamicObject("company");
        // A missing company leaves the value as "0", so no tip is shown and nothing is cleared.
        String isOpenByProcess = "0";
        if (!EmptyUtil.isEmpty(company)) {
            isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
        }
        // Only a new record whose company has AM001 equal to "1" shows the tip. Company and
        // openorg are then cleared, leaving the record without a company until the user chooses
        // again.
        if (status == OperationStatus.ADDNEW && "1".equals(isOpenByProcess)) {
            this.getView().showTipNotification((new AmBizResource()).getErrorUndIrectopen());
            // 清空资金组织和开户单位，供重新选择
            model.setValue("company", null);
            model.setValue("openorg", null);
        }
    }

}
