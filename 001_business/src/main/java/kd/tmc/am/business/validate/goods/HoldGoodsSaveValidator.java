/*
 * Rejects saving held-goods records where an object-detail row has a nested entry list that
 * repeats an associated bill number (billinfo field). Records with no object details or no entries
 * pass.
 */
package kd.tmc.am.business.validate.goods;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * validator：持仓实物
 */
public class HoldGoodsSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject holdGood = dataEntity.getDataEntity();
            DynamicObjectCollection objectDetails = holdGood.getDynamicObjectCollection("objectdetail");
            // Entities with no object-detail rows are skipped without any message.
            if (objectDetails != null && objectDetails.size() > 0) {
                for (DynamicObject objectDetail : objectDetails) {
                    DynamicObjectCollection entryEntities = objectDetail.getDynamicObjectCollection("entryentity");
                    if(entryEntities != null && entryEntities.size()>0){
                        List<String> properTypeList = entryEntities.stream().map(y -> y.getString("billinfo")).collect(Collectors.toList());
                        Set<String> properTypeSet = new HashSet<String>(properTypeList);
                        // Duplicates are found by comparing the list size with the set size. For
                        // example, billinfo values X, Y, X give 3 against 2, so the save fails.
                        // The exception ends validation for every remaining entity in the batch.
                        if (properTypeList.size() != properTypeSet.size()) {
                            throw new KDBizException(ResManager.loadKDString("关联单据编号重复，无法保存。", "HoldGoods_1", "tmc-am-business"));
                        }
                    }
                }
            }
        }
    }
}
