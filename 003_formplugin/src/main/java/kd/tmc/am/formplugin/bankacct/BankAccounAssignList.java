/*
 * Guards and opens the assignment forms for selected bank account (am_accountbank) records in a
 * list. Before a toolbar click it collects the selected primary keys. The cross-org query button
 * then runs checkAssignDatas, which reloads the rows and checks org, control strategy, audit,
 * enable, permission and control view. The plain query button only checks the user's permission.
 * itemClick opens the modal query forms, and afterDoOperation opens the new-assignment form after
 * a successful assign. Every path reads the current org id from the page cache key createOrg and
 * passes it on as useOrgId.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/*
 * 单据列表-分配，基础资料（分配）
 */
public class BankAccounAssignList extends AbstractTmcDataBaseList {
	/**
	 * Gathers the selected rows' primary keys, cast to Long, and picks a check by item key; a
	 * failed check cancels the click.
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		BillList billList = this.getView().getControl("billlistap");
		ListSelectedRowCollection rows = billList.getSelectedRows();
		List<Long> ids = new ArrayList<>(rows.size());
		Iterator<ListSelectedRow> iterator = rows.iterator();
		while (iterator.hasNext()) {
			ListSelectedRow select = iterator.next();
			ids.add((Long) select.getPrimaryKeyValue());
		}
		String itemkey = evt.getItemKey();
		// The type assign_search is not "assign", so the query wording is used and strategy "1"
		// data then requires the current org to be its creator.
		if ("amtblassign_searchorg".equals(itemkey)) { // 分配查询
			if (!this.checkAssignDatas(ids, "assign_search")) {
				evt.setCancel(true);
				return;
			}
		} else if ("amtblassign_search".equals(itemkey)) {
			// The plain query skips the per-row checks and only tests the user's permission on the
			// cached org.
			if (!this.checkAssignByOrg()) {
				evt.setCancel(true);
				return;
			}
		}
	}
	/**
	 * 根据使用组织验证权限
	 */
	private boolean checkAssignByOrg() {
		// Checks the user's function permission on the cached org for app am and entity
		// am_accountbank; only a result of 1 counts as granted.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String createOrg = this.getPageCache().get("createOrg");
		boolean hasRight = PermissionServiceHelper.checkPermission(userId,
				Long.parseLong(createOrg), "am", "am_accountbank", "80513208000000ac") == 1;
		if (!hasRight) {
			getView()
					.showTipNotification(
							ResManager.loadKDString("您没有账户查询的分配查询操作的功能权限。", "BankAccounAssignList_2", "tmc-am-formplugin",
									new Object[0]));
			return false;
		}

		return true;
	}

	/**
	 * Both query buttons pass the same ids, useOrgId, entity number and callback key
	 * assignQueryCallBack, and differ only in the form opened: am_assign_query or
	 * am_assign_query_inh.
	 */
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemkey = evt.getItemKey();
		BillList billList = this.getView().getControl("billlistap");
		ListSelectedRowCollection rows = billList.getSelectedRows();
		List<Long> ids = new ArrayList<>(rows.size());
		Iterator<ListSelectedRow> iterator = rows.iterator();
		while (iterator.hasNext()) {
			ListSelectedRow select = iterator.next();
			ids.add((Long) select.getPrimaryKeyValue());
		}

