// Replacement for the kd.tmc.fbp framework's base of the fee-detail tab of a business bill: the tab
// shows the fee-detail records (fbp_feedetail) generated from the bill.
package kd.tmc.fbp.formplugin.common.feedetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;

public abstract class AbstractBizBillFeeTabEdit extends AbstractBillPlugIn {

    /** The bill's head field of the fee amount (left) and its entry (right, empty for the head). */
    public abstract Pair<String, String> getBizBillFeeAmtFieldProp();

    /** The bill's field of the currency the fee rates refer to (left) and its entry (right). */
    public abstract Pair<String, String> getBizBillCurrencyFieldProp();

    /** Fills the fee-detail entry with the bill's fee-detail records: the fields that both have. */
    protected void loadFeeDetail() {
        DynamicObject bill = getModel().getDataEntity();
        QFilter filter = new QFilter(FeeDetailEntryProp.SRCBILLTYPE, "=", bill.getDataEntityType().getName())
                .and(FeeDetailEntryProp.SRCBILLID, "=", bill.getPkValue());
        EntryProp entry = (EntryProp) getModel().getDataEntityType().getProperty(FeeDetailEntryProp.FEEDETAIL);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject fee : TmcDataServiceHelper.load(FeeDetailEntryProp.ENTITY, "id", filter.toArray(), "id")) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (IDataEntityProperty p : entry.getDynamicCollectionItemPropertyType().getProperties()) {
                if (!"id".equals(p.getName()) && !"seq".equals(p.getName()) && fee.containsProperty(p.getName())) {
                    row.put(p.getName(), fee.get(p.getName()));
                }
            }
            rows.add(row);
        }
        TmcViewInputHelper.batchFillEntity(FeeDetailEntryProp.FEEDETAIL, (AbstractFormDataModel) getModel(), rows);
    }
}
