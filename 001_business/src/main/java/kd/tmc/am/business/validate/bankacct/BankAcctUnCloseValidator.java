/*
 * Checks one bank account before an un-close. A batch of more than one is rejected with an
 * exception. An inner account gets a single message and no further checks. Any other account is
 * refused when company parameter AM002 is on. If it is a basic account, it is also refused when
 * its company already has a normal basic account.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcParamEnum;

public class BankAcctUnCloseValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("acctstatus");
        selector.add("acctstyle");
        selector.add("inneracct");
        selector.add("openorg");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // A batch of two or more throws and stops the whole operation before any account is looked
        // at.
        if (null != dataEntities && dataEntities.length > 1) {
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            DynamicObject company = bankAcct.getDynamicObject("company");
            if (BankAcctHelper.isInnerAcct(bankAcct)) {
                addErrorMessage(data, amBizResource.getInnerAcctForbidUnClose());
            } else {
                // With AM002 enabled for the company, a direct un-close is always refused with a
                // message.
                boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter(company.getLong("id"), TmcParamEnum.AM002.getValue());
                if (isCloseAcctByProcess) {
                    addErrorMessage(data, amBizResource.getUncloseOrgError());
                }
                //基本户的反销户校验按【公司】维度进行
                String acctStyle = bankAcct.getString("acctstyle");
                // For basic accounts the check works at company level. Any normal basic account
                // already held by the same company blocks reopening this one, which stops the
                // company from getting a second normal basic account this way.
                if ("basic".equalsIgnoreCase(acctStyle) && company != null) {
                    long companyId = company.getLong("id");
                    QFilter qFilter = new QFilter("acctstatus", "=", "normal");
                    qFilter.and("company", "=", companyId);
                    qFilter.and("acctstyle", "=", "basic");
                    // Only ids are selected because just the number of rows matters; one row or
                    // more triggers the error.
                    DynamicObjectCollection resultDt = QueryServiceHelper.query("am_accountbank", "id", qFilter.toArray(), null);
                    if (resultDt.size() > 0) {
                        addErrorMessage(data, amBizResource.getExistBasicAcctUnClose());
                    }
                }
            }
        }
    }

}
