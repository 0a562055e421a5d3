/*
 * Lets the user set a new value for one property of a record, then hands that value and its
 * display text back to the form that opened this dialog. The caller chooses which property through
 * the "propertyType" custom parameter, which is copied into the model when the data is created.
 * Clicking "billinfo" opens the floating "am_billselect" form, and its close callback writes the
 * chosen bill numbers and ids into the model as comma lists. On OK, the value is read according to
 * the property type, "curIndex" from the caller is added, the map is returned to the parent and
 * the dialog closes.
 */
package kd.tmc.am.formplugin.holdsgoodpropertyset;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.am.common.util.DateUtils;

/**
 * <p>
 * 变更属性设置页面
 * </p>
 */
public class HoldsGoodPropertySetEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // btnOkClick switches on "propertytype", so this value must be in place before OK is
        // pressed.
        this.getModel().setValue("propertytype", customParams.get("propertyType"));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on both controls arrive in click(); "billinfo" gets a listener only when that
        // control is on the form.
        this.addClickListeners("btnok");
        TextEdit control = this.getView().getControl("billinfo");
        if (control != null) {
            control.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control)evt.getSource();
        String key = ctl.getKey();
        if (key.equalsIgnoreCase("billinfo")) {
            Object type = this.getModel().getValue("associatedtype");
            // The selection form needs the associated bill type, so it must be chosen before the
            // bill list opens.
            if (type == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("变更属性不能为空。", "HoldGoodsMainfestWarn_2", "tmc-am-formplugin", new Object[0]));
                return;
            }

            this.showBillList(type.toString());
        } else if (key.equalsIgnoreCase("btnok")) {
            this.btnOkClick();
        }

    }

    /**
     * Passes the bill type and the opener's orgId, as a string, to "am_billselect". Closing that
     * form reaches closedCallBack with the action id "selectedBillPost".
     */
    private void showBillList(String type) {
        //打开单据列表
        if (type.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("关联单据类型不能为空。", "HoldGoodsMainfestWarn_1", "tmc-am-formplugin", new Object[0]));
        } else {
            Map<String, Object> parentCustomParams = this.getView().getFormShowParameter().getCustomParams();
            Map<String, Object> customParams = new HashMap(5);
            customParams.put("associatedtype", type);

            // orgId is read from this dialog's own show parameters, which the opening form
            // supplies.
            Object orgId = parentCustomParams.get("orgId");
            String bankOrgId = orgId.toString();
            customParams.put("orgId", bankOrgId);
            this.showForm("am_billselect", ShowType.Floating, customParams, "selectedBillPost");
        }
    }

    private void showForm(String formId, ShowType showType, Map<String, Object> customParams, String collBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The action id given here is the one closedCallBack checks to tell which child form
        // closed.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, collBack));
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(showType);
        formShowParameter.setCustomParams(customParams);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("selectedBillPost".equals(e.getActionId())) {
            Map resultMap = (Map) e.getReturnData();
            // No return data means the selection form closed without a result, so the fields keep
            // their current values.
            if (null == resultMap) {
                return;
            }

            List<Map<String, String>> billInfoList = (List) resultMap.get("billNoList");
            String billNoStr = "";
            String billIdStr = "";
            // Each join starts from the previous string, so the first bill also gets a leading
            // comma. For example, bills A and B with ids 1 and 2 give ",A,B" and ",1,2". Numbers
            // and ids are built in the same order, so their positions match.
            for (Map<String, String> billInfo : billInfoList) {
                billNoStr = String.join(",", billNoStr, billInfo.get("billNo"));
                billIdStr = String.join(",", billIdStr, billInfo.get("billId"));
            }

            // replaceFirst drops only the leading comma, so ",A,B" becomes "A,B". The new lists
            // replace any earlier selection rather than adding to it.
            this.getModel().setValue("billinfo", billNoStr.replaceFirst(",", ""));
            this.getModel().setValue("billid", billIdStr.replaceFirst(",", ""));
        }
    }

    /**
     * 确认事件
     * <p>
     * afterchange:修改后的值
     * propertytype：属性类别
     * associatedtype：关联单据类型
     * permission：权限
     */
    private void btnOkClick() {
        Map<String, Object> returnMap = new HashMap<>();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String propertyType = this.getModel().getValue("propertytype").toString();

        // "afterchange" carries display text and the property's own key carries its value. A type
        // that no case matches returns only "curIndex".
        switch (propertyType) {
            case "goodsname":
            case "description":
                // 文本
                String eleValue = this.getModel().getValue(propertyType).toString();
                returnMap.put("afterchange", eleValue);
                returnMap.put(propertyType, eleValue);
                break;
            case "associatedtype":
                // 关联单据类型
                eleValue = this.getModel().getValue(propertyType).toString();
                returnMap.put(propertyType, eleValue);
                // 获取单据编号
                eleValue = this.getModel().getValue("billinfo").toString();
                String billIds = this.getModel().getValue("billid").toString();
                returnMap.put("billinfo", eleValue);
                returnMap.put("billId", billIds);
                returnMap.put("afterchange", eleValue);
                break;
            case "keeper":
                // 持有人
                DynamicObject keeperDy = (DynamicObject) this.getModel().getValue(propertyType);
                // "afterchange" is set only when a keeper is chosen, but the keeper key is written
                // even when its value is null.
                if (keeperDy != null) {
                    returnMap.put("afterchange", keeperDy.getString("name"));
                }
                returnMap.put(propertyType, keeperDy);
                break;
            case "startdate":
            case "enddate":
                // 日期类型
                Date date = (Date) this.getModel().getValue(propertyType);
                // Both keys get the date as "yyyy-MM-dd" text rather than a Date.
                String dateStr = DateUtils.formatString(date, "yyyy-MM-dd");
                returnMap.put(propertyType, dateStr);
                returnMap.put("afterchange", dateStr);
                break;
            case "permission":
                // 勾选项
                // 获取数据
                ComboProp combo = (ComboProp) this.getModel().getDataEntityType().getProperties().get("permission");
                Map<String, Object> mapSet = getDownList(combo);
                String[] selectedItem = this.getModel().getValue("permission").toString().split(",");
                List<String> selectedStr = new ArrayList<>();
                if (selectedItem.length > 0) {
                    for (String item : selectedItem) {
                        if (!item.isEmpty()) {
                            selectedStr.add(mapSet.get(item).toString());
                        }
                    }
                }
                // 获取名称
                String result = String.join(",", selectedStr);

                // The parent gets the raw stored selection here, while the item names go under
                // "afterchange".
                returnMap.put(propertyType, this.getModel().getValue("permission"));
                returnMap.put("afterchange", result);
                break;
        }
        // "curIndex" is passed back exactly as the caller sent it.
        returnMap.put("curIndex", customParams.get("curIndex"));
        this.getView().returnDataToParent(returnMap);
        this.getView().close();
    }

    /**
     * Maps each combo item's value to its localized name. If two items share a value, the later
     * one overwrites the earlier.
     */
    public static Map<String, Object> getDownList(ComboProp comboProp) {

        HashMap<String, Object> mapSetResult = new HashMap(16);
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        for (ValueMapItem comboItem : comboItems) {
            String key = comboItem.getValue();
            LocaleString value = comboItem.getName();
            mapSetResult.put(key, value);
        }

        return mapSetResult;
    }


}
