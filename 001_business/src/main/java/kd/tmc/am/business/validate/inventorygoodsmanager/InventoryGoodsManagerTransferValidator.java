/*
 * Accepts a record only if goodstatus equals A ignoring case and adoptionstatus is true; an
 * unclaimed or non-A record throws a KDBizException. The throw ends the loop, so a single failing
 * record rejects every record in the batch.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerTransferValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A") || !adoptionStatus) {

                throw new KDBizException(ResManager.loadKDString("只有已领用的已生效的实物才能交接", "InventoryGoodsManager_5", "fi-am-business", new Object[0]));
            }
        }
    }

}
