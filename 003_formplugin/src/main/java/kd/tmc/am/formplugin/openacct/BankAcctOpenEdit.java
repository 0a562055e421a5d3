/*
 * Drives the bank account opening bill form by filling defaults, switching fields on and off, and
 * filtering lookups as the bill moves through its statuses. New and copied bills get the current
 * user as applier, a manager if none is set, and a name taken from the open org. New bills also
 * get the currency list of the most recently created bill. On every bind, the status, the scene
 * and the financial org type decide which field groups are editable, visible or required, and an
 * embedded bank list form is shown for the applying company. Field changes keep dependent values
 * in step: bank, strategy, default and managed currency, and the bank interface options, which are
 * held in the combo items of "bankinterface". Lookup listeners and the close callback restrict and
 * return bank and currency choices.
 */
package kd.tmc.am.formplugin.openacct;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.ErrorCodeUtils;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class BankAcctOpenEdit extends AbstractBillPlugIn {

	/**
	 * Account detail fields. They are visible in audit or review status, and visible and editable
	 * only in handle status when the form was opened with scene AUDITFLOW.
	 */
	private static String[] FEILDS = new String[]{"bankaccountnumber", "acctname", "englishname", "opendate", "shortnumber",
			"comment", "fs_manageinfo", "name"};

	/**
	 * Application fields, which are editable only while the bill is in SAVE status.
	 */
	private static String[] REVFEILDS = new String[]{"company", "openorg", "finorgtype", "bank", "muiticurrency", "defaultcurrency",
			"acctstyle", "accttype", "acctproperty", "reason", "applytime", "applier"};

	/**
	 * Bank information fields, shown only for bank or finance company org types in SAVE or SUBMIT
	 * status.
	 */
	private static String[] FS_BANKINFO = new String[]{"bebankfunc", "bankinterface","isopenbank","bankfunc","fs_bankinfo","nooperbeireason","noopenlinereason"};

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		initControlEvi();
		BasedataEdit bank = (BasedataEdit) this.getControl("bank");
		// A second listener on the bank lookup, added alongside the list filter from
		// initControlEvi, so that the chosen bank comes back through closedCallBack.
		bank.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				// Read at selection time, so a type the user set after the form opened counts.
				String finOrgType = Objects.toString(BankAcctOpenEdit.this.getModel().getValue("finorgtype"));
				beforeF7SelectEvent.getFormShowParameter()
						.setCloseCallBack(new CloseCallBack(BankAcctOpenEdit.this, "resin"));
				// Objects.toString turns a missing type into the text "null", so an empty type
				// never matches and the flag is not set.
				if(finOrgType.equals(FinOrgTypeEnum.BANK.getValue())){
					beforeF7SelectEvent.getFormShowParameter().setCustomParam("resin", Boolean.TRUE);
				}
			}
		});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IBillModel model = (IBillModel) this.getModel();
		DynamicObject openBill = model.getDataEntity();
		// The request context holds the logged-in user's id, which is converted here to a Long key
		// for the user fields.
		Long currentUser = Long.valueOf(RequestContext.get().getUserId());
		model.setValue("applier", currentUser);

		if (model.getValue("openorg") != null) {
			model.setValue("name", ((DynamicObject) this.getModel().getValue("openorg")).getString("name"));
		}

		if (model.getValue("manager") == null) {
			model.setValue("manager", currentUser);
		}

		getView().setVisible(false, new String[]{"defaultcurrency"});
		// Loads only the currency list of the newest bill of any company, by creation time
		// descending with a limit of 1; with no bills yet nothing is carried over.
		DynamicObject[] lastBillArr = TmcDataServiceHelper.load("am_accopenbill","muiticurrency", new QFilter[0],
					"createtime desc", 1);
		if (lastBillArr.length > 0){// 将上一单的币种带入下一单
			DynamicObjectCollection lastCurrencies = lastBillArr[0].getDynamicObjectCollection("muiticurrency");
			model.setValue("muiticurrency",lastCurrencies);
			// Sets the default currency to the first carried currency and shows that field again
			// when more than one currency was carried.
			this.currencyChange(lastCurrencies);
		}
		DynamicObjectCollection muiticurrency = (DynamicObjectCollection) model.getValue("muiticurrency");
		// 币种为空时隐藏默认币种
		if(EmptyUtil.isEmpty(muiticurrency)){
			getView().setVisible(false, new String[]{"defaultcurrency"});
		}

		DynamicObject company = openBill.getDynamicObject("company");
		// The open org is replaced only when a company is already set and the model defines an
		// open org field.
		if (!EmptyUtil.isEmpty(company) && model.getProperty("openorg") != null) {
			DynamicObject accountOrg = TmcOrgDataHelper.getAccountOrgByFundsOrg(company);
			if(!EmptyUtil.isEmpty(accountOrg)){
				// Maps the company, treated as a funds org, to its accounting org; if no mapping
				// exists the open org keeps its value.
				this.getModel().setValue("openorg", accountOrg);
			}
			// Clears the strategy so it cannot stay tied to the old org.
			this.companyChange(openBill.getDynamicObject("openorg"));
		}
		// 显示动态表单
		DynamicObject applyOrg = (DynamicObject) this.getModel().getValue("company");
		showDynamicBill(applyOrg);
	}

	/**
	 * 显示动态表单
	 */
	private void showDynamicBill(DynamicObject applyOrg){
		// Falls back to id 0 when there is no applying company, so the embedded list still gets a
		// companyid parameter.
		Object id = 0l;
		if(applyOrg!=null){
			id = applyOrg.getPkValue();
		}
		FormShowParameter formShowParameter  = new FormShowParameter();
		// Embeds the bank list read-only inside the acctbanklistflex container rather than opening
		// it as a separate window.
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey("acctbanklistflex");
		formShowParameter.setStatus(OperationStatus.VIEW);
		formShowParameter.setFormId("am_acctbanklist");
		formShowParameter.setSendToClient(true);
		formShowParameter.setCustomParam("companyid", id);
		this.getView().showForm(formShowParameter);
	}

	@Override
	public void afterCopyData(EventObject e) {
		super.afterCopyData(e);
		IDataModel model = this.getModel();
		Long currentUser = Long.valueOf(RequestContext.get().getUserId());
		// A copied bill always takes the copying user as applier, but keeps a manager that was
		// already set.
		model.setValue("applier", currentUser);
		if (model.getValue("manager") == null) {
			model.setValue("manager", currentUser);
		}
		if (model.getValue("openorg") != null) {
			model.setValue("name", ((DynamicObject) this.getModel().getValue("openorg")).getString("name"));
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IBillModel model = (IBillModel) this.getModel();
		DynamicObject openBill = model.getDataEntity();

		BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		OperationStatus status = billShowParameter.getStatus();

		// The bill status on the show parameter is set to AUDIT on every bind, whatever the actual
		// bill status.
		billShowParameter.setBillStatus(BillOperationStatus.AUDIT);
		Object billstatus = model.getValue("billstatus");

		// 办理状态下开户信息为必录项
		if(null != billstatus && BillStatusEnum.HANDLE.getValue().equals(billstatus)){
			((DateEdit)this.getControl("opendate")).setMustInput(true);
			((UserEdit)this.getControl("manager")).setMustInput(true);
			((TextEdit)this.getControl("bankaccountnumber")).setMustInput(true);
			((TextEdit)this.getControl("acctname")).setMustInput(true);
		}

		Object scene = this.getView().getFormShowParameter().getCustomParam("SCENE");

        // Application fields can be edited only before submission; in any other status they are
        // locked.
        if (BillStatusEnum.SAVE.getValue().equals(billstatus)) {
            getView().setEnable(true, REVFEILDS);
		} else {
			getView().setEnable(false, REVFEILDS);
		}
		if (BillStatusEnum.AUDIT.getValue().equals(billstatus) || BillStatusEnum.REVIEW.getValue().equals(billstatus)) {
			getView().setVisible(true, FEILDS);
		} else if (scene != null && scene.equals("AUDITFLOW") && BillStatusEnum.HANDLE.getValue().equals(billstatus)) {
			if (model.getValue("manager") == null) {
				// In the approval flow the handler becomes the manager when none is recorded,
				// since the manager is required in handle status.
				model.setValue("manager", RequestContext.get().getUserId());
			}
			getView().setVisible(true, FEILDS);
			getView().setEnable(true, FEILDS);
		} else {
			getView().setVisible(false, FEILDS);
			getView().setEnable(false, FEILDS);
		}
		String finorgType = openBill.getString("finorgtype");
		// Bank information is hidden for clearing centres; the later block that shows it again
		// covers only banks and finance companies, so this hide holds.
		if (EmptyUtil.isNotEmpty(finorgType) && finorgType.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {//清算中心不显示银行信息
			getView().setVisible(false, new String[] { "fs_bankinfo" });
		}
		initToolButtonStatus();
		// Existing bills reload the interface options without choosing the first one, so the saved
		// interface value is kept.
		if (status == OperationStatus.EDIT || status == OperationStatus.VIEW) {
			if (openBill.getBoolean("issetbankinterface")) {
				this.initBankVersionBox(false);
			}
		}
		//设置默认币种的显隐性
		DynamicObjectCollection currency = openBill.getDynamicObjectCollection("muiticurrency");
		// The default currency is offered only when there is a choice; for example, two currencies
		// show it and one or none hides it.
		if (!EmptyUtil.isEmpty(currency) && currency.size() > 1) {
			getView().setVisible(true, new String[]{"defaultcurrency"});
		} else {
			getView().setVisible(false, new String[]{"defaultcurrency"});
		}
		
		if (EmptyUtil.isNotEmpty(finorgType)&&((finorgType.equals(FinOrgTypeEnum.BANK.getValue())||finorgType.equals(FinOrgTypeEnum.FINCOMP.getValue())))&&(BillStatusEnum.SAVE.getValue().equals(billstatus) ||(BillStatusEnum.SUBMIT.getValue().equals(billstatus)))) {//银行或财务公司在暂存、提交状态下显示银行信息
			getView().setVisible(true, new String[] { "fs_bankinfo" });
			getView().setVisible(true, FS_BANKINFO);
		}
		// Must run before the embedded list is built, because it may clear the company on a new
		// bill; the list then gets company id 0.
		verifyProcParam();
		
		DynamicObject applyOrg = (DynamicObject) this.getModel().getValue("company");
		showDynamicBill(applyOrg);
		
		boolean isBank =(Boolean) this.getModel().getValue("issetbankinterface");
		if(isBank){
			((ComboEdit)this.getControl("bebankfunc")).setMustInput(true);
			((ComboEdit)this.getControl("bankinterface")).setMustInput(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String propName = args.getProperty().getName();
		ChangeData[] valueSet = args.getChangeSet();
		// Only the first changed row is read, so this handling assumes single-value changes.
		Object propValue = valueSet[0].getNewValue();
		IDataModel model = this.getModel();
		switch (propName) {
			case "opendate":
				Date currentDate = DateUtils.getCurrentDate();
				if (!EmptyUtil.isEmpty(propValue)) {
					Date bizDate = (Date) propValue;
					// A future open date is replaced with today's date; the change this triggers
					// passes the check, because a date equal to currentDate is not after it.
					if (bizDate.after(currentDate)) {
						this.getView().showTipNotification((new AmBizResource()).getOpendateError());
						model.setValue("opendate", currentDate);
					}
				}
				break;
			case "openorg":
				if (propValue != null) {
					DynamicObject dynamicObject = (DynamicObject) propValue;
					// The common seal and the bill name both follow the open org's name; clearing
					// the org leaves them unchanged but still clears the strategy.
					this.getModel().setValue("commonseal", dynamicObject.getString("name"));
					this.getModel().setValue("name", dynamicObject.getString("name"));
				}
				this.companyChange((DynamicObject)propValue);
				break;
			case "muiticurrency":
				// A clearing centre may hold only one currency. For example, choosing [CNY, USD]
				// shows a tip and setMultiCurrency trims the list to [CNY].
				if (Objects.equals(model.getValue("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue()) && ((DynamicObjectCollection) propValue).size() > 1) {
					this.getView().showTipNotification((new AmBizResource()).getContMultipleSelectCurrency());
					this.setMultiCurrency();
				}
				currencyChange(propValue);
				break;
			case "defaultcurrency":
				// 将默认币种赋值给管理币种
				if(null !=  propValue){
					// Keeps the managed currency equal to the default currency whenever a default
					// is chosen.
					model.setValue("managecurrency", propValue);
				}
				break;
			case "finorgtype":
                // The bank lookup is filtered by org type, so a bank chosen under the old type is
                // cleared.
                model.setValue("bank", null);
                // 清算中心只保留一个币种
				if (Objects.equals(propValue, FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
					setMultiCurrency();
				}
				break;
            case "issetbankinterface":
            case "bank":
                // A new bank or a newly turned-on interface flag reloads the interface options
                // from the bank service and selects the first one.
                if (model.getDataEntity().getBoolean("issetbankinterface")) {
                    try {
                        this.initBankVersionBox(true);
						((ComboEdit)this.getControl("bankinterface")).setMustInput(true);
						((ComboEdit)this.getControl("bebankfunc")).setMustInput(true);
                    } catch (Exception e) {
                        // On failure the flag is turned off, which runs this handler again through
                        // the else branch and also clears the required mark on the bank function
                        // field.
                        model.setValue("issetbankinterface", false);
                        ((ComboEdit)this.getControl("bankinterface")).setMustInput(false);
                        this.getView().showErrorNotification(e.getMessage());
                    }
                }else {
                	((ComboEdit)this.getControl("bebankfunc")).setMustInput(false);
                }
                break;
		}

	}

	/**
	 * 选择了多个币种时只保留第一个币种
	 */
	private void setMultiCurrency(){
		IDataModel model = this.getModel();
		DynamicObjectCollection muitiCurrency = (DynamicObjectCollection)model.getValue("muiticurrency");
		// Keeps the first selected currency and rebuilds the list through TmcDataServiceHelper;
		// lists with one entry or none are left as they are.
		if(muitiCurrency.size() > 1){
			DynamicObject[] dynamicObjects = {muitiCurrency.get(0).getDynamicObject("fbasedataid")};
			DynamicObjectCollection newMutiCurrency = (DynamicObjectCollection)TmcDataServiceHelper
					.generateMultiPropValue(this.getModel().getDataEntity(), "muiticurrency", dynamicObjects);
			model.setValue("muiticurrency",newMutiCurrency);
		}
	}

	private void initBankVersionBox(boolean isSelectFirst) {
		try {
			// The bank service derives the available interface versions from the whole bill
			// entity.
			Map<String, String> bankVersionMap = BankServiceHelper.getBankLoginId(this.getModel().getDataEntity());
			if (null != bankVersionMap) {
				List<ComboItem> bankVersionItems = new ArrayList<>(bankVersionMap.size());
				for (Map.Entry<String, String> entry : bankVersionMap.entrySet()) {
					// Each option's caption shows the map value and key separated by two spaces,
					// and the key is stored as the option value.
					bankVersionItems.add(new ComboItem(new LocaleString(entry.getValue() + "  " + entry.getKey()), entry.getKey()));
				}
				ComboEdit bankVersion = (ComboEdit) this.getControl("bankinterface");
				bankVersion.setComboItems(bankVersionItems);
				if (isSelectFirst) {
					// With an empty map, get(0) throws; the catch below turns this, like any other
					// failure, into an AmException carrying the original message.
					this.getModel().setValue("bankinterface", bankVersionItems.get(0).getValue());
				}
			}
		} catch (Exception e) {
			throw new AmException(ErrorCodeUtils.create("errorCode", e.getMessage()));
		}
	}

	private void currencyChange(Object propValue){
		DynamicObjectCollection currencys = (DynamicObjectCollection)propValue;
		// An empty or missing list returns early and leaves the default currency and its
		// visibility as they were.
		if (EmptyUtil.isEmpty(currencys)) {
			return;
		}
		IDataModel model = this.getModel();
		int size = currencys.size();
		if(size != 0){
			DynamicObject currency = currencys.get(0);
			// Sets the default currency to the first currency's key. Through propertyChanged this
			// also sets the managed currency, and defCurrencyChange then sets it again from the
			// model.
			model.setValue("defaultcurrency",(Long)((DataEntityBase)currency.get("fbasedataid")).getPkValue());
			this.defCurrencyChange(model.getValue("defaultcurrency"));
		}

		// One currency hides the default currency field and two or more show it.
		if(size <= 1){
			getView().setVisible(false, new String[]{"defaultcurrency"});
		} else {
			getView().setVisible(true, new String[]{"defaultcurrency"});
		}
	}


	private void initControlEvi() {
		// The lambdas below hold this entity and read it each time a lookup opens, so they see the
		// current values.
		DynamicObject openBill = this.getModel().getDataEntity();
		BasedataEdit multiCurrency = (BasedataEdit) this.getControl("muiticurrency");
		multiCurrency.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// Currency choices are limited to records with status C and enable 1.
			QFilter qFilter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
			showParameter.getListFilterParameter().setFilter(qFilter);
		});

		BasedataEdit defaultCurrencyF7 = (BasedataEdit) this.getControl("defaultcurrency");
		defaultCurrencyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// The default currency may only be picked from the currencies already on the bill.
			DynamicObjectCollection currencyCol = openBill.getDynamicObjectCollection("muiticurrency");
			Set<Long> currencyIDs = new HashSet<>();
			for (DynamicObject prop : currencyCol) {
				currencyIDs.add((Long) ((DataEntityBase) prop.get("fbasedataid")).getPkValue());
			}

			QFilter qFilter = new QFilter("id", "in", currencyIDs);
			showParameter.getListFilterParameter().setFilter(qFilter);
		});

		BasedataEdit bankF7 = (BasedataEdit) this.getControl("bank");
		bankF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			String finOrgType = Objects.toString(this.getModel().getValue("finorgtype"));
			final String TYPE_FINCOMP = "3";
			// Banks are filtered by the current org type. For type "3" the list is also limited to
			// records whose org is 0.
			QFilter qFilter = new QFilter("finorgtype.type", "in", finOrgType);
			if (TYPE_FINCOMP.equals(finOrgType)) {
				qFilter = qFilter.and(new QFilter("org", "=",0L));
			}
			showParameter.getListFilterParameter().setFilter(qFilter);
		});

		BasedataEdit strategyF7 = (BasedataEdit) this.getControl("strategy");
		strategyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// Only strategies whose currency equals the bill's default currency are offered.
			QFilter qFilter = new QFilter("currency.id", "in", openBill.getLong("defaultcurrency.id"));
			showParameter.getListFilterParameter().setFilter(qFilter);
		});
	}

	private void initToolButtonStatus() {
		DynamicObject openBill = this.getModel().getDataEntity();
		String billstatus = openBill.getString("billstatus");
		// In SAVE status the form shows save and submit; in any other status it shows view flow
		// and unsubmit instead.
		if (billstatus.equals(BillStatusEnum.SAVE.getValue())) {
			getView().setVisible(true, new String[]{"bar_save", "bar_submit"});
			getView().setVisible(false, new String[]{"bar_viewflow", "bar_unsubmit"});
		} else {
			getView().setVisible(false, new String[]{"bar_save", "bar_submit"});
			getView().setVisible(true, new String[]{"bar_viewflow", "bar_unsubmit"});
		}
	}


	private void companyChange(DynamicObject propValue) {
		// The strategy is cleared whatever org is passed, so it has to be chosen again.
		this.getModel().setValue("strategy", null);
	}

	private void defCurrencyChange(Object propValue) {
		if (!EmptyUtil.isEmpty(propValue)) {
			// The value is expected to be the currency record, which is copied as is into the
			// managed currency.
			DynamicObject defCurrency = (DynamicObject)propValue;
			this.getModel().setValue("managecurrency",defCurrency);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The action id is not checked, so any closed child form that returns one of these two
		// types sets the bank.
		Object returnData = closedCallBackEvent.getReturnData();
		if (null != returnData) {
			if(returnData instanceof JSONArray) {
				// A JSON array result is treated as selected bank ids; the first one is looked up
				// through the bebank field of bd_finorginfo, and nothing changes when no record
				// matches.
				DynamicObject bank = QueryServiceHelper.queryOne("bd_finorginfo", "id", new QFilter[]{new QFilter("bebank","in",((JSONArray)returnData).get(0))});
				if(null != bank){
					this.getModel().setValue("bank", bank.get("id"));
				}
			}else if(returnData instanceof ListSelectedRowCollection) {
				// A list selection result sets the bank directly from the first selected row's
				// key.
				this.getModel().setValue("bank", ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue());
			}
		}
	}

	/**
	 * 校验是否走流程开户
	 */
	private void verifyProcParam(){
		IDataModel model = this.getModel();
		DynamicObject openBill = model.getDataEntity();
		BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
		OperationStatus status = billShowParameter.getStatus();
		DynamicObject company = openBill.getDynamicObject("company");
		// Defaults to "0" when no company is set, so a new bill without a company gets the tip.
		String isOpenByProcess = "0";
		if(!EmptyUtil.isEmpty(company)){
			// Reads the company's AM001 application parameter to decide whether accounts are
			// opened through this process.
			isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
		}
		// Only new bills are checked: when the parameter is "0" the tip shows for 7000 ms, and
		// both company and open org are cleared. Clearing the open org also clears the strategy
		// through propertyChanged.
		if(status == OperationStatus.ADDNEW &&  "0".equals(isOpenByProcess)){
			this.getView().showTipNotification((new AmBizResource()).getErrorDirecTopen(), 7000);
			model.setValue("company", null);
			model.setValue("openorg", null);
		}
	}

}
