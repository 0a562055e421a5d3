/*
 * Edit plugin that keeps each fund usage on a single enabled "tda_positionaccset" record. Opening
 * the "usage" picker hides usage numbers already held by other enabled records. Saving is
 * cancelled if the chosen usage number is still held by one. Both paths call getUsageNumberSet,
 * which leaves out the record being edited, so re-saving a record with its own usage passes.
 */
package kd.tmc.am.formplugin.restrictedfunds;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;

/**
 * 受限用途编辑维护校验类。
 *
 */
public class RestrictedFundUsageEditPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
	/**
	 * Serves as both the control key and the model property name of the usage field.
	 */
	public static final String USAGENUMBER = "usage";
	public static final String OP_SAVE = "save";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册资金用途的f7过滤事件
		BasedataEdit usageF7 = this.getControl(USAGENUMBER);
		// Without this registration, beforeF7Select is never called for the usage field.
		usageF7.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Only the usage field is filtered; any other F7 goes through unchanged.
		String propName = evt.getProperty().getName();
		if (USAGENUMBER.equals(propName)) {
			// 初始化f7过滤器
			initFinUsageFilter(evt);
		}
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		// Only the save operation is validated; other operations are not checked.
		if (OP_SAVE.equals(operate.getOperateKey())) {
			// 保存操作验证
			this.validateUsageNumber(args);
		}
	}

	/**
	 * 设置受限用途查询范围 为：未维护过的受限用途
	 * 
	 * @param evt
	 */
	private void initFinUsageFilter(BeforeF7SelectEvent evt) {
		List<QFilter> filters = new ArrayList<QFilter>(3);
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		// 获取已经维护的受限用途set
		Set<String> usageNumberSet = getUsageNumberSet();
		QFilter usageNumberQFilter = new QFilter("number", "not in", usageNumberSet);
		filters.add(usageNumberQFilter);
		showParameter.getListFilterParameter().getQFilters().addAll(filters);
	}

	/**
	 * 保存操作验证 判断是否存在已经维护过的受限用途
	 */
	private void validateUsageNumber(BeforeDoOperationEventArgs args) {
		// 获取已经维护的受限用途set
		Set<String> usageNumberSet = getUsageNumberSet();
		// Validation runs again at save because another record may have taken the usage since the
		// picker was filtered.
		DynamicObject finUsage = (DynamicObject) getModel().getValue(USAGENUMBER);
		// 未选受限用途时无需校验
		if (finUsage == null) {
			return;
		}
		// Usages are compared by number, not by id, which matches how the set is built.
		String usageNumber = finUsage.getString("number");
		// 如果该受限用途已存在，提示，不可新增。
		if (usageNumberSet.contains(usageNumber)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("当前资金用途已不可选，请重新选择。", "RestrictedFundUsageEditPlugin_0", "tmc-am-formplugin"));
			// Cancelling stops the save and leaves the form open for another choice.
			args.setCancel(true);
		}
	}

	/**
	 * 获取已经维护的受限用途set
	 * 
	 * @return
	 */
	private Set<String> getUsageNumberSet() {
		// 查询已经维护的受限用途set
		DataSet positionUsageSet = QueryServiceHelper.queryDataSet("positionUsage",
				"tda_positionaccset", "usage.number, enable",
				new QFilter[] { new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue()),
						new QFilter("id", "!=", getModel().getDataEntity().getPkValue()) }, null);
		// Only enabled records other than the one edited count. Repeated usage numbers collapse into
		// one entry of the set.
		Iterator<Row> rs = positionUsageSet.iterator();
		Set<String> usageNumberSet = new HashSet<>();
		while (rs.hasNext()) {
			Row row = rs.next();
			String usageNumber = row.getString("usage.number");
			usageNumberSet.add(usageNumber);
		}
		// The DataSet is closed once it has been read into the set.
		positionUsageSet.close();
		return usageNumberSet;
	}
}
