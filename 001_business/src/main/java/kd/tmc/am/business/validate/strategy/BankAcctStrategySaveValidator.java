/*
 * Validates bank account strategies on save by running several independent rules per record and
 * gathering every failure message into one string, each followed by a full-width semicolon. If any
 * rule fails, one AmException with code ALLEXCEPTION carries the combined text, so later records
 * in the batch are not checked.
 */
package kd.tmc.am.business.validate.strategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.errorcode.ErrorCodeUtils;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户保存校验器
 */
public class BankAcctStrategySaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject strategy = dataEntity.getDataEntity();
            StringBuilder errorMsg = new StringBuilder();
            String name = strategy.getString("name");
            boolean isInnerStrategy = strategy.getBoolean("isinnerstrategy");
            Long pkValue = strategy.getLong("id");
            // Candidates for the name rule share both the name and the isinnerstrategy flag, so an
            // inner and a non-inner strategy may use the same name.
            DynamicObject[] sameNameStrategies = TmcDataServiceHelper.load("am_strategy","id",new QFilter[]{new QFilter("name", "=", name), new QFilter("isinnerstrategy", "=", isInnerStrategy)});
            //新增校验：只能有一个相同策略名称的策略
            if(EmptyUtil.isEmpty(pkValue) && EmptyUtil.isNoEmpty(sameNameStrategies) || EmptyUtil.isNoEmpty(pkValue) && sameNameStrategies.length>0 && sameNameStrategies[0].getLong("id") != pkValue){
                // A record whose id EmptyUtil treats as empty fails if any same-named strategy
                // exists. Otherwise it fails when the first loaded match has a different id, for
                // example saving id 5 while the first match is id 7.
                AmException amException = new AmException(new BankAcctErrorCode().CHECKNAME());
                // The error text is a format string filled with the strategy number.
                errorMsg.append(String.format(amException.getMessage(),strategy.getString("number"))).append('；');
            }
            //支付限制时，单笔，日累计，月累计，最少一项必填
            if((boolean)strategy.get("ispaylimit") && BigDecimal.ZERO.compareTo((BigDecimal)strategy.get("singlelimit"))==0 && BigDecimal.ZERO.compareTo((BigDecimal)strategy.get("dailylimit"))==0 && BigDecimal.ZERO.compareTo((BigDecimal)strategy.get("monthlylimit"))==0){
                // compareTo ignores scale, so 0.00 counts as zero. With pay limit on and the
                // single, daily and monthly limits all zero, this rule fails.
                AmException amException = new AmException(new BankAcctErrorCode().ATLEASTONEAMOUNT());
                errorMsg.append(amException.getMessage()).append('；');
            }
            //银行账户限制时，支付限制、余额限制，最少一项必填
            if((boolean)strategy.get("islimitstrgy") && !(boolean)strategy.get("ispaylimit") && !(boolean)strategy.get("isballimit")){
                // Turning on the account limit requires pay limit, balance limit or both.
                AmException amException = new AmException(new BankAcctErrorCode().MUSTWRITEBANKACCLIMIT());
                errorMsg.append(amException.getMessage()).append('；');
            }
            //余额限制时，最小余额为必填
            if((boolean)strategy.get("isballimit") && BigDecimal.ZERO.compareTo((BigDecimal)strategy.get("miniacctlimit"))==0){
                AmException amException = new AmException(new BankAcctErrorCode().MUSTWRITEMINIACCOUNTLIMIT());
                errorMsg.append(amException.getMessage()).append('；');
            }
            //是否可用于线上支付为必填
            if(!(boolean)strategy.get("ispay")){
                AmException amException = new AmException(new BankAcctErrorCode().MUSTWRITEISPAY());
                errorMsg.append(amException.getMessage()).append('；');
            }
            // The exception is thrown only after all rules have run, so every failed rule for this
            // record is reported at once.
            if (errorMsg.length() != 0) {
                ErrorCode allException =  ErrorCodeUtils.create("ALLEXCEPTION", errorMsg.toString());
                throw new AmException(allException);
            }
        }
    }
}
