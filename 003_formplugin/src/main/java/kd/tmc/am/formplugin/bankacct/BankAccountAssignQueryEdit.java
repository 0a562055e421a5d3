/*
 * Guards the unassign button of the assignment query form. Before the click goes ahead, each
 * selected entry row's account is checked for references, and the click is cancelled if any is
 * referenced.
 */
package kd.tmc.am.formplugin.bankacct;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.tmc.am.common.helper.BankAcctHelper;

/**
 *分配查询plugin
 */
public class BankAccountAssignQueryEdit extends AbstractBasePlugIn {
	public void initialize(){
		super.initialize();
		this.addClickListeners(new String[]{"btnunassign"});
	}
	 public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control c = ((Control)evt.getSource());
		String key = c.getKey();
		// The key is lower-cased before comparison, so the button matches in any case.
		key = key.toLowerCase();
		IDataModel model = this.getModel();
		if ("btnunassign".equals(key)) {
			EntryGrid entryGrid  = this.getControl("entryentity");            
			// 获取到选中行
			int[] selectRows = entryGrid.getSelectRows();
			// Each referenced row shows its own tip for 6000 ms and sets cancel. The loop goes on
			// to later rows, so a single referenced row cancels the whole unassign.
			for (int i = 0; i < selectRows.length; i++) {
				Object accountId = model.getValue("dataid",selectRows[i]);
				model.getValue("useorgid",selectRows[i]);
				Object number = model.getValue("number",selectRows[i]);
				Object useorg = model.getValue("useorg",selectRows[i]);
				boolean isReferenced = BankAcctHelper.isRefrenced(accountId);
				if (isReferenced == true) {
					this.getView().showTipNotification(
							String.format(
									ResManager.loadKDString("账户已被引用，不能取消分配", 
											"BankAccountAssignQueryEdit_5", 
											"tmc-am-formplugin", new Object[0]),useorg,
									number),
							Integer.valueOf(6000));
					evt.setCancel(true);
				}
			}
			
			
			
		}
    }
}
