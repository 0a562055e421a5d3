/*
 * Form logic for a change application on a bank account: each row of entryentity names one field
 * of the am_accountbank entity, shows its current value and collects the new one. Choosing
 * e_changefield reads the account's current value into e_beforechange, and setting e_beforechange
 * or e_afterchange refreshes a readable caption in the matching "name" field. Clicking the
 * after-change cells routes by the field's property type: a base data picker, a multi-select
 * picker, a modal value form whose close callback writes e_afterchange, or a tip for text. The
 * header accountbank must be set before any row works, because fieldChange and the default-account
 * checks read it.
 */
package kd.tmc.am.formplugin.changeapply;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.enums.AmPropertyTypeEnum;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * Every handler that works on a row takes the current row of entryentity. The list of changeable
 * fields depends on the header account, so afterCreateNewData has to set accountbank before the
 * combo is built in afterBindData.
 */
public class ChangeApplyEdit extends AbstractBillPlugIn {

	/**
	 * Configuration entity. Only its first loaded record is used, and its showfields string lists
	 * which account fields may be changed.
	 */
	private static final String AM_CHANGEAPPLY_CONFIG = "am_changeapply_config";
	/**
	 * Exclusion list passed to the field-column lookup for ordinary accounts.
	 */
	private static final String[] HIDE_FIELDS = {"sourcedata","modifier","netbank","number","scorg","sourcebillid","authquerpt","acctstatus","status","modifytime","financialchapter","ismulcurrency","createtime","creator","inneracct","org","bankaccountnumber","closereason","bitindex","srcindex","finorgtype","commonseal","legalperson"};
	/**
	 * The same names as HIDE_FIELDS plus further bank-related fields such as bank, currency and
	 * bankinterface. It is used when the account's finorgtype is "1".
	 */
	private static final String[] HIDE_INNER_FIELDS = {"sourcedata","modifier","netbank","number","scorg","sourcebillid","authquerpt","acctstatus","status","modifytime","financialchapter","ismulcurrency","createtime","creator","inneracct","org","bankaccountnumber","closereason","bitindex","srcindex","finorgtype","commonseal","legalperson","isopenbank","bankfunc","currencyname","issetbankinterface","nooperbeireason","defaultcurrency","currency","bankinterface","enable","bank","noopenlinereason"};
	@Override
	public void registerListener(EventObject e) {
		// click only reacts to e_afterchange and e_afterchangename, so the e_beforechange
		// registration has no effect there.
		this.addClickListeners("e_beforechange", "e_afterchange", "e_afterchangename"); // 注册按钮监听事件
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// The page closes without asking about unsaved changes.
		e.setCheckDataChange(false);
	}

