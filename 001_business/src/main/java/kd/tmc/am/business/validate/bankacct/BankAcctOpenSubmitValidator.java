/*
 * Checks open-account applications on submit. A missing bank is reported. When a bank is set and
 * finorgtype is the finance-company value, the bank's org is loaded from bd_finorginfo and the
 * bill is rejected if that org is set. A default currency absent from the multi-currency rows is
 * also rejected. Errors are added per bill, so one bill can collect several and the remaining
 * bills are still checked.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银行账户开户申请提交校验：开户行、默认币别、内部金融机构
 */
public class BankAcctOpenSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bank");
        selector.add("finorgtype");
        selector.add("defaultcurrency");
        selector.add("muiticurrency");
        return selector;
    }

    /**
     * The bank is required, the default currency must be one of the currencies, and a finance
     * company that is an inner institution (its bank has an org) cannot be opened directly.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObject bank = bill.getDynamicObject("bank");
            if (bank == null) {
                addErrorMessage(data, amBizResource.getErrorFinorgnull());
            } else if (Objects.equals(bill.get("finorgtype"), FinOrgTypeEnum.FINCOMP.getValue())
                    && TmcDataServiceHelper.loadSingle(bank.getPkValue(), "bd_finorginfo", "org").getDynamicObject("org") != null) {
                addErrorMessage(data, amBizResource.getAddforbiddenError());
            }
            DynamicObject defaultCurrency = bill.getDynamicObject("defaultcurrency");
            DynamicObjectCollection currencys = bill.getDynamicObjectCollection("muiticurrency");
            // With no default currency the check is skipped. With a default set and an empty
            // collection, noneMatch is true and the error is added. Example: default CNY with rows
            // USD and EUR fails.
            if (defaultCurrency != null && currencys.stream()
                    .noneMatch(c -> Objects.equals(c.getDynamicObject("fbasedataid").getPkValue(), defaultCurrency.getPkValue()))) {
                // Rows are matched by the primary key of each row's fbasedataid base data.
                addErrorMessage(data, amBizResource.getDeftCurrError());
            }
        }
    }
}
