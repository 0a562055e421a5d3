/*
 * Form plugin for the goods fee-detail tab. It keeps each fee row in line with its scheme and
 * payee, defaults new rows to the organisation's base currency, and stops the page looking
 * modified after binding or an organisation change. beforeBindData empties the fee entry, the
 * parent's afterBindData reloads stored rows, and this class then resets the changed flag.
 * propertyChanged dispatches by field. A scheme fills type, settlement and rate or amount; a payee
 * fills its text and clears the bank fields; a payee type change clears all three. After each
 * operation every row's entity state is refreshed.
 */
package kd.tmc.am.formplugin.goods;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.FeeCalTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 商品费用明细
 */
public class GoodsFeeTabEdit extends AbstractGoodsBizBillFeeEdit {
    private static final Log logger = LogFactory.getLog(GoodsFeeTabEdit.class);
    private static final String OPERATE_KEY_SUBMIT = "submit";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Emptying the entry before binding keeps stale rows from showing. The parent's
        // afterBindData reloads them for stored bills.
        this.getModel().deleteEntryData("feedetail");
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change in the set is read, so a change spanning several rows updates just
        // that first row.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        Object newValue = changeData.getNewValue();
        switch (propertyName){
            case "feescheme":// 费用方案
                this.feeSchemeChgEvt(rowIndex,(DynamicObject) newValue);
                break;
            case "feeoppunit":// 付费对象
                this.oppUnitChgEvt(rowIndex,(DynamicObject)newValue);
                break;
            case "feeoppunittype": // 往来类型
                this.getModel().setValue("feeoppunittext", null, rowIndex); // 清空付费对象
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "feeoppacctbank", null, rowIndex); // 清空对方账号
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "feeoppbebank", null, rowIndex); // 清空对方银行
                break;
        }
        String key = e.getProperty().getName();
        // The instanceof test already excludes null, so clearing org does not reset the changed
        // flag.
        if ("org".equals(key) && newValue instanceof DynamicObject && newValue != null) {
            this.setValWithoutDataChanged(this.getModel());
        }
    }

    /**
     * @Params:
     * @Description: 费用方案改变事件
     */
    private void feeSchemeChgEvt(int rowIndex,DynamicObject feeScheme){
        boolean schemeNoEmpty = EmptyUtil.isNoEmpty(feeScheme);
        // With no scheme, feetype is given 0 instead of a type object. feetype and feerate are
        // locked in both cases.
        this.getModel().setValue("feetype", schemeNoEmpty?feeScheme.getDynamicObject("feetype"):0, rowIndex);
        this.getView().setEnable(false,rowIndex, "feetype");
        this.getView().setEnable(false,rowIndex, "feerate");
        if(schemeNoEmpty){
            // Settlement is the inverse of the scheme's handsettle flag; for example, handsettle
            // true gives feeissettle false.
            this.getModel().setValue("feeissettle", !feeScheme.getBoolean("handsettle"), rowIndex);
            String feeCalType = feeScheme.getString("feecaltype");
            BigDecimal amt = feeScheme.getBigDecimal("amountrate");
            // The scheme's amountrate goes into feerate for a ratio scheme and into feeamt
            // otherwise. It is written without a property-change event, so propertyChanged does
            // not run again for it.
            if(FeeCalTypeEnum.ratio.getValue().equals(feeCalType)){
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"feerate",amt,rowIndex);
            }else{
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"feeamt",amt,rowIndex);
            }
        }else{
            this.getModel().setValue("feeissettle", false, rowIndex);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Row states are refreshed after any operation, whatever its key.
        this.refreshDataEntityState();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        // Rows added to any other entry are left untouched.
        if (!"feedetail".equals(entryName)) {
            return;
        }
        DynamicObject companyDO = this.getModel().getDataEntity().getDynamicObject("org");
        if (EmptyUtil.isEmpty(companyDO)) {
            return ;
        }
        // If there is no org or no base currency, new rows get no default. Otherwise each row with
        // a non-negative index receives the company's base currency.
        DynamicObject baseCurrency =  TmcBusinessBaseHelper.getBaseCurrency((Long) companyDO.getPkValue());
        if (EmptyUtil.isEmpty(baseCurrency)){
            return;
        }
        for (RowDataEntity row : e.getRowDataEntities()) {
            int index = row.getRowIndex();
            if (index >= 0) {
                this.getModel().setValue("feecurrency",baseCurrency.getPkValue(), index);
            }
        }
    }

    /**
     * @Params:
     * @Description: 明细分录中付费对象改变事件
     */
    private void oppUnitChgEvt(int rowIndex,DynamicObject oppUnit){
        // An empty payee returns early, leaving the existing text and bank fields as they are.
        if(!EmptyUtil.isNoEmpty(oppUnit)){
            return;
        }
        // The payee's name is copied into the text field. Account and bank are cleared without
        // events because they belonged to the previous payee.
        this.getModel().setValue("feeoppunittext", oppUnit.getString("name"), rowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                this.getModel(), "feeoppacctbank", null, rowIndex); // 清空对方账号
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                this.getModel(), "feeoppbebank", null, rowIndex); // 清空对方银行
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
       // This runs after the parent has loaded rows and set enables, so the values written there
       // do not leave the page marked as changed.
       this.setValWithoutDataChanged(this.getModel());
    }

    /**
     * 获取出口单中表头费用金额
     *
     */
    @Override
    public Pair<String, String> getBizBillFeeAmtFieldProp() {
        // The head fee amount is read from field amount; the right element is empty.
        return Pair.of("amount","");
    }

    /**
     * 获取出口单中表头币别
     *
     */
    @Override
    public Pair<String, String> getBizBillCurrencyFieldProp() {
        // The parent's exchange-rate check reads the head currency from feecurrency through this
        // pair.
        return Pair.of("feecurrency","");
    }

    /**
     * 设置model所有值已改变为否
     * @param model 视图模型
     */
    private void setValWithoutDataChanged(IDataModel model){
        // Clears the changed flag for the whole model, then sets org again through the helper so
        // that field also stays unmarked.
        model.setDataChanged(false);
        //重新设置组织字段值，且不标记为已修改
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "org", this.getModel().getValue("org"));
    }

    private void refreshDataEntityState() {
        // 刷新费用明细分录各行的数据状态
        DynamicObjectCollection docs = this.getModel().getEntryEntity("feedetail");
        // An empty fee entry has no rows to refresh.
        if (EmptyUtil.isEmpty(docs)) {
            return;
        }
        for (int i = 0; i < docs.size(); i++) {
            DynamicObject doc =  docs.get(i);
            // Each row's data state is refreshed one row at a time.
            doc.refreshDataEntityState();
        }
    }
}
