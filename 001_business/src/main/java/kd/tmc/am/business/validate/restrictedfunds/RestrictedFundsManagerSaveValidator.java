/*
 * Blocks saving a restricted-funds record while related records in am_restrictedfundsmanager have
 * a status other than "C". It first checks the upstream type "1" record named by srcbillno, then
 * any other type "2" record with the same srcbillno. A hit throws KDBizException, which stops the
 * whole batch instead of flagging one entity.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RestrictedFundsManagerSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String srcBillNo = dyObj.getString("srcbillno");
            // The upstream record is found by its own billno matching this record's srcbillno.
            QFilter[] filters = {new QFilter("billno", "=", srcBillNo),new QFilter("billstatus", "<>", "C"),
                    new QFilter("businesstype", "=", "1")};
            DynamicObject result = BusinessDataServiceHelper.loadSingleFromCache("am_restrictedfundsmanager", filters);
            if(null != result){
                throw new KDBizException(ResManager.loadKDString("保存失败，上游资金受限单据正在被编辑。","RestrictedFundsManager_5",
                        "tmc-am-business", new Object[0]));
            }
            // Excluding this record's id stops the record being saved from matching itself.
            filters = new QFilter[]{new QFilter("srcbillno", "=", srcBillNo),new QFilter("billstatus", "<>", "C"),
                    new QFilter("businesstype", "=", "2"),new QFilter("id", "not in", dyObj.getPkValue())};
            result = BusinessDataServiceHelper.loadSingleFromCache("am_restrictedfundsmanager", filters);
            if(null != result){
                throw new KDBizException(ResManager.loadKDString("保存失败，存在下游解除受限单据正在被编辑。","RestrictedFundsManager_2",
                        "tmc-am-business", new Object[0]));
            }

        }
    }


}
