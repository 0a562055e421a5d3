/*
 * Guards list operations on restricted-fund bills before they run. For push, beforeDoOperation
 * requires a single selected row, runs checkBillProperty on it, and separately queries
 * am_restrictedfundsmanager for unfinished bills whose source is the selection. For copy, it
 * rejects bills whose business type is "2". Both paths load the selected record through
 * getSelectedDynamicObject, and any failed check cancels the operation and shows an error
 * notification.
 */
package kd.tmc.am.formplugin.restrictedfunds;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * @Description: 受限金额管理单列表插件
 */
public class RestrictedFundsManagerList extends AbstractTmcDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //获取选中的数据行
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        int selectedCount = listSelectedData.size();

        FormOperate formOperate = (FormOperate) args.getSource();
        // Push is limited to one row because the checks below read only the first selected row.
        if (StringUtils.equals("push", formOperate.getOperateKey())) {
            if (selectedCount > 1) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("只能选中一行记录进行操作。", "InventoryGoodsManager_1", "tmc-am-formplugin", new Object[0]));
            } else {
                // The primary key is parsed as a long from its string form, so a key of 1001 gives
                // selectId 1001.
                long selectId = Long.parseLong(listSelectedData.get(0).getPrimaryKeyValue().toString());
                String errorMsg = checkBillProperty(selectId);
                // An empty string means every property check passed; the pending-bill query below
                // still runs after a cancel here, so two notifications can appear.
                if (!errorMsg.isEmpty()) {
                    args.setCancel(true);
                    getView().showErrorNotification(errorMsg);
                }
                List<String> billNoList = listSelectedData.stream().map(y -> y.getBillNo()).collect(Collectors.toList());
                // Any bill whose srcbillno equals a selected bill number and whose status is not C
                // blocks the push. For example, an unaudited bill with srcbillno RF001 stops RF001
                // from being pushed again.
                QFilter qFilter = new QFilter("srcbillno", "in", billNoList);
                qFilter.and("billstatus", "<>", "C");
                DynamicObjectCollection result = QueryServiceHelper.query("am_restrictedfundsmanager",
                        "id",
                        new QFilter[]{qFilter});
                if (result != null && result.size() > 0) {
                    args.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("该受限金额有解除受限操作未完成，请完成后再操作。",
                            "RestrictedFundsManager_3",
                            "tmc-am-formplugin",
                            new Object[0]));
                }
            }
        } else if (StringUtils.equals("copy", formOperate.getOperateKey())) {
            // Copy checks only the first selected row.
            long selectId = Long.parseLong(listSelectedData.get(0).getPrimaryKeyValue().toString());
            DynamicObject result = getSelectedDynamicObject(selectId);
            if (result != null) {
                String businessType = result.getString("businesstype");
                // Business type "2" is the type the error message calls a release bill; if the
                // record can no longer be found, the copy goes ahead.
                if (businessType.equalsIgnoreCase("2")) {
                    args.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("解除受限单据不允许复制。",
                            "RestrictedFundsManager_2",
                            "tmc-am-formplugin",
                            new Object[0]));
                }
            }
        }
    }

    /**
     * 下推时校验选中的单据的相应属性
     * @param selectId 选中的单据ID
     * @return 错误信息
     */
    private String checkBillProperty(long selectId) {
        // Checks run in a fixed order and the first failure returns its message: business type
        // "2", then a status other than C, then an unrestricted amount of zero or less. For
        // example, type "1" with status C and unrestrictedamt 0 fails only the third check. A
        // missing record yields the empty string, which the caller treats as passing.
        String errorMsg = "";
        DynamicObject selectedDo = getSelectedDynamicObject(selectId);
        if (selectedDo != null) {
            String businessType = selectedDo.getString("businesstype");
            if (businessType.equalsIgnoreCase("2")) {
                errorMsg = ResManager.loadKDString("只有增加受限单据才允许下推。",
                        "RestrictedFundsManager_5",
                        "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }
            String billStatus = selectedDo.getString("billstatus");
            if (!billStatus.equalsIgnoreCase("C")) {
                errorMsg = ResManager.loadKDString("只有已审核的增加受限单据才允许下推。",
                        "RestrictedFundsManager_7",
                        "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }
            BigDecimal unrestrictedAmt = selectedDo.getBigDecimal("unrestrictedamt");
            if (unrestrictedAmt.compareTo(BigDecimal.ZERO) <= 0) {
                errorMsg = ResManager.loadKDString("只能操作当前可解除受限金额大于零的记录。",
                        "RestrictedFundsManager_6",
                        "tmc-am-formplugin",
                        new Object[0]);
                return errorMsg;
            }
        }
        return errorMsg;
    }

    /**
     * 根据选中的ID获取相应的动态对象
     * @param selectId 选中的ID
     * @return 查询到的动态对象，未找到时返回null
     */
    private DynamicObject getSelectedDynamicObject(long selectId) {
        // The id is passed as a single value to an in filter, so at most one row is expected. Only
        // the four fields the checks read are fetched, and the first row is returned.
        QFilter qFilter = new QFilter("id", "in",selectId);
        DynamicObjectCollection result = QueryServiceHelper.query("am_restrictedfundsmanager",
                "id,businesstype,billstatus,unrestrictedamt",
                new QFilter[]{qFilter});
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // Nothing is added after operations; this only delegates to the base list plugin.
        super.afterDoOperation(e);
    }
}
