/*
 * Keeps a separate fee detail entity in step with the fee-detail entry of goods bills on save or
 * submit. All work is done in afterProcess, when the bill already has an id. For each bill, the
 * fee records linked to it by source type and id are deleted. One new record is built per entry
 * row, copying FEE_FIELDS plus the bill's status and org. Deleting first makes a repeated save
 * replace the records instead of adding duplicates, and all new records are saved together at the
 * end.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;

/**
 * describe: 持有物品信息保存或者提交后，按费用明细分录生成明细费项
 */
public class GoodsSaveOrSubmitDetailFeeOpService extends AbstractTmcBizOppService {

    /**
     * Fields copied by name from an entry row to a fee record. getSelector loads each of them
     * under the entry, so a field added here is both loaded and copied.
     */
    private static final String[] FEE_FIELDS = {FeeDetailEntryProp.FEETYPE, FeeDetailEntryProp.FEEAMT,
            FeeDetailEntryProp.FEECURRENCY, FeeDetailEntryProp.FEEISSETTLE, FeeDetailEntryProp.FEESOURCE,
            FeeDetailEntryProp.FEESCHEME, FeeDetailEntryProp.FEERATE};

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("billstatus");
        selectors.add("org");
        selectors.add(FeeDetailEntryProp.FEEDETAIL);
        // Entry fields are selected in entry.field form, for example FEEDETAIL + "." + FEEAMT.
        for (String field : FEE_FIELDS) {
            selectors.add(FeeDetailEntryProp.FEEDETAIL + "." + field);
        }
        return selectors;
    }

    /**
     * Nothing is done before the write: a new bill has no id until it is saved.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    /**
     * After the write, each bill's fee details are generated again from its fee-detail entry and take
     * the bill's status.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        List<DynamicObject> fees = new ArrayList<>();
        for (DynamicObject bill : dataEntities) {
            String billType = bill.getDataEntityType().getName();
            // Removes the records from the previous save. Rows dropped from the entry therefore
            // leave nothing behind, and a bill with an empty entry ends with no fee records.
            DeleteServiceHelper.delete(FeeDetailEntryProp.ENTITY, new QFilter(FeeDetailEntryProp.SRCBILLTYPE, "=", billType)
                    .and(FeeDetailEntryProp.SRCBILLID, "=", bill.getPkValue()).toArray());
            for (DynamicObject feeRow : bill.getDynamicObjectCollection(FeeDetailEntryProp.FEEDETAIL)) {
                DynamicObject fee = BusinessDataServiceHelper.newDynamicObject(FeeDetailEntryProp.ENTITY);
                fee.set(FeeDetailEntryProp.SRCBILLTYPE, billType);
                fee.set(FeeDetailEntryProp.SRCBILLID, bill.getPkValue());
                // BILLSTATUS is the field that GoodsDetailFeeAuditService and its subclass rewrite
                // on audit and anti-audit.
                fee.set(FeeDetailEntryProp.BILLSTATUS, bill.getString("billstatus"));
                fee.set(FeeDetailEntryProp.ORG, bill.get("org"));
                for (String field : FEE_FIELDS) {
                    fee.set(field, feeRow.get(field));
                }
                fees.add(fee);
            }
        }
        // One save for all bills. When no bill has entry rows, the array passed is empty.
        SaveServiceHelper.save(fees.toArray(new DynamicObject[0]));
    }
}
