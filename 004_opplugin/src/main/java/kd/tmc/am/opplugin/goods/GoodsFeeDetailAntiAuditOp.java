/*
 * Gives the base operation plugin two parts for this operation: FeeDetailUnAuditValidator as its
 * validator and GoodsFeeDetailBillAntiAuditService as its business service. A new instance of each
 * is created on every call, and all checking and processing is done by those objects.
 */
package kd.tmc.am.opplugin.goods;

import kd.tmc.am.business.opservice.goods.GoodsFeeDetailBillAntiAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.business.validate.feedetail.FeeDetailUnAuditValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 持有物品明细反审核
 */
public class GoodsFeeDetailAntiAuditOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FeeDetailUnAuditValidator();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GoodsFeeDetailBillAntiAuditService();
    }
}
