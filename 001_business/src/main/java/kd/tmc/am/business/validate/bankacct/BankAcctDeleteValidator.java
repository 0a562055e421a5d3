/*
 * Checks bank accounts before deletion, unless the caller sets the option variable isneedvalidate
 * to "false". An account fails when its company's AM001 parameter is "1", and also when its bank,
 * read from bd_finorginfo, has an org set. Both errors can be added to the same account.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户删除校验
 */
public class BankAcctDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();
        // Builds a new list holding only the three fields read below.
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("finorgtype");
        selector.add("bank");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        Map<String, String> variables = getOption().getVariables();
        String isNeedValidate = variables.get("isneedvalidate");
        // Only the exact string "false" skips validation; a missing variable still validates.
        if(Objects.equals(isNeedValidate, String.valueOf(false))){
            return;
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
			DynamicObject company = bankAcct.getDynamicObject("company");
			// The parameter is read once for each account, from that account's company.
			String isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
			if ("1".equals(isOpenByProcess)){
				addErrorMessage(data, amBizResource.getDeleteOrgError());
			}
			// Loads only the org field of the account's bank; a non-empty org blocks deletion.
			DynamicObject bank = TmcDataServiceHelper.loadSingle(bankAcct.getDynamicObject("bank").getPkValue(), "bd_finorginfo", "org");
			DynamicObject org = bank.getDynamicObject("org");
			if(EmptyUtil.isNoEmpty(org)){
				addErrorMessage(data, amBizResource.getDeleteAcctError());
			}
        }
    }
}
