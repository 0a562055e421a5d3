package kd.tmc.am.business.validate.holdgoodsmainfest;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 库存实物业务单：反审核的时候，检查业务单中的库存实物是否已被之后的业务单使用。
 */
public class HoldGoodsMainFestUnAuditValidator extends AbstractValidator {
    /**
     * Saving a manifest points its goods at it (manifestid), so a good that points at another
     * manifest has moved on since this one was audited and the audit can no longer be undone.
     */
    @Override
    public void validate() {
        // Every entry must carry an inventory good, since its key is read without a null check.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject manifestDo = dataEntity.getDataEntity();
            Object[] targetPks = manifestDo.getDynamicObjectCollection("entryentity").stream()
                    .map(y -> y.getDynamicObject("inventorygood").getPkValue()).toArray();
            DynamicObject[] inventGoodsDos = BusinessDataServiceHelper.load(
                    targetPks, EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            for (DynamicObject invGoodDy : inventGoodsDos) {
                // The first good that points at another manifest throws, which stops the whole
                // batch rather than just marking this manifest.
                if (invGoodDy.getLong("manifestid") != manifestDo.getLong("id")) {
                    throw new KDBizException(ResManager.loadKDString("反审核失败，存在实物状态已经被改变。", "HoldGoodsManifest_12", "tmc-am-business"));
                }
            }
        }
    }
}
