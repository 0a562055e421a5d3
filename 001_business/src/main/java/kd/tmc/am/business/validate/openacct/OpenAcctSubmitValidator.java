/*
 * Checks settlement-centre opening applications on submit. Rows whose finorgtype differs from the
 * clearing-house value pass untouched. The rest may carry at most one currency row and need a bank
 * with a settle-centre config row whose enable is "1". Errors are added per row rather than
 * thrown, so one row can get both messages.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description: 结算中心开户申请提交校验器
 */
public class OpenAcctSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bank");
        selector.add("finorgtype");
        selector.add("muiticurrency");
        return selector;
    }

    /**
     * Only settlement-centre applications are checked: the inner account has one currency, and the
     * settlement centre must be enabled in the inner finance settlement-centre configuration.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            // Objects.equals treats a null finorgtype as a non-match, so such a row is skipped
            // rather than failing.
            if (!Objects.equals(bill.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                continue;
            }
            // Two or more currency rows raise the error, but checking goes on to the bank test for
            // the same row.
            if (bill.getDynamicObjectCollection("muiticurrency").size() > 1) {
                addErrorMessage(data, amBizResource.getContMultipleSelectCurrency());
            }
            DynamicObject bank = bill.getDynamicObject("bank");
            // A null bank short-circuits to not enabled, so no query runs and the settle-centre
            // error is added.
            boolean isEnable = bank != null && TmcDataServiceHelper.exists("ifm_settlecenterconfig",
                    new QFilter[]{new QFilter("finorg", "=", bank.getPkValue()), new QFilter("enable", "=", "1")});
            if (!isEnable) {
                addErrorMessage(data, amBizResource.getCheckSettleCenter());
            }
        }
    }
}
