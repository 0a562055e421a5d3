/*
 * Checks bank accounts before their managing company is changed. A non-empty createOrg option must
 * equal the id of the account's creating org, and clearinghouse accounts are always rejected. The
 * change is also refused when the stored company differs from the one being saved and
 * BankAcctHelper finds the account referenced. Each check adds its own message, so one account can
 * collect up to three.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户管理权变更前校验
 */
public class BankManagePermChangeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("company");
        selector.add("createorg");
        selector.add("finorgtype");
        return selector;
    }

    /**
     * An account moves to another company only when the createOrg option (if set) is its creating
     * org, it is not a clearinghouse account, and no bill references it.
     */
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntitys) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        // Read from the operation's option variables. When it is empty, creating orgs are not
        // restricted.
        String createOrg = getOption().getVariableValue("createOrg");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntitys) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // Compares as strings: the option text against createorg's id read with getString.
            if (!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))) {
                addErrorMessage(extendedDataEntity, resource.getUnAllowAssign());
            }
            if (Objects.equals(bankAcct.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                addErrorMessage(extendedDataEntity, resource.getClearingHouseAssign());
            }
            // Loads only company from the stored record. When no stored record is found the result
            // is null and the reference check is skipped.
            DynamicObject bankAcctFromDB = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "bd_accountbanks", "company");
            if (bankAcctFromDB != null
                    && !Objects.equals(bankAcctFromDB.getDynamicObject("company").getPkValue(), bankAcct.getDynamicObject("company").getPkValue())
                    && BankAcctHelper.isRefrenced(bankAcct.getPkValue())) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("保存失败。当前银行账户已被引用，" +
                                "不能更改申请公司。",
                        "BankAcctBizResource_9", "tmc-am-common", new Object[0]));
            }
        }
    }
}
