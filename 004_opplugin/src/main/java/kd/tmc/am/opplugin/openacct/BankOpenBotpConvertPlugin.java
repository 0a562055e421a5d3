/*
 * Converts selected lines of an opening application into opening registration bills. The base
 * class handles the multi-value property named by the source and target keys. After field mapping,
 * each target bill gets a fixed business type, status and interface flag, plus the source bill id.
 * It also loads the application and its bank's full record to set the accounting organisation and
 * account name, and generates an account number from a code rule.
 */
package kd.tmc.am.opplugin.openacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BusinessTypeEnum;
import kd.tmc.fbp.common.enums.InnerAcctAcceptStatusEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.opplugin.botp.AbsMultiPropBotpConvertPlugin;

/**
 * 开户选择性插件
 * 从 开户申请单选择生成开户申请行到开户登记单
 *
 */
public class BankOpenBotpConvertPlugin extends AbsMultiPropBotpConvertPlugin {

    @Override
    protected String getSourceKey() {
        return "muiticurrency";
    }

    @Override
    protected String getTargetKey() {
        return "muiticurrency";
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        // Only target entities whose key matches the target main type name are changed.
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            // 业务类型
            billDataEntity.setValue("businesstype", BusinessTypeEnum.OPEN.getValue());
            // 业务状态
            billDataEntity.setValue("businessstatus", InnerAcctAcceptStatusEnum.WAIT.getValue());
            // 是否发起银行接口
            billDataEntity.setValue("issetbankinterface", false);
            // 源单据行 引用
            List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            // Only the first source row is read, so each target bill must come from at least one
            // source row. Its id becomes the key for loading the opening application.
            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            billDataEntity.setValue("sourceid", pkValue);

            // 开户申请单
            DynamicObject openBill = BusinessDataServiceHelper.loadSingle(pkValue, "am_accopenbill");
            DynamicObject openBank = openBill.getDynamicObject("bank");
            // The bank reference on the application holds only some fields, so the full
            // financial-institution record is loaded by its primary key to get its organisation.
            DynamicObject openBankAllFields = BusinessDataServiceHelper.loadSingle(openBank.getPkValue(), "bd_finorginfo");
            // 默认内部账户核算组织与开户银行组织一致
            billDataEntity.getDataEntity().set("scorg", openBankAllFields.get("org"));
            // 银行账号
            DynamicObject dataEntity = billDataEntity.getDataEntity();
            // The number is built from fields already mapped onto the target bill, which is why
            // this runs after field mapping.
            dataEntity.set("bankaccountnumber", getInnerAccountCodeRule(dataEntity));
            // 账户名称
            dataEntity.set("acctname", openBill.getDynamicObject("openorg").get("name"));
        }
    }

    /**
     * Builds a temporary inner-account object that is never saved, copying the target's opening
     * organisation, bank and default currency. It passes that object to the inner-account code
     * rule, which returns the generated number.
     */
    private String getInnerAccountCodeRule(DynamicObject dataEntity) {
        DynamicObject innerAcct = BusinessDataServiceHelper.newDynamicObject("ifm_inneracct");
        innerAcct.set("openorg", dataEntity.get("openorg"));// 开户内部单位
        innerAcct.set("finorg", dataEntity.get("bank"));// 开户银行
        innerAcct.set("currency_dflt", dataEntity.get("defaultcurrency"));// 默认币种
        return CodeRuleHelper.generateNumber("ifm_inneracct", innerAcct, null, null);
    }

    /**
     * This override has no body and does not call the base method, so nothing extra happens after
     * conversion.
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {

    }
}
