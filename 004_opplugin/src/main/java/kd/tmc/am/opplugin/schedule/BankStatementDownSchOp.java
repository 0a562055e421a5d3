/*
 * Wires bank statement download scheduling into the TMC operation framework, supplying a new
 * BankStatementDownSchService and no validator.
 */
package kd.tmc.am.opplugin.schedule;

import kd.tmc.am.business.opservice.schedule.BankStatementDownSchService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description: 银行对账单下载智能调度
 */
public class BankStatementDownSchOp extends TmcOperationServicePlugIn {

    /**
     * 设置业务服务类
     * @return 业务服务类
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // A fresh service is built on each call, so no state carries between calls.
        return new BankStatementDownSchService();
    }

    /**
     * 设置定时任务插件校验器
     * @return 若无需校验，则返回null
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
