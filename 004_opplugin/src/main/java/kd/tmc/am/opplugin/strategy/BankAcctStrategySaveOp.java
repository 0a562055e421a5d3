/*
 * Hooks bank account strategy saving into the TMC operation framework, pairing a new save service
 * with a new save validator.
 */
package kd.tmc.am.opplugin.strategy;

import kd.tmc.am.business.opservice.strategy.BankAcctStrategySaveService;
import kd.tmc.am.business.validate.strategy.BankAcctStrategySaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 银行账户策略保存插件
 */
public class BankAcctStrategySaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance is returned on each call.
        return new BankAcctStrategySaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Unlike the scheduling plugins, a real validator is supplied here.
        return new BankAcctStrategySaveValidator();
    }
}
