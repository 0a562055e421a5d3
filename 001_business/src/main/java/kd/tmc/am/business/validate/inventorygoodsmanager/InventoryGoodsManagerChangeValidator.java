/*
 * Throws a KDBizException at the first record whose goodstatus is not A, compared ignoring case,
 * so a lower-case a also passes. Unlike the adoption, invalidation and logout checks, adoption
 * status plays no part in the outcome, so claimed and unclaimed goods both pass.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

public class InventoryGoodsManagerChangeValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dataObj = dataEntity.getDataEntity();
            String goodsStatus = dataObj.getString("goodstatus");
            Boolean adoptionstatus = dataObj.getBoolean("adoptionstatus");
            if (!goodsStatus.equalsIgnoreCase("A")) {
                throw new KDBizException(ResManager.loadKDString("只有已生效的实物才能变更。","InventoryGoodsManager_6", "fi-am-business", new Object[0]));
            }

        }
    }

}
