/*
 * Checks un-audit of restricted-funds records against other records in am_restrictedfundsmanager
 * that share a source bill number. A type "1" record is refused once any type "2" record cites it
 * as srcbillno. A type "2" record is refused while a later-audited type "2" record with the same
 * srcbillno exists. Failures are added per entity, so the loop goes on.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description: 资金受限管理反审核校验
 */
public class RestrictedFundsManagerUnAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String billNo = dyObj.getString("billno");
            String srcBillNo = dyObj.getString("srcbillno");
            String businessType = dyObj.getString("businesstype");
            // A type "1" record with an empty billno falls through both branches and is not
            // checked.
            if(!billNo.isEmpty() && businessType.equalsIgnoreCase("1")){
                QFilter qFilter = new QFilter("srcbillno","=",billNo);
                qFilter.and("businesstype","=","2");
                DynamicObjectCollection resultDt = QueryServiceHelper.query("am_restrictedfundsmanager","id",qFilter.toArray(),null);
                if(resultDt.size() > 0){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("该受限资金已经发生解除受限业务，不能反审核."
                            ,"RestrictedFundsManager_0",
                            "tmc-am-business", new Object[0]));
                }
            }else if(businessType.equalsIgnoreCase("2")){
                QFilter qFilter = new QFilter("srcbillno","=",srcBillNo);
                qFilter.and("businesstype","=","2");
                // Only strictly later audit dates count. With releases audited on day 1 and day 3,
                // un-auditing the day-1 one finds the day-3 one and fails, while the day-3 one
                // finds nothing.
                qFilter.and("auditdate",">",dyObj.getDate("auditdate"));
                DynamicObjectCollection resultDt = QueryServiceHelper.query("am_restrictedfundsmanager","id",qFilter.toArray(),null);
                if(resultDt.size() > 0){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("只有最后解除受限的单据才能反审核。"
                            ,"RestrictedFundsManager_1",
                            "tmc-am-business", new Object[0]));
                }
            }

        }
    }

}
