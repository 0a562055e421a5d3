/*
 * Opens bills and forms for a form plugin from a parameter map. showWebBill and showWebForm build
 * the show parameter, and the bill version switches to edit when pkValue is set. Both hand it to
 * one shared show method, which applies formId, showType, custom parameters and an optional close
 * callback, then asks the plugin's view to open it. getBillIdByBillNo resolves a number to a
 * primary key, picking the field by whether the entity has billno.
 */
package kd.tmc.am.common.helper;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.entity.EntityMetadataCache;

//打开单据、表单的公共方法
public class AmCommonHelper {

	/**
	 * 打开单据：参数 formId、showType，可选 pkValue（有则编辑该单据，否则新增）、customParam、needCallBack
	 */
	public static void showWebBill(Map<String, Object> param, AbstractFormPlugin plugin) {
		BillShowParameter showParameter = new BillShowParameter();
		Object pkValue = param.get("pkValue");
		// Without a pkValue, neither the id nor the status is set on the parameter.
		if (pkValue != null) {
			showParameter.setPkId(pkValue);
			showParameter.setStatus(OperationStatus.EDIT);
		}
		show(showParameter, param, plugin);
	}

	/**
	 * 打开表单：参数 formId、showType，可选 customParam、needCallBack（关闭时以 formId 回调）
	 */
	public static void showWebForm(Map<String, Object> param, AbstractFormPlugin plugin) {
		show(new FormShowParameter(), param, plugin);
	}

	@SuppressWarnings("unchecked")
	private static void show(FormShowParameter showParameter, Map<String, Object> param, AbstractFormPlugin plugin) {
		String formId = (String) param.get("formId");
		showParameter.setFormId(formId);
		// showType must be a ShowType; a value of any other type in the map fails the cast.
		showParameter.getOpenStyle().setShowType((ShowType) param.get("showType"));
		Map<String, Object> customParam = (Map<String, Object>) param.get("customParam");
		if (customParam != null) {
			// 自定义参数需可序列化：数据对象以其主键传递
			customParam.forEach((key, value) -> showParameter.setCustomParam(key,
					value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
		}
		if (Boolean.TRUE.equals(param.get("needCallBack"))) {
			// The callback is keyed by formId, which the plugin receives back when the opened form
			// closes.
			showParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
		}
		plugin.getView().showForm(showParameter);
	}

	/**
	 * 按单据编号（基础资料按编码）取单据主键，找不到时为0
	 */
	public static long getBillIdByBillNo(String entityName, String billNo) {
		String noField = EntityMetadataCache.getDataEntityType(entityName).getProperty("billno") != null ? "billno" : "number";
		DynamicObject bill = QueryServiceHelper.queryOne(entityName, "id", new QFilter[] { new QFilter(noField, "=", billNo) });
		// queryOne gives at most one row; no match returns 0, which callers must read as not
		// found.
		return bill == null ? 0L : bill.getLong("id");
	}
}
