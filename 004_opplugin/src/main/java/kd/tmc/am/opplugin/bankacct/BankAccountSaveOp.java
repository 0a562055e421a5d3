/*
 * Prepares bank account records during the save operation. It registers BankAccountSaveValidator
 * and asks for the fields it reads to be loaded. Inside the transaction it derives the currency
 * summary, the multi-currency flag, org, createorg, number and status from the entered data.
 * Before the transaction it clears the cached base-data control entries and the use range of
 * am_accountbank for each account's company.
 */
package kd.tmc.am.opplugin.bankacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.BillStatus;
import kd.tmc.am.business.validate.bankacct.BankAccountSaveValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户新增
 */
public class BankAccountSaveOp extends AbstractOperationServicePlugIn {

	public BankAccountSaveOp() {
		super();
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new BankAccountSaveValidator());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Adds the fields read or written in the later events to the set this operation loads.
		List<String> propertys = e.getFieldKeys();
		propertys.add("company");
		propertys.add("opendate");
		propertys.add("finorgtype");
		propertys.add("bank");
		propertys.add("currency");
		propertys.add("defaultcurrency");
		propertys.add("org");
		propertys.add("bankaccountnumber");
		propertys.add("ismulcurrency");
		propertys.add("createorg");
		propertys.add("acctstyle");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObjectCollection currencys;
		DynamicObject currencyRow;
		List<String> currencyNameS = null;
		// defaultcurrency must be filled, because its name and primary key are read without a null
		// check.
		for (DynamicObject dataEntity : args.getDataEntities()) {
			currencys = dataEntity.getDynamicObjectCollection("currency");
			DynamicObject defaultCurrency = (DynamicObject) dataEntity.get("defaultcurrency");
			currencyNameS = new ArrayList<>(currencys.size());
			// The default currency always comes first, and rows whose primary key matches it are
			// skipped, so it appears only once; for example, default CNY with rows CNY and USD
			// gives "CNY,USD".
			currencyNameS.add(defaultCurrency.getString("name"));
			for (int i = 0; i < currencys.size(); i++) {
				currencyRow = currencys.get(i);
				if (!((DynamicObject) currencyRow.get("fbasedataid")).getPkValue().equals(defaultCurrency.getPkValue())) {
					currencyNameS.add(((DynamicObject) currencyRow.get("fbasedataid")).getString("name"));
				}
			}
			// The flag counts all rows, including the default, so one row or none means single
			// currency.
			if (EmptyUtil.isEmpty(currencys) || currencys.size() == 1) {
				dataEntity.set("ismulcurrency", Boolean.FALSE);
			} else {
				dataEntity.set("ismulcurrency", Boolean.TRUE);
			}
			// 币种超过80个字符时显示...
			String currencyName = StringUtils.join(currencyNameS.toArray(new String[0]), ",");
			// Keeping 77 characters and adding "..." makes a long name exactly 80 characters; a
			// name of 80 characters or fewer is kept whole.
			if (currencyName.length() > 80) {
				currencyName = currencyName.substring(0, 77);
				currencyName = currencyName + "...";
			}
			dataEntity.set("currencyname", currencyName);
			
			dataEntity.set("org", dataEntity.get("company"));
			dataEntity.set("createorg", dataEntity.get("company"));
			dataEntity.set("number", dataEntity.get("bankaccountnumber"));
			// Status is always set to the name of BillStatus.C, that is "C", whatever it was
			// before.
			dataEntity.set("status", BillStatus.C.name());
		}
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		// 清除银行账号基础资料使用权
		DynamicObject[] bankAccts = e.getDataEntities();
		// The cache is cleared once per account, so several accounts of one company clear the same
		// key repeatedly.
		for (DynamicObject bankAcct : bankAccts) {
			long companyId = bankAcct.getDynamicObject("company").getLong("id");
			String key = "am_accountbank" + companyId;
			String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
			BaseDataCtrlCacheMrg.clearCache(type, key);
			BaseDataCtrlCache.clearBaseDataUseRange("am_accountbank", companyId);
		}
	}

}