	@Override
	public void afterCreateNewData(EventObject e) {

		IBillModel model = ((IBillModel) this.getModel());
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Custom param "accountbank" is a JSON array of account ids. A missing param gives a null
		// string, which yields a null list and skips all row creation.
		List<Object> bankAcctIds = JSONArray
				.parseArray(customParams.get("accountbank") == null ? null : customParams.get("accountbank").toString(), Object.class);

		if (bankAcctIds != null && bankAcctIds.size() > 0) {

			// One entryentity2 row is created for each id passed in, in the order given.
			for (final Object bankAcctId : bankAcctIds) {
				int rowIndex = this.getModel().createNewEntryRow("entryentity2");
				this.getModel().setValue("e_accountbank", bankAcctId, rowIndex);
			}
			// The header takes the first id. The next line depends on this, because it reads that
			// account's company to fill the header company.
			model.setValue("accountbank", bankAcctIds.get(0));
			model.setValue("company", ((DynamicObject) this.getModel().getValue("accountbank")).getDynamicObject("company").getPkValue());

			// Rows added through the model are not shown until the entry grid is refreshed.
			this.getView().updateView("entryentity2");
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {		
		// The combo below is rebuilt from config each time data is bound.
		super.beforeBindData(e);
		initBillBusinessFieldComboEditControl();
	}

	/**
	 * 初始化变更字段控件为下拉框
	 */
	@SuppressWarnings("unchecked")
	private void initBillBusinessFieldComboEditControl() {

		// The items come from getFields, so they depend on the config record and on the header
		// account's finorgtype. The order follows the returned map's iteration order, not the
		// order in showfields.
		final ComboEdit businessBillComboEdit = (ComboEdit) this.getControl("e_changefield");
		final Map<String, LocaleString> fieldColumn  = getFields();
		final List<ComboItem> businessBillComboItemList = new ArrayList<>(fieldColumn.size());

		for (final Map.Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
			final LocaleString displayName = entry.getValue();
			final String key = entry.getKey();
			final ComboItem comboItem = new ComboItem();
			// closedate and createorg are never offered, even if the config lists them.
			if("closedate".equals(key) || "createorg".equals(key)) {
				continue;
			}
			else if ("managecurrency".equals(key)) {
				comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费币别", "ChangeApplyEdit_0", "tmc-am-formplugin")));
				comboItem.setValue(key);
			}else if ("acctmanageamt".equals(key)) {
				comboItem.setCaption(new LocaleString(ResManager.loadKDString("账户管理费金额", "ChangeApplyEdit_1", "tmc-am-formplugin")));
				comboItem.setValue(key);
			}else {
				comboItem.setCaption(displayName);
				comboItem.setValue(key);
			}
			businessBillComboItemList.add(comboItem);
		}
		businessBillComboEdit.setComboItems(businessBillComboItemList);
	}
	
	/**
	 * 变更字段多选框的字段值
	 */
	private Map<String,LocaleString> getFields() {
		// Field metadata is always read from am_accountbank, whatever entity the bill itself is.
		final String businessBill = "am_accountbank";
		// No filter is given, so every config record is loaded and only the first is used. With no
		// records the method returns an empty map and the combo ends up empty.
		final DynamicObject[] showFieldDys = TmcDataServiceHelper.load(AM_CHANGEAPPLY_CONFIG, "id,billno,showfields,company", null);
		if(showFieldDys.length > 0) {
			DynamicObject showFieldDy = showFieldDys[0];
			// 要展示的字段
			final String showFieldStr = showFieldDy.getString("showfields");
			// Blank names from stray commas are dropped. For example "name,,currency" gives {name,
			// currency}.
			final Set<String> keySet = Arrays.stream(showFieldStr.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
				
			// afterCreateNewData sets accountbank from the custom params; a new bill opened without
			// them has none yet.
			final DynamicObject accountBank = getModel().getDataEntity(true).getDynamicObject("accountbank");
			// A null account, or any finorgtype other than "1", takes the HIDE_FIELDS branch.
			if (accountBank != null && "1".equals(accountBank.getString("finorgtype"))) {
				final Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(businessBill,false,true,HIDE_INNER_FIELDS);
				// 获取指定字段
				return fieldColumn.entrySet().stream()
						.filter(entry->keySet.contains(entry.getKey()))
						.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
			} 
			else {
				final Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(businessBill,false,true,HIDE_FIELDS);
				// 获取指定字段
				return fieldColumn.entrySet().stream()
						.filter(entry->keySet.contains(entry.getKey()))
						.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
			}
		}
		return new HashMap<>(1);
	}

	@Override
	public void click(EventObject evt) {
		// Both after-change cells share this routing. The property is looked up by the code stored
		// in e_changefield on the current row. If no field is chosen the lookup gives null, no
		// branch matches and the click does nothing.
		final String btnKey = ((Control) evt.getSource()).getKey();
		if ("e_afterchange".equals(btnKey) || "e_afterchangename".equals(btnKey)) {
			final int row = getModel().getEntryCurrentRowIndex("entryentity");
			final MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
			final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
			final String fieldName = (String)getModel().getValue("e_changefield",row);
			final IDataEntityProperty property = allFields.get(fieldName);
			// Base data fields open the picker bound to e_basedata. Its propertyChanged branch
			// then copies the picked record's name into e_afterchange.
			if(property instanceof BasedataProp) {
				final ItemClassEdit baseData = (ItemClassEdit)getControl("e_basedata");
				baseData.click();
			}else if(property instanceof TextProp) {
				getView().showTipNotification(ResManager.loadKDString("文本类型请直接输入", "ChangeApplyEdit_2", "tmc-am-formplugin"));
			}else if(property instanceof MulBasedataProp) {
				if("currency".equals(fieldName)) {
					final MulBasedataEdit baseData = (MulBasedataEdit)getControl("e_currency");
					baseData.click();
				}else if("settlementtype".equals(fieldName)){
					final MulBasedataEdit baseData = (MulBasedataEdit)getControl("e_settlementtype");
					baseData.click();
				}
			}else if (property instanceof ComboProp
					|| property instanceof DateProp
					|| property instanceof BooleanProp
					|| property instanceof AmountProp
					) {
				// Combo, date, boolean and amount fields are edited in a modal form. Its result
				// comes back through closedCallBack under the id "defaultvalue".
				final FormShowParameter parameter = createComBoxDefaultValue(row, property, fieldName);
				getView().showForm(parameter);
			}
		}
	}
	/**
	 * 打开添加默认值弹窗
	 *
	 * @param row 分录的操作行
	 */
	private FormShowParameter createComBoxDefaultValue(int row, IDataEntityProperty property, String fieldName) {
		// Builds the parameters for the modal value form am_changeapply_cdv. propType tells that
		// form how to edit, and comBoxValue gives it either the choices or the current value.
		final FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("am_changeapply_cdv");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		String propType = null;
		String comBoxValue = null;
		if(property instanceof BooleanProp) {
			// Booleans get a fixed resource string made of value:caption pairs joined by commas.
			comBoxValue = ResManager.loadKDString("true:是,false:否", "CrossTranTypeEdit_1", "tmc-bei-formplugin");
			propType = AmPropertyTypeEnum.BOOLEAN_PROP.getValue();
		}else if(property instanceof ComboProp) {
			if(((ComboProp)property).getComboItems().size()> 0) {
				// bebankfunc and bankfunc are flagged as multi-select combos. Every other combo is
				// single-select, although both get the same value:name list. For example, items
				// with values A and B give "A:<name of A>,B:<name of B>".
				if ("bebankfunc".equals(fieldName) || "bankfunc".equals(fieldName)) {
					comBoxValue = StringUtils.join(((ComboProp) property).getComboItems().stream().map(o -> o.getValue() + ":" + o.getName())
							.toArray(), ",");
					propType = AmPropertyTypeEnum.MUL_COM_BOX_PROP.getValue();
				}else {
					comBoxValue = StringUtils.join(((ComboProp) property).getComboItems().stream().map(o -> o.getValue() + ":" + o.getName())
							.toArray(), ",");
					propType = AmPropertyTypeEnum.COM_BOX_PROP.getValue();
				}
		    }else {
		    	// A combo with no items still opens the form, with an empty choice list.
		    	comBoxValue = "";
		    	propType = AmPropertyTypeEnum.COM_BOX_PROP.getValue();
		    }
		}else if(property instanceof DateProp) {
			 // Date and amount fields pass the row's current before-change text as comBoxValue. It
			 // is also passed as defaultValue below.
			 comBoxValue = (String) getModel().getValue("e_beforechange",row);
			 propType = AmPropertyTypeEnum.DATE_PROP.getValue();
		} else if(property instanceof AmountProp) {
			 comBoxValue = (String) getModel().getValue("e_beforechange",row);
			 propType = AmPropertyTypeEnum.AMOUNT_PROP.getValue();
		}
		parameter.setCustomParam("propType", propType);
		parameter.setCustomParam("comBoxValue", comBoxValue);
		parameter.setCustomParam("defaultValue", getModel().getValue("e_beforechange", row));
		// 设置弹窗关闭回调
		parameter.setCloseCallBack(new CloseCallBack(this, "defaultvalue"));
		return parameter;
	}
	
	/**
	 * Builds combo items for the bank interface field from the login versions of the header
	 * account's bank. Any exception yields an empty or partial list. It only shows the message
	 * when isShowMsg is true, and fieldChange passes false.
	 */
	private List<ValueMapItem> initBankVersionBox(boolean isShowMsg) {
		List<ValueMapItem> bankVersionItems = new ArrayList<>(0);
		try {

			DynamicObject accountbank = getModel().getDataEntity(true).getDynamicObject("accountbank");
			DynamicObject finOrg = accountbank.getDynamicObject("bank");
			// The bank reference is reloaded with id, name, number and bank_cate and set back on
			// the model's account before the helper reads it.
			finOrg = BusinessDataServiceHelper.loadSingle(finOrg.getPkValue(), finOrg.getDynamicObjectType().getName(), "id,name,number,bank_cate");
			accountbank.set("bank", finOrg);
			//获取可用版本
			Map<String, String>  bankVersionMap = BankServiceHelper.getBankLoginId(accountbank);
			if (null != bankVersionMap) {
				for (Map.Entry<String, String> entry : bankVersionMap.entrySet()) {
					// The map key becomes the item value and the caption is value, two spaces,
					// key. For example, the entry K→V gives the caption "V  K".
					ValueMapItem item = new ValueMapItem(null, entry.getKey(), new LocaleString(entry.getValue() + "  " + entry.getKey()));
					bankVersionItems.add(item);
				}
			}
		} catch (Exception e) {
			if (isShowMsg) {
				this.getView().showErrorNotification(e.getMessage());
			}
		}
		return bankVersionItems;
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		if ("defaultvalue".equals(closedCallBackEvent.getActionId())) {
			final String returnData = (String) closedCallBackEvent.getReturnData();
			// A blank result, for example from cancelling the modal, leaves e_afterchange
			// unchanged. A non-blank result is written with setValue, so the e_afterchange branch
			// of propertyChanged runs on it.
			if (StringUtils.isNotBlank(returnData)) {
				final int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
				getModel().setValue("e_afterchange", returnData, entryCurrentRowIndex);
			}
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		int row = getModel().getEntryCurrentRowIndex("entryentity");
		// Only the first entry of the change set is read.
		Object oldValue = e.getChangeSet()[0].getOldValue();
		Object newValue = e.getChangeSet()[0].getNewValue();

		switch(key){
			case "e_basedata":
				DynamicObject newValueDy = (DynamicObject)newValue;
				if(Objects.nonNull(newValueDy)) {
					getModel().setValue("e_afterchange", newValueDy.get("name"), row);
					// e_afterchange gets the picked record's name, not its id.
					getModel().setValue("e_basedata", newValueDy, row);
				}
				break;
			case "e_changefield":
				String oldValueStr = (String)oldValue;
				String newValueStr = (String)newValue;
				fieldChange(oldValueStr,newValueStr,row);
				break;
			case "e_currency":
			case "e_settlementtype":
				DynamicObjectCollection newValueColl = (DynamicObjectCollection)newValue;
				// Selected records are joined by name with a full-width semicolon. The
				// e_afterchange currency check splits on that same separator.
				String join = newValueColl.stream().map(c -> c.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining("；"));
				// Unlike most row writes here, no row index is passed.
				getModel().setValue("e_afterchange", join);
				break;
			case "e_afterchange":
				String beforeChange = (String) getModel().getValue("e_beforechange", row);
				String fieldName = (String) getModel().getValue("e_changefield", row);
				String AfterNewValueStr = (String)newValue;
				final MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
				final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
				IDataEntityProperty property = allFields.get(fieldName);
				// The caption is refreshed first, so it also follows a value that a later check
				// clears.
				initChangeName(key, property, AfterNewValueStr, row);
				if (StringUtils.isNotEmpty(beforeChange)
						&& StringUtils.isNotEmpty(AfterNewValueStr)
						&& property instanceof MulBasedataProp
						&& "currency".equals(fieldName)
				) {
					// Currency may only grow: every name before the change must still be in the
					// new list. For example, before "USD；EUR" and after "USD" fails and
					// e_afterchange is cleared. After "USD；EUR；JPY" passes.
					boolean isAll = containArray(beforeChange.split("；"), AfterNewValueStr.split("；"));
					if (!isAll) {
						getView().showTipNotification(ResManager.loadKDString("只能增加币别，不能减少币别", "ChangeApplyEdit_3", "tmc-am-formplugin"));
						getModel().setValue("e_afterchange", null);
					}
				}
				if ("true".equals(AfterNewValueStr) && property instanceof BooleanProp && "isdefaultrec".equals(fieldName)) {
					// Marking this account as default receiving looks for other accounts of the
					// same company already flagged that way and not closed. If any exist, the user
					// must confirm, and the message names the first one found.
					DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks",
							"company,isdefaultpay,isdefaultrec,bankaccountnumber",
							new QFilter[] { new QFilter("id", "!=", ((DynamicObject)getModel().getValue("accountbank")).getPkValue()),
							new QFilter("company", "=", ((DynamicObject)getModel().getValue("accountbank")).getDynamicObject("company").getPkValue()),
							new QFilter("isdefaultrec", "=", Boolean.TRUE),
							new QFilter("acctstatus", "!=", "closed")});
					if (!ArrayUtils.isEmpty(bankAcctRecs)) {
						// The answer is handled in confirmCallBack under "defaultrec".
						ChangeApplyEdit.this.getView().showConfirm(
								String.format(ResManager.loadKDString("当前资金组织已设置银行账号【%1$s】为默认收款户，请确认是否要变更银行账号【%2$s】做为默认收款户？", "ChangeApplyEdit_8", "tmc-am-formplugin"), bankAcctRecs[0].getString("bankaccountnumber"),((DynamicObject)getModel().getValue("accountbank")).getString("bankaccountnumber")),
								MessageBoxOptions.OKCancel, new ConfirmCallBackListener("defaultrec", this));
					}
				}
				if ("true".equals(AfterNewValueStr) && property instanceof BooleanProp && "isdefaultpay".equals(fieldName)) {
					// Same check as above for default paying, confirmed under "defaultpay".
					DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks",
							"company,isdefaultpay,isdefaultrec,bankaccountnumber",
							new QFilter[] { new QFilter("id", "!=", ((DynamicObject)getModel().getValue("accountbank")).getPkValue()),
							new QFilter("company", "=", ((DynamicObject)getModel().getValue("accountbank")).getDynamicObject("company").getPkValue()),
							new QFilter("isdefaultpay", "=", Boolean.TRUE),
							new QFilter("acctstatus", "!=", "closed")});
					if (!ArrayUtils.isEmpty(bankAcctPays)) {
						ChangeApplyEdit.this.getView().showConfirm(
								String.format(ResManager.loadKDString("当前资金组织已设置银行账号【%1$s】为默认付款户，请确认是否要变更银行账号【%2$s】做为默认付款户？", "ChangeApplyEdit_9", "tmc-am-formplugin"), bankAcctPays[0].getString("bankaccountnumber"),
										((DynamicObject)getModel().getValue("accountbank")).getString("bankaccountnumber")),
								MessageBoxOptions.OKCancel, new ConfirmCallBackListener("defaultpay", this));
					}
				}
				break;
			case "e_beforechange":
				String fieldNameBef = (String) getModel().getValue("e_changefield", row);
				String newValueBef = (String)e.getChangeSet()[0].getNewValue();
				final MainEntityType dataEntityTypeBef = MetadataServiceHelper.getDataEntityType("am_accountbank");
				final Map<String, IDataEntityProperty> allFieldBef = dataEntityTypeBef.getAllFields();
				IDataEntityProperty propertyBef = allFieldBef.get(fieldNameBef);
				// Only the caption in e_beforechangename is refreshed; nothing is validated.
				initChangeName(key, propertyBef, newValueBef, row);
				break;
			case "applydate":
				Date currentDate = DateUtils.getCurrentDate();
				if(!EmptyUtil.isEmpty(newValue)) {
					Date bizDate = (Date)newValue;
					// A date later than the current date is rejected and applydate is cleared.
					// Null is accepted.
					if (bizDate.after(currentDate)) {
						getView().showTipNotification(ResManager.loadKDString("申请日期不能大于当前日期","ChangeApplyEdit_4",  "tmc-am-formplugin"));
						getModel().setValue("applydate", null);
					}
				}
				break;
			case "e_afterchangename":
				String fieldNameAft = (String) getModel().getValue("e_changefield", row);
				String newValueAft = (String) e.getChangeSet()[0].getNewValue();
				String oldValueAft = (String) e.getChangeSet()[0].getOldValue();
				final MainEntityType dataEntityTypeAft = MetadataServiceHelper.getDataEntityType("am_accountbank");
				final Map<String, IDataEntityProperty> allFieldAft = dataEntityTypeAft.getAllFields();
				IDataEntityProperty propertyAft = allFieldAft.get(fieldNameAft);
				Object afterchange = getModel().getValue("e_afterchange", row);
				// For text and integer fields the typed caption is the value. It is copied into
				// e_afterchange without change events, so the e_afterchange checks above do not
				// run for these types.
				if (propertyAft instanceof TextProp || propertyAft instanceof IntegerProp) {
					setValWithoutDataChanged(this.getView(), "e_afterchange", newValueAft, row);
				} else if (ObjectUtils.isEmpty(afterchange) && StringUtils.isNotEmpty(newValueAft)) {
					getView().showTipNotification(ResManager.loadKDString("非文本类型不支持直接输入", "ChangeApplyEdit_6", "tmc-am-formplugin"));
					setValWithoutDataChanged(this.getView(), "e_afterchangename", null, row);
				} else if (!ObjectUtils.isEmpty(afterchange)
						&& !StringUtils.equals(newValueAft, oldValueAft)) {
					getView().showTipNotification(ResManager.loadKDString("非文本类型不支持直接输入", "ChangeApplyEdit_6", "tmc-am-formplugin"));
					getModel().setValue("e_afterchange", null, row);
				}
				break;
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		final int row = getModel().getEntryCurrentRowIndex("entryentity");
		String id = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult res = messageBoxClosedEvent.getResult();
		// Any result other than Yes drops the default flag: the row's value goes back to false and
		// its caption to the resource text for "no".
		if (StringUtils.equals(id, "defaultrec") && !MessageBoxResult.Yes.equals(res)) {
			getModel().setValue("e_afterchange", false, row);
			getModel().setValue("e_afterchangename", ResManager.loadKDString("否", "ChangeApplyEdit_7", "tmc-bei-formplugin"), row);
		}
		if (StringUtils.equals(id, "defaultpay") && !MessageBoxResult.Yes.equals(res)) {
			getModel().setValue("e_afterchange", false, row);
			getModel().setValue("e_afterchangename", ResManager.loadKDString("否", "ChangeApplyEdit_7", "tmc-bei-formplugin"), row);
		}
	}
	/**
	 * Fills the current row from the header account when the chosen field changes. It always
	 * reloads the full am_accountbank record, so the before-change value reflects stored data, not
	 * unsaved edits.
	 */
	private void fieldChange(String oldValue,String newValue,int row) {
		// 获取银行账号
		DynamicObject accountBank = (DynamicObject) getModel().getValue("accountbank");
		if (accountBank != null) {
			accountBank = BusinessDataServiceHelper.loadSingle(accountBank.getPkValue(), "am_accountbank");
		}
		// Without an account the row is left as it is and only a tip is shown.
		if(ObjectUtils.isEmpty(accountBank)) {
			getView().showTipNotification(ResManager.loadKDString("银行账号不可为空", "ChangeApplyEdit_5", "tmc-am-formplugin"));
			return ;
		}
		// Clearing the field choice also blanks its caption and every change value on the row.
		if(ObjectUtils.isEmpty(newValue)) {
			getModel().setValue("e_changefieldname", "",row);
			clearEntryRow();
			return ;
		}
		// The row is cleared before the same-value check, so re-selecting the same field still
		// wipes entered values.
		clearEntryRow();
		final MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
		final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		if(newValue.equals(oldValue)) {
			return ;
		}
		// Caption comes from the metadata display name. The key must be a field of am_accountbank,
		// which holds for values offered by the combo.
		getModel().setValue("e_changefieldname", allFields.get(newValue).getDisplayName(),row);
		IDataEntityProperty property = allFields.get(newValue);
		// 基础资料字段
		if (property instanceof BasedataProp) {
			// The base entity id is stored on the row. The before value shows the referenced
			// record's number for account references and its name otherwise.
			getModel().setValue("e_basedatatype", ((BasedataProp)property).getBaseEntityId(),row);
			getModel().setValue("e_beforechange",getBaseDataTypeName(((BasedataProp)property).getBaseEntityId(), accountBank.get(newValue)));
		} else if(property instanceof MulBasedataProp) {
			DynamicObjectCollection collection = accountBank.getDynamicObjectCollection(newValue);
			// Names are joined with the full-width semicolon that the currency check later splits
			// on.
			String join = collection.stream().map(c -> c.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.joining("；"));
			getModel().setValue("e_beforechange", join);
		} else if(property instanceof DateProp) {
			// Dates are shown as yyyy-MM-dd. A null date stays null.
			getModel().setValue("e_beforechange",accountBank.get(newValue) == null ? null:DateUtils.formatString((Date)accountBank.get(newValue), "yyyy-MM-dd"));
		} else if(property  instanceof MulComboProp) {
			getModel().setValue("e_beforechange", accountBank.get(newValue),row);
		} else if(property  instanceof ComboProp) {
			// The bank interface combo gets its items on demand from the available versions of this
			// account's bank, each time the field is chosen.
			if ("bankinterface".equals(newValue)) {
				((ComboProp)property).setComboItems(initBankVersionBox(false));
			}
			getModel().setValue("e_beforechange", accountBank.get(newValue));
		} else if(property instanceof TextProp || property instanceof IntegerProp ) {
			getModel().setValue("e_beforechange", accountBank.get(newValue));
		} else if (property instanceof AmountProp) {
			// Amounts are shown with two decimals, rounded half up. For example, 1234.565 becomes
			// 1234.57, and a null amount becomes 0.
			getModel().setValue("e_beforechange", accountBank.get(newValue) == null ? 0 : new BigDecimal(accountBank.get(newValue).toString()).setScale(2, BigDecimal.ROUND_HALF_UP));
		} else if (property instanceof BooleanProp) {
			// Booleans are stored as text, for example "true". initChangeName maps that text to a
			// caption.
			getModel().setValue("e_beforechange",accountBank.getString(newValue),row);
		}
	}
	
	/**
	 * Returns the number for bd_accountbanks or am_accountbank references, the name for any other
	 * base data, and "" for null.
	 */
	private Object getBaseDataTypeName(String baseEntityId, Object BaseDataValue) {
		if (BaseDataValue!= null && ("bd_accountbanks".equals(baseEntityId) || "am_accountbank".equals(baseEntityId))) {
			return ((DynamicObject)BaseDataValue).get("number");
		}
		if(BaseDataValue != null ) {
			return ((DynamicObject)BaseDataValue).get("name");
		}
		return "";
	}
	/**
	 * Turns a raw value into its caption and writes it silently to the name field that matches
	 * key. Empty input is passed through unchanged. A combo value with no matching item, or a
	 * combo with no items, gives null.
	 */
	private void initChangeName(String key, IDataEntityProperty property, String newValue, int row) {
		String newValueName = null;
		if (StringUtils.isEmpty(newValue)) {
			newValueName = newValue;
		} else if (property instanceof MulComboProp) {
			if (((ComboProp) property).getComboItems().size() > 0) {
				// Multi-select values are comma separated. Captions come out in the combo's item
				// order, not the input order. For example, "3,1" gives the captions of items 1 and
				// 3, in that order.
				final String[] comBoxValue = ((ComboProp) property).getComboItems().stream()
						.filter(o -> Arrays.asList(newValue.split(",")).contains(o.getValue()))
						.map(o -> o.getName().getLocaleValue())
						.toArray(String[]::new);
				if (comBoxValue != null) {
					newValueName = String.join(",", comBoxValue);
				}else {
					newValueName = "";
				}
			}
		} else if (property instanceof ComboProp) {
			if (((ComboProp) property).getComboItems().size() > 0) {
				final Optional<ValueMapItem> comBoxValue = ((ComboProp) property).getComboItems().stream()
						.filter(o -> o.getValue().equals(newValue))
						.findFirst();
				if (comBoxValue.isPresent()) {
					newValueName = comBoxValue.get().getName().getLocaleValue();
				}
			}
		} else if (property instanceof BooleanProp) {
			final String comBoxValue = ResManager.loadKDString("true:是,false:否", "CrossTranTypeEdit_1", "tmc-bei-formplugin");
			// Finds the caption paired with the value in the boolean resource string. Any value
			// not found there leaves the caption null.
			for (String value:comBoxValue.split(",")) {
				String[] kv = value.split(":");
				if(kv[0].equals(newValue)) {
					newValueName = kv[1];
				}
			}
		} else {
			newValueName = newValue;
		}
		// Only the two change keys write a caption. The caption is set silently, so this set does
		// not run propertyChanged again.
		if ("e_beforechange".equals(key)) {
			setValWithoutDataChanged(this.getView(), "e_beforechangename", newValueName, row);
		} else if ("e_afterchange".equals(key)) {
			setValWithoutDataChanged(this.getView(), "e_afterchangename", newValueName, row);
		}
	}
	/**
	 * 通过view设置值，不改变数据状态
	 * 
	 * @param view
	 * @param propName
	 * @param value
	 * @param row
	 */
	private void setValWithoutDataChanged(IFormView view, String propName, Object value, int row) {
		// The value is set between beginInit and endInit, and the control is then refreshed
		// explicitly, because the set alone is not pushed to the view.
		view.getModel().beginInit();
		view.getModel().setValue(propName, value, row);
		view.getModel().endInit();
		view.updateView(propName, row);
	}
	
	/**
	 * 清空分录字段
	 */
	private void clearEntryRow() {
		// No row index is passed to these sets. Clearing e_beforechange and e_afterchange through
		// setValue runs their propertyChanged branches, and those reset the caption fields as
		// well.
		getModel().setValue("e_beforechange", null);
		getModel().setValue("e_afterchange", null);
		getModel().setValue("e_reason", null);
		getModel().setValue("e_basedatatype", null);
		getModel().setValue("e_basedata", null);
		getModel().setValue("e_currency", null);
		getModel().setValue("e_settlementtype", null);
		getModel().setValue("e_changefieldname", null);
	}
	
	/**
	 * 数组包含校验：b 是否包含 a 的全部元素
	 *
	 * @param a
	 * @param b
	 * @return boolean
	 */
	private boolean containArray(String[] a, String[] b) {
		// Order and duplicates do not matter, and an empty a always gives true. For example, a =
		// [x] and b = [y, x] returns true.
		return Arrays.asList(b).containsAll(Arrays.asList(a));
	}
}
