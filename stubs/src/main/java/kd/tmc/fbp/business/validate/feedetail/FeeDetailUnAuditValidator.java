// Replacement for the kd.tmc.fbp framework's fee-detail unaudit validator: a business bill whose
// fee details are already settled cannot be unaudited.
package kd.tmc.fbp.business.validate.feedetail;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.property.FeeDetailEntryProp;

public class FeeDetailUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            QFilter filter = new QFilter(FeeDetailEntryProp.SRCBILLTYPE, "=", getEntityKey())
                    .and(FeeDetailEntryProp.SRCBILLID, "=", dataEntity.getDataEntity().getPkValue())
                    .and(FeeDetailEntryProp.ISSETTLED, "=", true);
            if (QueryServiceHelper.exists(FeeDetailEntryProp.ENTITY, filter.toArray())) {
                addErrorMessage(dataEntity, ResManager.loadKDString("费用明细已结算，不能反审核。",
                        "FeeDetailUnAuditValidator_0", "tmc-fbp-business"));
            }
        }
    }
}
