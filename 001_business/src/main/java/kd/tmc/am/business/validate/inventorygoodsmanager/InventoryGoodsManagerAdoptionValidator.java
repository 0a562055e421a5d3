/*
 * Rejects the batch unless every record has goodstatus equal to A (case ignored) and
 * adoptionstatus false. The first record that fails either test throws a KDBizException, so
 * validation of the whole batch ends at that record instead of adding a message per record.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerAdoptionValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A") || adoptionStatus) {
                throw new KDBizException(ResManager.loadKDString("只有未领用的已生效的实物才能领用", "InventoryGoodsManager_0", "fi-am-business", new Object[0]));
            }
        }
    }

}
