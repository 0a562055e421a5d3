/*
 * Wires the bank journal download scheduling job into the TMC operation framework, logging each
 * request and returning a new BankJournalDownSchService with no validator.
 */
package kd.tmc.am.opplugin.schedule;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.am.business.opservice.schedule.BankJournalDownSchService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankJournalDownSchOp extends TmcOperationServicePlugIn {
    /**
     * One static logger is shared by all instances of this plugin.
     */
    private static final Log logger = LogFactory.getLog(BankJournalDownSchOp.class);

    /**
     * 设置业务服务类
     *
     * @return 业务服务类
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // This line is written every time the service is requested, marking a scheduling request
        // in the log.
        logger.info("BankJournalDownSchOp::intelligent scheduling requests!!!");
        return new BankJournalDownSchService();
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
