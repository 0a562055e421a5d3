/*
 * Builds bank-account validation error codes, each pairing a fixed code string with a localized
 * message loaded through ResManager; callers create an instance and call the method for the
 * failure they hit. CHECKNAME keeps a %s placeholder for the caller to fill, while
 * BATCH_COMPANY_NO_PARAM formats its two arguments itself.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;

public class BankAcctErrorCode extends TmcErrorCode {

    public ErrorCode ATLEASTONEAMOUNT() {
        return ErrorCodeUtils.create("ATLEASTONEAMOUNT",ResManager.loadKDString("保存失败,\"单笔限额\",\"日限额\",\"月限额\"中至少一个必录", "BankAcctErrorCode_0", "tmc-am-common"));
    }

    public ErrorCode MUSTWRITEMINIACCOUNTLIMIT() {
        return ErrorCodeUtils.create("MUSTWRITEMINIACCOUNTLIMIT", ResManager.loadKDString("保存失败,\"最低留存金额\"必录", "BankAcctErrorCode_1", "tmc-am-common"));
    }

    public ErrorCode MUSTWRITEBANKACCLIMIT() {
        return ErrorCodeUtils.create("MUSTWRITEBANKACCLIMIT", ResManager.loadKDString("保存失败,未设置限额策略", "BankAcctErrorCode_2", "tmc-am-common"));
    }

    public ErrorCode MUSTWRITEISPAY() {
        return ErrorCodeUtils.create("MUSTWRITEISPAY", ResManager.loadKDString("保存失败,单据控制点的付款必选", "BankAcctErrorCode_3", "tmc-am-common"));
    }

    public ErrorCode CHECKNAME() {
        // The message still holds %s, so whoever shows it must first format the duplicated name
        // into it.
        return ErrorCodeUtils.create("CHECKNAME", ResManager.loadKDString("%s：\"名称\"，已存在", "BankAcctErrorCode_4", "tmc-am-common"));
    }

    public ErrorCode BATCH_COMPANY_NO_PARAM(String bankAccountNumber, String companyName) {
        // The positional %1$s and %2$s let a translation reorder the account number and company
        // name without changing the argument order.
        return ErrorCodeUtils.create("BATCH_COMPANY_NO_PARAM",
                String.format(
                        ResManager.loadKDString(
                                "账户%1$s所属的资金组织：%2$s没有启用【银行账户必须通过变更流程变更】这个参数，不支持批量变更操作",
                                "BankAcctErrorCode_5",
                                "tmc-am-common"),
                        bankAccountNumber, companyName));
    }

    public ErrorCode NOT_SUPPORT_BATCH() {
        return ErrorCodeUtils.create("NOT_SUPPORT_BATCH", ResManager.loadKDString("只能变更相同申请公司的账户", "BankAcctErrorCode_6", "tmc-am-common"));
    }
}
