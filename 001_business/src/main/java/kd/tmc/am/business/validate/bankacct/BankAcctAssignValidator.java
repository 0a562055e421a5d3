/*
 * Blocks assigning bank accounts in two cases. One is an account whose creating org differs from
 * the org passed in the option variable createOrg. The other is any clearing-house account. Each
 * error is added to its entity.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户分配前校验
 */
public class BankAcctAssignValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("createorg");
        selector.add("finorgtype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntitys) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        String createOrg = getOption().getVariableValue("createOrg");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntitys) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // With no createOrg variable, this check is skipped. The comparison is between string
            // ids.
            if(!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))){
                addErrorMessage(extendedDataEntity, resource.getUnAllowAssign());
            }
            if (Objects.equals(bankAcct.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                addErrorMessage(extendedDataEntity, resource.getClearingHouseAssign());
            }
        }
    }
}
