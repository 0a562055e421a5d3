/*
 * Backs the form for an inventory goods record. After loading, it fills "useentryentity" with
 * completed "am_holdgoods_use" records whose entries point at this item and whose business type is
 * one of seven. These are sorted by business date and then audit date. When an operation with one
 * of those same keys succeeds, it opens "am_holdgoods_use" in a new tab with this record's id and
 * the operation key. A hyperlink on "billinfo" opens the row's associated bill read-only.
 */
package kd.tmc.am.formplugin.inventorygoodsmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AssociateBillTypeEnum;
import kd.tmc.am.common.helper.AmCommonHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 盘点物品表单插件
 */
public class InventoryGoodsManagerEdit extends AbstractBillPlugIn implements HyperLinkClickListener {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // The usage entry is built from the query each time the record loads, not taken from the
        // stored record.
        this.setEntryInfo("useentryentity", "am_holdgoods_use", "usebill");
        // Clearing the changed flag stops a save prompt from appearing on close for the rebuilt
        // usage entry alone; the user's later edits still mark the record as dirty.
        this.getView().getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        EntryGrid entryEntity = this.getControl("entryentity");
        if (entryEntity != null) {
            entryEntity.addHyperClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    private void setEntryInfo(String entryName, String targetBill, String fieldName) {

        DataSet queryResult = getLogInfo(targetBill);
        DynamicObjectCollection rows = this.getModel().getEntryEntity(entryName);

        if (queryResult != null) {

            Iterator<Row> iterator = queryResult.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Row resultRow = iterator.next();
                DynamicObject row = rows.addNew();
                // Row ids are positions in the sorted query result, starting at 0.
                row.set("id", index);
                // Each result row loads its full usage record by id, so there is one load per
                // usage record.
                DynamicObject usingLog = BusinessDataServiceHelper.loadSingle(resultRow.get("id"), targetBill);
                row.set(fieldName, usingLog);
                index += 1;

            }
            // Closing the DataSet frees it once every row has been copied into the entry.
            queryResult.close();

        }
    }

    private DataSet getLogInfo(String targetBill) {

        List<String> typeLs = new ArrayList<>();
        typeLs.add("adoption");
        typeLs.add("transfer");
        typeLs.add("return");
        typeLs.add("change");
        typeLs.add("logout");
        typeLs.add("loss");
        typeLs.add("invalid");
        long id = (long) this.getModel().getDataEntity().getPkValue();
        // Only records in status "C", with one of the listed business types, and with an entry
        // referencing this record's primary key are returned.
        QFilter qFilters = new QFilter("status", "=", "C");
        qFilters.and("businesstype", "in", typeLs);
        qFilters.and("entryentity.inventorygood.id", "=", id);

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), targetBill, "id,businessdate,createtime,auditdate", qFilters.toArray(), null);
        // Sorted by business date, with ties broken by audit date, which sets the order of the
        // entry rows.
        return dataSet.orderBy(new String[]{"businessdate", "auditdate"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String opKey = e.getOperateKey();
        // These keys are the same seven business types that getLogInfo queries.
        List<String> opList = Arrays.asList("change", "logout", "loss", "invalid", "adoption", "transfer", "return");
        // Failed operations open nothing.
        if (opList.contains(opKey) && e.getOperationResult().isSuccess()) {
            List<Long> selectedIdList = new ArrayList<>();
            Long id = Long.parseLong(this.getModel().getValue("id").toString());
            selectedIdList.add(id);
            String targetBillType = "am_holdgoods_use";
            showManifestForm(opKey, targetBillType, selectedIdList);
        }
    }

    /**
     * 操作后调用单据弹框
     */
    private void showManifestForm(String opKey, String targetBillType, List<Long> selectedIdList) {
        BaseShowParameter parameter = new BaseShowParameter();
        Map<String, Object> customParam = parameter.getCustomParams();
        // The list holds only this record's id, and the operation key is passed on as
        // "businessType".
        customParam.put("selectedIdList", selectedIdList);
        customParam.put("businessType", opKey);
        parameter.setCustomParams(customParam);
        parameter.setFormId(targetBillType);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(new CloseCallBack(this, "selectedBill"));
        this.getView().showForm(parameter);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {

        String key = e.getFieldName();
        if ("billinfo".equals(key)) {
            int currentRowIndex = e.getRowIndex();
            String billType = (String) this.getModel().getValue("associatedtype", currentRowIndex);
            // The stored type must exactly match an AssociateBillTypeEnum constant name, because
            // valueOf throws IllegalArgumentException for any other string.
            String entityName = AssociateBillTypeEnum.valueOf(billType).getValue();
            String billNo = (String) this.getModel().getValue("billinfo", currentRowIndex);

            // 根据billNo获取ID
            String strBillId = (String) this.getModel().getValue("billid", currentRowIndex);
            long billId = 0;
            // A stored bill id is used directly; the lookup by bill number runs only when "billid"
            // is empty.
            if (EmptyUtil.isEmpty(strBillId)) {
                billId = AmCommonHelper.getBillIdByBillNo(entityName, billNo);
            } else {
                billId = Long.parseLong(strBillId);
            }
            // A non-positive id opens no form.
            if (billId <= 0) {
                return;
            }

            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId(AssociateBillTypeEnum.valueOf(billType).getValue());
            bsp.setPkId(billId);
            bsp.setStatus(OperationStatus.VIEW);
            bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(bsp);
        }


    }
}
