/*
 * Wires the bank VC check scheduling job into the TMC operation framework, supplying a new
 * BankVCCheckScheduleService and no validator.
 */
package kd.tmc.am.opplugin.schedule;

import kd.tmc.am.business.opservice.schedule.BankVCCheckScheduleService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankVCCheckScheduleOp extends TmcOperationServicePlugIn {

    /**
     * 设置业务服务类
     *
     * @return 业务服务类
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance, so none is shared between runs.
        return new BankVCCheckScheduleService();
    }

    /**
     * 设置定时任务插件校验器
     *
     * @return 若无需校验，则返回null
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