		Map<String, Object> params = new HashMap<>(16);
		CloseCallBack assignQueryCallBack;
		switch (itemkey) {
		case "amtblassign_search": // 分配查询
			params.put("ids", ids);
			params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
			params.put("entityNumber", "am_accountbank");
			assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
			BankAcctHelper.showForm("am_assign_query", params, assignQueryCallBack, ShowType.Modal, this.getView());
			break;
		case "amtblassign_searchorg": //分配跨组织查询
			params.put("ids", ids);
			params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
			params.put("entityNumber", "am_accountbank");
			assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
			BankAcctHelper.showForm("am_assign_query_inh", params, assignQueryCallBack, ShowType.Modal, this.getView());
			break;
		default:
			break;
		}
	}

	/**
	 * Only a successful "assign" operation opens am_assign_new, built from the rows still selected
	 * in the list; other keys or a null or failed result do nothing.
	 */
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		OperationResult result = args.getOperationResult();

		// 操作成功后 打开新的 分配新增界面
		if (null != result && result.isSuccess() && operateKey.equals("assign")) {
			BillList billList = this.getView().getControl("billlistap");
			ListSelectedRowCollection rows = billList.getSelectedRows();
			List<Long> ids = new ArrayList<>(rows.size());
			Iterator<ListSelectedRow> iterator = rows.iterator();
			while (iterator.hasNext()) {
				ListSelectedRow select = iterator.next();
				ids.add((Long) select.getPrimaryKeyValue());
			}

			Map<String, Object> params = new HashMap<>(16);
			params.put("ids", ids);
			params.put("useOrgId", Long.valueOf(this.getPageCache().get("createOrg")));
			params.put("entityNumber", "am_accountbank");
			CloseCallBack assignQueryCallBack = new CloseCallBack(this, "assignQueryCallBack");
			BankAcctHelper.showForm("am_assign_new", params, assignQueryCallBack, ShowType.Modal, this.getView());
		}
	}

	/**
	 * 校验数据是否能进行 分配 or 分配查询
	 */
	private boolean checkAssignDatas(List<Long> ids, String type) {
		// Shows a notification and returns false at the first failing rule. Type "assign" selects
		// the assign wording and lifts the creator-org rule for strategy "1"; any other type uses
		// the query wording.
		String message = "";
		if ("assign".equals(type)) {
			message = ResManager.loadKDString("分配", "BaseDataListPlugin_15", "bos-form-business", new Object[0]);
		} else {
			message = ResManager.loadKDString("分配查询", "BaseDataListPlugin_16", "bos-form-business",
					new Object[0]);
		}

		String createOrg = this.getPageCache().get("createOrg");
		if (createOrg == null) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("请选择数据。", "BaseDataListPlugin_56", "bos-form-business", new Object[0]));
			return false;
		} else {
			String name = "am_accountbank";
			String appId = "am";
			String selectFields = "id, ctrlstrategy, status, createorg ,enable ,number,masterid";
			// If no stored rows match the ids, false is returned without a message.
			QFilter[] qfArr = new QFilter[] { new QFilter("id", "in", ids) };
			DynamicObjectCollection dyCol = QueryServiceHelper.query(name, selectFields, qfArr);
			if (dyCol.size() == 0) {
				return false;
			} else {
				// The creator org and strategy are taken from the first row only.
				// checkAssignDataRows then rejects batches whose other rows differ from it.
				long orgId = dyCol.get(0).getLong("createorg");
				String ctrlstrategy = dyCol.get(0).getString("ctrlstrategy");
				// Example: strategy "2" with createOrg "100" and a first-row creator of 200 fails,
				// because "100" is compared with the string "200".
				if ("2".equals(ctrlstrategy) && !createOrg.equals(orgId + "")) {
					this.getView()
							.showErrorNotification(
									ResManager.loadKDString("当前组织不是数据的", "BankAccounAssignList_3", "fi-am-formplugin", new Object[0])
											+ this.getCreateOrgName()
											+ ResManager.loadKDString("，不能", "BankAccounAssignList_4", "bos-form-business",
													new Object[0])
											+ message + "。");
					return false;
				} else if (!"1".equals(ctrlstrategy) || "assign".equals(type) || createOrg.equals(orgId + "")) {
					if (!this.checkAssignDataRows(dyCol, message)) {
						return false;
					} else if (!"1".equals(ctrlstrategy) && !"2".equals(ctrlstrategy) && !"3".equals(ctrlstrategy)
							&& !"4".equals(ctrlstrategy)) {
						this.getView().showErrorNotification(String.format(
								ResManager.loadKDString("“控制策略”为“分配”类型的数据才能%s。", "BankAccounAssignList_5", "fi-am-formplugin", new Object[0]), message));
						return false;
					} else {
						// Checks permission on the org dimension DIM_ORG for the cached org; the
						// refusal message names the entity's form caption.
						long userId = Long.parseLong(RequestContext.get().getUserId());
						boolean hasRight = PermissionServiceHelper.checkPermission(userId, "DIM_ORG",
								Long.parseLong(createOrg), appId, name, "80513208000000ac") == 1;
						if (!hasRight) {
							String formCaption = FormMetadataCache.getFormConfig(name).getCaption()
									.getLocaleValue();
							this.getView()
									.showTipNotification(
											String.format(
													ResManager.loadKDString("您没有%1$s的%2$s操作的功能权限。",
															"BankAccounAssignList_0", "tmc-am-formplugin", new Object[0]),
													formCaption, message));
							return false;
						} else {
							String selectProperties = "isctrlunit,name";
							QFilter orgFilter = new QFilter("org", "=", Long.valueOf(createOrg));
							// The control view of am_accountbank is needed to find the current org
							// in bos_org_structure; a null view ends the check with an error.
							DynamicObject view = BaseDataServiceHelper.getCtrlview(name);
							if (view == null) {
								this.getView()
										.showErrorNotification(
												ResManager.loadKDString("获取控制策略的管控视图失败， 请在“基础数据管控策略”中先配置新增。",
														"BankAccounAssignList_6", "tmc-am-formplugin", new Object[0]));
								return false;
							} else {
								QFilter viewFilter = new QFilter("view", "=", view.get("id"));
								QFilter[] filters = new QFilter[] { orgFilter, viewFilter };
								// Looks up the current org's entry in that view. No entry means
								// the org is outside the view.
								DynamicObject useOrg = BusinessDataServiceHelper.loadSingle("bos_org_structure",
										selectProperties, filters);
								if (useOrg == null) {
									this.getView().showTipNotification(
											ResManager.loadKDString("当前业务组织不在管控视图中。",
													"BankAccounAssignList_7", "tmc-am-formplugin", new Object[0]));
									return false;
								} else if (("2".equals(ctrlstrategy) || "1".equals(ctrlstrategy))
										&& !useOrg.getBoolean("isctrlunit")) {
									// 使用组织不是管控单元
									String ctrlstrategyName = null;
									// Strategies "2" and "1" need the current org to be a control
									// unit, and the message names the strategy that blocked it.
									// Strategies "3" and "4" return true without this check.
									if ("2".equals(ctrlstrategy)) {
										ctrlstrategyName = ResManager.loadKDString("按管控单元自由分配",
												"BankAccounAssignList_8", "tmc-am-formplugin", new Object[0]);
									} else {
										ctrlstrategyName = ResManager.loadKDString("按管控单元逐级分配",
												"BankAccounAssignList_17", "tmc-am-formplugin", new Object[0]);
									}
									this.getView()
											.showErrorNotification(
													ResManager.loadKDString("使用组织",
															"BankAccounAssignList_9", "tmc-am-formplugin", new Object[0])
															+ useOrg.getString("name")
															+ ResManager.loadKDString("不是管控单元，不能分配“控制策略”为",
																	"BankAccounAssignList_10",
																	"tmc-am-formplugin", new Object[0])
															+ ctrlstrategyName
															+ ResManager.loadKDString("的基础数据。",
																	"BankAccounAssignList_11",
																	"tmc-am-formplugin", new Object[0]));
									return false;
								} else {
									return true;
								}
							}
						}
					}
				} else {
					this.getView()
							.showErrorNotification(
									ResManager.loadKDString("当前组织不是数据的", "BankAccounAssignList_3", "fi-am-formplugin", new Object[0])
											+ this.getCreateOrgName()
											+ ResManager.loadKDString("，不能", "BankAccounAssignList_4", "bos-form-business",
													new Object[0])
											+ message + "。");
					return false;
				}
			}
		}
	}

	/**
	 * Stops at the first row that breaks a rule, comparing each row with row 0's strategy and
	 * creator; row 0 itself can fail only on status, enable or master id.
	 */
	private boolean checkAssignDataRows(DynamicObjectCollection dyCol, String message) {
		String ctrlstrategy = dyCol.get(0).getString("ctrlstrategy");
		long orgId = dyCol.get(0).getLong("createorg");

		for (int i = 0; i < dyCol.size(); ++i) {
			// Status must equal "C", ignoring case, and enable must be "1"; the disabled message
			// names the row's number.
			if (!"C".equalsIgnoreCase(dyCol.get(i).getString("status"))) {
				this.getView().showErrorNotification(String
						.format(ResManager.loadKDString("未审核的数据不能%s。", "BankAccounAssignList_12", "tmc-am-formplugin", new Object[0]), message));
				return false;
			}

			if (!"1".equalsIgnoreCase(dyCol.get(i).getString("enable"))) {
				this.getView()
						.showErrorNotification(String.format(
								ResManager.loadKDString("%1$s 数据已经禁用，请先启用再%2$s。", "BankAccounAssignList_13",
										"tmc-am-formplugin", new Object[0]),
								dyCol.get(i).getString("number"), message));
				return false;
			}

			// Under strategy "2" a row whose id differs from its masterid is rejected as a
			// personalised copy.
			if ("2".equals(ctrlstrategy) && !dyCol.get(i).getString("id")
					.equals(dyCol.get(i).getString("masterid"))) {
				this.getView().showTipNotification(
						String.format(ResManager.loadKDString("%1$s个性化的“自由分配”类型数据不能%2$s。",
								"BankAccounAssignList_1", "tmc-am-formplugin", new Object[0]),
								dyCol.get(i).getString("number"), message));
				return false;
			}

			// Strategy "1" batches may mix creator orgs; any other strategy needs every row to
			// share row 0's createorg.
			if (!"1".equals(ctrlstrategy)) {
				if (orgId != dyCol.get(i).getLong("createorg")) {
					this.getView().showErrorNotification(
							String.format(ResManager.loadKDString("%1$s相同的数据才能批量%2$s。",
									"BankAccounAssignList_14", "tmc-am-formplugin", new Object[0]),
									this.getCreateOrgName(), message));
					return false;
				}
			}

			// Rejecting mixed strategies keeps row 0's strategy valid for the whole batch in
			// checkAssignDatas.
			if (!ctrlstrategy.equals(dyCol.get(i).getString("ctrlstrategy"))) {
				this.getView()
						.showErrorNotification(
								ResManager.loadKDString("“控制策略”相同的数据才能批量",
										"BankAccounAssignList_15", "tmc-am-formplugin", new Object[0])
										+ message + "。");
				return false;
			}
		}
		return true;
	}

	private String getCreateOrgName() {
		// Uses the display name of the createorg property of the list's bill entity, or a
		// localized default when that property is absent.
		String entityID = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
		IDataEntityProperty createorgPro = EntityMetadataCache.getDataEntityType(entityID)
				.getProperties().get("createorg");
		return null != createorgPro ? createorgPro.getDisplayName().getLocaleValue()
				: ResManager.loadKDString("创建组织", "BankAccounAssignList_16", "tmc-am-formplugin", new Object[0]);
	}
}
