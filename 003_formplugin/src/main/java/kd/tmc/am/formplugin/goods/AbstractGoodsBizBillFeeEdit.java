/*
 * Base form plugin for goods fee-detail tabs. After binding it reloads the fee detail entry of a
 * bill that is already stored, fixes the fee-source dropdown choices, and decides per row whether
 * the exchange rate may be edited. afterBindData drives all of this. It stops early when
 * BillChangeHistoryHelper says the entries must be kept. It loads details only if the record
 * exists. For bills in saved status it locks fields from each row's fee scheme through
 * setFeeEntryEnableByScheme and setRowEnable. Subclasses supply getBizBillCurrencyFieldProp, whose
 * left name is the head currency field compared against each row's fee currency.
 */
package kd.tmc.am.formplugin.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeCalTypeEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractGoodsBizBillFeeEdit extends AbstractBizBillFeeTabEdit{
	@Override
	public void afterBindData(EventObject e) {
		//判断是否复制，修订或取消修订时（1保存未提交，2已提交，2已审核）不要刷新分录
		boolean loadEntry = BillChangeHistoryHelper.loadEntrysInfo(this.getView());
		// When copying or revising, the entries already in the model are kept and the method
		// returns, so the dropdown and rate setup below are skipped too.
		if (loadEntry) {
			return;
		}
		//有ID数据库有数据时才去加载数据
		if (TmcDataServiceHelper.exists(getModel().getDataEntity().getPkValue(), getModel().getDataEntity().getDynamicObjectType().getName())) {
			this.loadFeeDetail();
			// Scheme-based locking applies only in saved status. Passing null makes
			// setFeeEntryEnableByScheme visit every row.
			if (BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
				this.setFeeEntryEnableByScheme(null);
			}
		}
		// 费用明细来源下拉项：手工、批量录入、关联生成、补录
		ComboEdit feeSource = this.getControl("feesource");
		List<ComboItem> data =new ArrayList<>(4);
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.HAND.getName()),FeeSourceEnum.HAND.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.BATCHINPUT.getName()),FeeSourceEnum.BATCHINPUT.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.LINKGEN.getName()),FeeSourceEnum.LINKGEN.getValue()));
        data.add(new ComboItem(new LocaleString(FeeSourceEnum.BIZPATCH.getName()),FeeSourceEnum.BIZPATCH.getValue()));
        // This list replaces the control's items, so only these four sources can be chosen.
        feeSource.setComboItems(data);

        // 设置汇率字段是否可编辑
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("feedetail");
		for (int rowIndex = 0; rowIndex < entrys.size(); rowIndex++) {
			// The condition does not depend on the row, so it gives the same result on every pass.
			// An empty entry skips the loop entirely.
			if (checkFormId() && BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
				boolean isCanSet = true; //是否可设置汇率，默认可设置
				String mainOrg = this.getModel().getDataEntityType().getMainOrg();
				DynamicObject orgObj = (DynamicObject) this.getModel().getValue(mainOrg);
				// The exchange-rate table comes from the main organisation. If it is empty, no
				// rate can be looked up, so the field is opened and the lookup below is skipped.
				Long exchangeTableId = TmcBusinessBaseHelper.getExchageTableId(orgObj.getLong("id"));
				if (EmptyUtil.isEmpty(exchangeTableId)) {
					//汇率体系为空，可编辑汇率
					this.getView().setEnable(Boolean.TRUE, rowIndex, "excrate");
					isCanSet = false;
				}
				if (isCanSet) {
					Pair<String, String> currencyFieldProp = this.getBizBillCurrencyFieldProp();
					DynamicObject headCur = (DynamicObject) this.getModel().getValue(currencyFieldProp.getLeft());
					DynamicObject feeCur = entrys.get(rowIndex).getDynamicObject("feecurrency");
					BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(exchangeTableId, feeCur.getLong("id"), headCur.getLong("id"), null);
					// The rate is editable only when no rate is found from fee currency to head
					// currency and the two currencies differ. For example, same currency gives
					// locked, different currency with a table rate gives locked, and different
					// currency with no rate gives editable.
					this.getView().setEnable(EmptyUtil.isEmpty(exchangeRate) && !feeCur.getPkValue().equals(headCur.getPkValue()), rowIndex, "excrate");
				}
			}
		}

	}

	/**
	 * True only when the opened form's id is listed in FeeDetailEntryProp.FEENUMER_LIST.
	 */
	private boolean checkFormId(){
		String formId = this.getView().getFormShowParameter().getFormId();
		return FeeDetailEntryProp.FEENUMER_LIST.contains(formId);
	}

	/**
	 * 描述： 刷新单条分录费用明细
	 *
	 * @return void
	 */
	private void setFeeEntryEnableByScheme(Integer rowIndex){
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("feedetail");
		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject entry = entrys.get(i);
			// A given index refreshes only that row and null refreshes every row. An index outside
			// the entry refreshes nothing.
			if (rowIndex != null && rowIndex == i) {
				this.setRowEnable(rowIndex, entry);
			} else if (rowIndex == null) {
				this.setRowEnable(i, entry);
			}
		}
	}

	/**
	 * 描述： 刷新指定行费用明细
	 *
	 * @return void
	 */
	private void setRowEnable(int i, DynamicObject entry){
		DynamicObject feeScheme = entry.getDynamicObject("feescheme");
		// A row with a scheme takes its fee type and settlement flag from it, so both are locked.
		if(EmptyUtil.isNoEmpty(feeScheme)){
			this.getView().setEnable(Boolean.FALSE, i, "feetype", "feeissettle");// 费用类型、是否结算
			String feeCalType = feeScheme.getString("feecaltype");
			// For a ratio scheme the rate comes from the scheme and the amount stays open. For any
			// other calculation type the amount is fixed and the rate stays open.
			if(FeeCalTypeEnum.ratio.getValue().equals(feeCalType)){ // 比率
				this.getView().setEnable(Boolean.FALSE, i, "feerate"); // 费率
				this.getView().setEnable(Boolean.TRUE, i, "feeamt"); // 费用金额
			}else{ // 固定金额
				this.getView().setEnable(Boolean.FALSE, i, "feeamt"); // 费用金额
				this.getView().setEnable(Boolean.TRUE, i, "feerate"); // 费率
			}
		}else{
			// Without a scheme every fee field is opened again, undoing any earlier lock on this
			// row.
			this.getView().setEnable(Boolean.TRUE, i, "feetype", "feeamt", "feerate", "feeissettle"); // 费用类型、费用金额、费率、是否结算
		}
	}
}
