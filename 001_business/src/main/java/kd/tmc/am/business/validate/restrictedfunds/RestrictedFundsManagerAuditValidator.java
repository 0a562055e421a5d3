/*
 * Audit check for restricted-funds bills. A row of business type "2" is matched by its srcbillno
 * to a type "1" bill of the same entity. It is refused unless that source has status "C" and this
 * row's amount to lift is above zero and no more than the source's unrestrictedamt. Rows of any
 * other business type are not checked.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description: 资金受限管理审核校验
 */
public class RestrictedFundsManagerAuditValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("businesstype");
        fields.add("srcbillno");
        fields.add("thistimeunblockamt");
        return fields;
    }

    /**
     * A lift (type "2") bill is audited only while its source type "1" bill is audited, and only
     * for an amount above zero and within what the source has left to lift.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            if (!"2".equals(dyObj.getString("businesstype"))) {
                continue;
            }
            // Looks up the source by bill number and type "1". When no such bill exists, queryOne
            // gives null, which is refused with the same message as an unaudited source.
            QFilter qFilter = new QFilter("billno", "=", dyObj.getString("srcbillno"));
            qFilter.and("businesstype", "=", "1");
            DynamicObject src = QueryServiceHelper.queryOne("am_restrictedfundsmanager", "billstatus,unrestrictedamt", qFilter.toArray());
            if (src == null || !"C".equals(src.getString("billstatus"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("审核失败，上游资金受限单据未审核。",
                        "RestrictedFundsManager_3", "tmc-am-business", new Object[0]));
                continue;
            }
            BigDecimal unblockAmt = dyObj.getBigDecimal("thistimeunblockamt");
            // For example, with 500 still unlifted on the source, 500 passes, while 0, a negative
            // amount or 500.01 each fail.
            if (unblockAmt.signum() <= 0 || unblockAmt.compareTo(src.getBigDecimal("unrestrictedamt")) > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("本次解除受限金额必须大于零，且不能大于未解除受限金额。",
                        "RestrictedFundsManager_4", "tmc-am-business", new Object[0]));
            }
        }
    }
}
