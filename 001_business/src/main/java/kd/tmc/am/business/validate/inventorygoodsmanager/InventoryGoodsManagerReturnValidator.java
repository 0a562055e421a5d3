/*
 * Requires each record to have goodstatus A (case ignored) and adoptionstatus true, the inverse of
 * the adoption check, so only goods already claimed pass. The first failing record throws a
 * KDBizException, which stops the loop and fails the whole batch.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerReturnValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A") || !adoptionStatus) {
                throw new KDBizException(ResManager.loadKDString("只有已领用的已生效的实物才能归还", "InventoryGoodsManager_4", "fi-am-business", new Object[0]));
            }
        }
    }

}
