/*
 * Checks bank accounts before an unfreeze, and the rules mirror the freeze checks. The create org
 * must match when a createOrg option is set, the status must be frozen, and inner accounts are
 * rejected. Messages accumulate for each account.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.enums.AcctClassifyEnum;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctUnFreezeValidator extends AbstractTmcBizOppValidator {


    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("acctstatus");
        selector.add("acctclassify");
        selector.add("createorg");
        return selector;
    }


    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        // The option is read once. When it is empty, the create-org check is skipped for all
        // accounts.
        String createOrg = getOption().getVariableValue("createOrg");
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            if (!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))) {
                addErrorMessage(extendedDataEntity, resource.getUnAllowUnFreezeAssign());
            }
            String acctStatus = bankAcct.getString("acctstatus");
            //检查账户状态
            if (!acctStatus.equals(BankAcctStatusEnum.FREEZE.getValue())) {
                addErrorMessage(extendedDataEntity,
                        String.format(resource.getUnFreezeAcctStatusError(), BankAcctStatusEnum.getName(acctStatus)));
            }
            // 验证内部账户
            if (Objects.equals(bankAcct.get("acctclassify"), AcctClassifyEnum.INNER_ACCOUNT.getValue())) {
                addErrorMessage(extendedDataEntity, resource.getUnAllowUnFreeze());
            }
        }
    }
}
