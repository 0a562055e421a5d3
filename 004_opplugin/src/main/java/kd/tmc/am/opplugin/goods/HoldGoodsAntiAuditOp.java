/*
 * Returns a new HoldGoodsAntiAuditService as this operation's business service and leaves
 * validation to the base plugin.
 */
package kd.tmc.am.opplugin.goods;

import kd.tmc.am.business.opservice.goods.HoldGoodsAntiAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class HoldGoodsAntiAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new HoldGoodsAntiAuditService();
    }
}
