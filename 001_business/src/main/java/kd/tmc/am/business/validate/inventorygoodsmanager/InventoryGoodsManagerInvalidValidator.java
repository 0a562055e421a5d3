/*
 * Allows the operation only when each record has goodstatus A (case ignored) and adoptionstatus
 * false, the same pair of conditions as the adoption check. The first record that breaks either
 * condition throws a KDBizException, which ends validation for the entire batch.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerInvalidValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A") || adoptionStatus) {
                throw new KDBizException(ResManager.loadKDString("只有未领用的已生效的实物才能作废", "InventoryGoodsManager_1", "fi-am-business", new Object[0]));
            }

        }
    }

}
