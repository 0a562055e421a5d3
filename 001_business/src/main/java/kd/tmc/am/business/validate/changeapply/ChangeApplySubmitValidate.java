/*
 * Submit-time checks for a change application. A bill with no change rows is rejected. A bill that
 * changes the company is also rejected when BankAcctHelper.isRefrenced returns true for any of its
 * accounts. Errors are recorded per bill and the loop continues.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description: 变更申请--提交校验器
 */
public class ChangeApplySubmitValidate extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();

        List<String> selector = new ArrayList<>();
        selector.add("e_accountbank");
        selector.add("applydate");
        selector.add("applyuser");
        selector.add("entryentity");
        selector.add("entryentity.e_changefield");
        selector.add("entryentity.e_basedata");

        return selector;
    }

    /* *
     * 校验
     */
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();

            //校验申请单是否为空
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            // An empty change list only adds an error; the loops below still run and simply find
            // no rows.
            if (entryEntity.size() == 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("变更申请信息为空不允许提交", "ChangeApplySubmitValidate_0", "tmc-am-business"));
            }
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // Each account row is paired with each change row, so one referenced account
                // yields one message per company row.
                for (DynamicObject entry : entryEntity) {
                    if ("company".equals(entry.getString("e_changefield"))) {
                        DynamicObject company = entry.getDynamicObject("e_basedata");
                        // The check applies only when a company is actually chosen; a company row
                        // with an empty base-data value passes.
                        if (company != null && BankAcctHelper.isRefrenced(bankAcct.getPkValue())) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户已被引用，不能更改申请公司", "ChangeApplySubmitValidate_1", "tmc-am-business"));
                        }
                    }
                }
            }
        }
    }
}
