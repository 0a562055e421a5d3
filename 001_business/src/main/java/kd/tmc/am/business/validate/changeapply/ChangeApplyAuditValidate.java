/*
 * Audit-time check for change application bills: getSelector asks for the account bank, apply date
 * and apply user fields to be loaded, and validate adds no message for any bill it receives.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description: 变更申请--审核校验器
 */
public class ChangeApplyAuditValidate extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();

        List<String> selector = new ArrayList<>();
        selector.add("accountbank");
        selector.add("applydate");
        selector.add("applyuser");

        return selector;
    }


    /* *
     * 校验
     */
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
    }
}
