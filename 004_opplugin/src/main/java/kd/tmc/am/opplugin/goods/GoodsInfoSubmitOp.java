/*
 * Sets GoodsSaveOrSubmitOpValidator as this operation's validator and does not override the
 * business service, so only the checks are customised here.
 */
package kd.tmc.am.opplugin.goods;

import kd.tmc.am.business.validate.goods.GoodsSaveOrSubmitOpValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 提交
 */
public class GoodsInfoSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new GoodsSaveOrSubmitOpValidator();
    }
}
