/*
 * Supplies the localized texts for bank account validation and permission errors, with each getter
 * calling ResManager.loadKDString with the default Chinese text, its own resource ID from
 * BankAcctBizResource_0 to BankAcctBizResource_16, and the shared project key. The class keeps no
 * state, so each call fetches the text anew. Getters without a parameter return the text as
 * loaded, while those taking a bill number or account number fill it in with String.format.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

public class BankAcctBizResource {
    /**
     * Project key passed with every lookup; changing it points all seventeen messages at another
     * resource project.
     */
    private final static String BOS_BD_COMMON = "tmc-am-common";

    public String getOpendateError() {
        return ResManager.loadKDString("开户日期不允许大于当前日期", "BankAcctBizResource_0", BOS_BD_COMMON);
    }
    /**
     * Returned with its %s still unfilled, so the caller must format it with the conflicting
     * account number; getMultioutacctError works the same way.
     */
    public String getMultiinacctError() {
        return ResManager.loadKDString("不允许设置多个默认收款户，当前资金组织的银行账号【%s】已设置为默认收款户", "BankAcctBizResource_1", BOS_BD_COMMON);
    }
    public String getMultioutacctError() {
        return ResManager.loadKDString("不允许设置多个默认付款户，当前资金组织的银行账号【%s】已设置为默认付款户", "BankAcctBizResource_2", BOS_BD_COMMON);
    }
    public String getNoAddPermit() {
        return ResManager.loadKDString("您没有新增权限！", "BankAcctBizResource_3", BOS_BD_COMMON);
    }
    public String getBankError() {
        return ResManager.loadKDString("您填写开户行！", "BankAcctBizResource_4", BOS_BD_COMMON);
    }
    public String getManageAmtError() {
        return ResManager.loadKDString("账户管理费不能为小于0", "BankAcctBizResource_5", BOS_BD_COMMON);
    }
    public String getResError() {
        return ResManager.loadKDString("所选行名行号名称“%s”无法自动创建为合作金融机构，请联系管理员先将该银行维护为“合作金融机构”，再进行操作", "BankAcctBizResource_6", BOS_BD_COMMON);
    }
    public String getCurrencyError() {
        return ResManager.loadKDString("请填写币别！", "BankAcctBizResource_7", BOS_BD_COMMON);
    }
    public String getDefCurrError() {
        return ResManager.loadKDString("请填写默认币别！", "BankAcctBizResource_8", BOS_BD_COMMON);
    }
    public String getCurrencyChangeError() {
        return ResManager.loadKDString("保存失败。当前银行账户已被引用，不能删减已启用币别，但是支持增加币别，请重新维护。", "BankAcctBizResource_9", BOS_BD_COMMON);
    }
    /**
     * String.format puts billNo where %s stood, so a bill number such as AP001 appears inside the
     * sentence; a null billNo is written as the word null.
     */
    public String getExistDefaultPay(String billNo) {
        return String.format(ResManager.loadKDString("当前资金组织已存在在途的默认付款户开户申请%s。", "BankAcctBizResource_10", BOS_BD_COMMON), billNo);
    }
    public String getExistDefaultRec(String billNo) {
        return String.format(ResManager.loadKDString("当前资金组织已存在在途的默认收款户开户申请%s。", "BankAcctBizResource_11", BOS_BD_COMMON), billNo);
    }
    public String getExistRepeatNumber(String billNo) {
        return String.format(ResManager.loadKDString("已存在相同账号的在途开户申请%s。", "BankAcctBizResource_12", BOS_BD_COMMON), billNo);
    }


    public String getExistBasicAccount() {
        return ResManager.loadKDString("该组织已存在一个基本存款账户，不可再新增/申请/发起变更。", "BankAcctBizResource_13", BOS_BD_COMMON);
    }

    public String getMultiBasicAccountInSave() {
        return ResManager.loadKDString("同一组织不允许存在多个基本存款账户进行保存。", "BankAcctBizResource_14", BOS_BD_COMMON);
    }

    /**
     * Uses the indexed %1$s, so the single accountNumber argument fills that slot.
     */
    public String getExistAcctCloseBill (String accountNumber){
        return String.format(ResManager.loadKDString("账户%1$s有未完成的销户申请，请完成后再操作", "BankAcctBizResource_15", BOS_BD_COMMON), accountNumber);
    }

    public String getExistChangeApplyBill (String accountNumber){
        return String.format(ResManager.loadKDString("账户%1$s有未完成的变更申请，请完成后再操作", "BankAcctBizResource_16", BOS_BD_COMMON), accountNumber);
    }
}
