/*
 * Checks bank accounts on save. When issetbankinterface is true, verifyFinOrg checks the account's
 * bank record and turns a failure into a message. An error is also added when the account has
 * neither an inner account nor a bank interface. Separately, when both dates are present,
 * closedatef must fall after opendate. Messages accumulate for each entity.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class BankAcctSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bankinterface");
        selector.add("currency");
        selector.add("opendate");
        selector.add("issetbankinterface");
        selector.add("closedatef");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            boolean isSetInterface = bankAcct.getBoolean("issetbankinterface");
            if (isSetInterface) {
                // verifyFinOrg reports only the first failure it finds, so at most one message
                // comes from it for each account.
                Pair<Boolean, String> verifyFinOrg = verifyFinOrg(bankAcct);
                if (!verifyFinOrg.getLeft()) {
                    addErrorMessage(data, verifyFinOrg.getRight());
                }
                String bankinterface = bankAcct.getString("bankinterface");
                // A bank interface is required only when the account has no inner account
                // reference.
                if (bankAcct.get("inneracct") == null && EmptyUtil.isEmpty(bankinterface))
                    addErrorMessage(data, amBizResource.getErrorBankInterface());
            }
            Date openDate = bankAcct.getDate("opendate");
            Date closeDatef = bankAcct.getDate("closedatef");
            if (openDate != null && closeDatef != null) {
                // Equal dates fail because compareTo returns 0. For example, open and close at the
                // same instant is rejected, while a close one day after opening passes. The check
                // runs only when both dates are non-null.
                if (closeDatef.compareTo(openDate) <= 0) {
                    addErrorMessage(data, amBizResource.getCloseDatefVal());
                }
            }
        }
    }

    /**
     * 如果银行账户启用银企直连，校验其基础资料开户银行的所属金融机构是否：
     * 1. 存在联行号
     * 2. 若开户银行的所在国家为空或为中国，需要保证其省市不为空
     */
    private Pair<Boolean, String> verifyFinOrg(DynamicObject bankAcct) {
        // The default (true, "") is returned when every check passes.
        Pair<Boolean, String> pair = Pair.of(true, "");
        // The bank is reloaded as a bd_finorginfo record by its primary key, so the account's bank
        // field must be set.
        DynamicObject bank = TmcDataServiceHelper.loadSingle(bankAcct.getDynamicObject("bank").getPkValue(),
                "bd_finorginfo");
        DynamicObject country = bank.getDynamicObject("country");
        String unionNumber = bank.getString("union_number");
        // A missing union number returns at once, so province and city are not checked for that
        // bank.
        if (StringUtils.isEmpty(unionNumber)) {
            String msg = ResManager.loadKDString("合作金融机构的联行号未填写，请先维护基础资料",
                    "BankAcctSaveValidator_0", "tmc-am-business", new Object[0]);
            pair = Pair.of(Boolean.FALSE, msg);
            return pair;
        }

        // A bank with no country is treated like one in China, and both province and city are then
        // required.
        if (country == null || (country != null && CountryHelper.isChina(country))) {
            DynamicObject province = bank.getDynamicObject("province");
            DynamicObject city = bank.getDynamicObject("city");
            if (null == province || null == city) {
                // The message is formatted with the bank's name so the user knows which record to
                // fix.
                String msg = String.format(new AmBizResource().getFinOrgError(), bank.getString("name"));
                pair = Pair.of(Boolean.FALSE, msg);
            }
        }
        return pair;
    }

}
