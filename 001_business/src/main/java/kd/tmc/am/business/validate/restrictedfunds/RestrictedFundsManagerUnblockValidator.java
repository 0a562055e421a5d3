/*
 * Checks each row before a lift is pushed from it; the first failing rule adds one error and the
 * later rules are skipped. The rules go from type "1", to status "C", to unrestrictedamt above
 * zero. Only then is the database queried for a type "2" bill whose srcbillno is this bill's
 * number and whose status is not "C".
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description: 资金受限管理解除受限（下推）校验
 */
public class RestrictedFundsManagerUnblockValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        // billno feeds the open-lift query and unrestrictedamt the amount rule.
        Set<String> fields = super.preparePropertys();
        fields.add("billno");
        fields.add("unrestrictedamt");
        return fields;
    }

    /**
     * As the list and bill forms check a push: only an audited type "1" bill with an amount left to
     * lift, and with no lift bill of it still unaudited, is lifted.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            if (!"1".equals(dyObj.getString("businesstype"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("只有增加受限单据才允许下推。",
                        "RestrictedFundsManagerUnblockValidator_0", "tmc-am-business", new Object[0]));
            } else if (!"C".equals(dyObj.getString("billstatus"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("只有已审核的增加受限单据才允许下推。",
                        "RestrictedFundsManagerUnblockValidator_1", "tmc-am-business", new Object[0]));
            } else if (dyObj.getBigDecimal("unrestrictedamt").signum() <= 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("只能操作当前可解除受限金额大于零的记录。",
                        "RestrictedFundsManagerUnblockValidator_2", "tmc-am-business", new Object[0]));
            } else {
                // Runs only after every field check has passed. Any lift bill of this source not
                // yet in status "C" blocks the push whatever its amount, while lifts already in
                // "C" do not.
                QFilter qFilter = new QFilter("srcbillno", "=", dyObj.getString("billno"));
                qFilter.and("businesstype", "=", "2");
                qFilter.and("billstatus", "<>", "C");
                if (QueryServiceHelper.exists("am_restrictedfundsmanager", qFilter.toArray())) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("该受限金额有解除受限操作未完成，请完成后再操作。",
                            "RestrictedFundsManagerUnblockValidator_3", "tmc-am-business", new Object[0]));
                }
            }
        }
    }
}
