/*
 * Supplies the base operation plugin with a new GoodsDetailFeeAuditService as the business service
 * for this operation, which does all the work.
 */
package kd.tmc.am.opplugin.goods;

import kd.tmc.am.business.opservice.goods.GoodsDetailFeeAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 持有物品明细费项审核
 */
public class GoodsDetailFeeAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GoodsDetailFeeAuditService();
    }
}
