/*
 * Gives the base operation plugin a new GoodsSaveOrSubmitDetailFeeOpService as its business
 * service; all the per-operation logic lives in that service.
 */
package kd.tmc.am.opplugin.goods;

import kd.tmc.am.business.opservice.goods.GoodsSaveOrSubmitDetailFeeOpService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 持有物品信息保存或者提交后，生成明细费项
 */
public class GoodsSaveOrSubmitDetailFeeOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GoodsSaveOrSubmitDetailFeeOpService();
    }
}
