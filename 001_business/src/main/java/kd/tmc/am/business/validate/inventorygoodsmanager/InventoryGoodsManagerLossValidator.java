/*
 * Checks only that goodstatus equals A, ignoring case; adoption status is not read, so claimed
 * goods can pass. A failing record throws a KDBizException at once, so the records after it are
 * not examined.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerLossValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            if (!goodsStatus.equalsIgnoreCase("A")) {
                throw new KDBizException(ResManager.loadKDString("只有已生效的实物才能挂失", "InventoryGoodsManager_3", "fi-am-business", new Object[0]));
            }

        }
    }

}
