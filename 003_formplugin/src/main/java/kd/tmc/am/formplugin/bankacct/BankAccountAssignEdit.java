/*
 * Adds a query button to the assignment form that opens am_assign_query modally. It forwards the
 * assigned data and orgs stored in this page's cache, and the useOrgId and entityNumber custom
 * parameters this form was opened with.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.tmc.am.common.helper.BankAcctHelper;

public class BankAccountAssignEdit extends AbstractBasePlugIn {
	public void initialize(){
		super.initialize();
		this.addClickListeners(new String[]{"btn_amassign_query"});
	}
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		if ("btn_amassign_query".equals(control.getKey())) { // 查询
			Map<String, Object> params = new HashMap<>();
			// Each cache key is this view's page id followed by the field name.
			params.put("asignedDatas", this.getPageCache().get(this.getView().getPageId() + "asignedDatas"));
			params.put("asignedOrgs", this.getPageCache().get(this.getView().getPageId() + "asignedOrgs"));
			params.put("useOrgId", this.getView().getFormShowParameter().getCustomParam("useOrgId"));
			params.put("entityNumber", this.getView().getFormShowParameter().getCustomParam("entityNumber"));
			CloseCallBack assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
			BankAcctHelper.showForm("am_assign_query", params, assignQueryCallBack, ShowType.Modal, this.getView());
		}
	}
}
