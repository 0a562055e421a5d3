/*
 * Rewrites the status of the fee detail records that were generated from the bills being operated
 * on. process collects the bills' ids and loads only the status of fee entries whose source type
 * is the first bill's entity name and whose source id is among those ids. It then sets each entry
 * to getFeeStatus and saves them; subclasses change only the returned status.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;

/**
 * describe: 持有物品明细费项审核
 */
public class GoodsDetailFeeAuditService extends AbstractTmcBizOppService {

    /**
     * The fee details generated from the bills take the status of getFeeStatus.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Object> billIds = new ArrayList<>();
        for (DynamicObject bill : dataEntities) {
            billIds.add(bill.getPkValue());
        }
        // The type comes from the first bill alone, so every bill in one call is matched under
        // that entity name.
        QFilter filter = new QFilter(FeeDetailEntryProp.SRCBILLTYPE, "=", dataEntities[0].getDataEntityType().getName())
                .and(FeeDetailEntryProp.SRCBILLID, "in", billIds);
        // Only BILLSTATUS is loaded, since it is the single field written back.
        DynamicObject[] fees = TmcDataServiceHelper.load(FeeDetailEntryProp.ENTITY, FeeDetailEntryProp.BILLSTATUS, filter.toArray());
        for (DynamicObject fee : fees) {
            fee.set(FeeDetailEntryProp.BILLSTATUS, getFeeStatus());
        }
        SaveServiceHelper.save(fees);
    }

    /**
     * Status hook. It returns AUDIT here, and GoodsFeeDetailBillAntiAuditService returns SAVE.
     */
    protected String getFeeStatus() {
        return BillStatusEnum.AUDIT.getValue();
    }
}
