/*
 * Lets a record through only when goodstatus equals A (case ignored) and adoptionstatus is false;
 * any other combination throws a KDBizException. Because the exception leaves the loop, one bad
 * record fails the whole batch and later records are never examined.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerLogoutValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A") || adoptionStatus) {
                throw new KDBizException(ResManager.loadKDString("只有未领用的已生效的实物才能注销", "InventoryGoodsManager_2", "fi-am-business", new Object[0]));
            }
        }
    }

}
