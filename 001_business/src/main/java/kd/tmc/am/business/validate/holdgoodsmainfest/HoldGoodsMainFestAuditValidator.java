/*
 * Before a held-goods business bill is audited, reloads the inventory goods its entry rows
 * reference and checks their stored status against the bill's business type. A bill whose goods
 * changed after saving is refused. validate collects the primary keys, loads fresh
 * am_inventorygoodmanager records and hands them to isCheck. A false result throws and stops the
 * whole batch.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 库存实物业务单：审核的时候，检查业务单中的库存实物状态是否已经被改变。
 */
public class HoldGoodsMainFestAuditValidator  extends AbstractValidator {
    @Override
    public void validate() {
        List<Long> targetPkList = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            targetPkList.clear();
            DynamicObject manifestDo = dataEntity.getDataEntity();
            String businessType = manifestDo.getString("businesstype");
            DynamicObjectCollection entryEntity = manifestDo.getDynamicObjectCollection("entryentity");
            // Each entry row is expected to reference an inventory good, whose primary-key value
            // is parsed as a long.
            targetPkList = entryEntity.stream().map(y -> {
                DynamicObject inventGood = y.getDynamicObject("inventorygood");
                return Long.parseLong(inventGood.getPkValue().toString());
            }).collect(Collectors.toList());
            DynamicObject[] inventGoodsDos = BusinessDataServiceHelper.load(
                    targetPkList.toArray(), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            boolean flag = isCheck(inventGoodsDos, businessType);
            if (!flag) {
                throw new KDBizException(ResManager.loadKDString("审核失败，存在实物状态已经被改变。", "HoldGoodsManifest_12", "tmc-am-business"));
            }
        }
    }

    /**
     * Sets result to false when any record meets its business type's blocking condition and never
     * sets it back to true. Unrecognised business types and an empty array return true. For
     * example, type loss with goods in statuses A and D returns false because of the D good.
     */
    private boolean isCheck(DynamicObject[] inventGoodsDos, String businessType) {
        boolean result = true;
        for (DynamicObject invGoodDy : inventGoodsDos) {
            String goodStatus = invGoodDy.getString("goodstatus");// 持仓实物状态
            boolean adoptionStatus = invGoodDy.getBoolean("adoptionstatus");// 持仓实物采用状态

            switch (businessType) {
                case "adoption":// 采用
                    if (adoptionStatus) {
                        result = false;
                    }
                    break;

                case "logout":// 注销
                    if (goodStatus.equalsIgnoreCase("E")) {
                        result = false;
                    }
                    break;

                case "invalid":// 作废
                    if (goodStatus.equalsIgnoreCase("C")) {
                        result = false;
                    }
                    break;
                // Transfer and return both need the good to be already adopted, so an unadopted
                // record fails.
                case "transfer":// 转让
                case "return":// 退回
                    if (!adoptionStatus) {
                        result = false;
                    }
                    break;

                case "loss":// 遗失
                    if (goodStatus.equalsIgnoreCase("D")) {
                        result = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
