/*
 * Checks goods bills on save or submit by their object rows. An empty entry gets one error. Each
 * row is then checked in order for a blank number, a number repeated earlier in the same bill, and
 * a number already used by an inventory good, and it gets at most one of these errors.
 */
package kd.tmc.am.business.validate.goods;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * validator：持有物品信息提交
 */
public class GoodsSaveOrSubmitOpValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("objectdetail");
        selector.add("objectdetail.objectno");
        return selector;
    }

    /**
     * Audit makes one inventory good per object row, numbered by its object number, so a bill needs
     * at least one row and each number must be filled, unique in the bill and not yet an inventory
     * good's number.
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection objectDetails = dataEntity.getDataEntity().getDynamicObjectCollection("objectdetail");
            if (objectDetails.isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少录入一条实物明细。", "GoodsSaveOrSubmitOpValidator_0", "tmc-am-business"));
            }
            // Numbers seen so far in this bill. The set is per bill, so two bills in one batch
            // sharing a number are not flagged as duplicates by this set.
            Set<String> objectNos = new HashSet<>();
            for (DynamicObject objectDetail : objectDetails) {
                String objectNo = objectDetail.getString("objectno");
                if (StringUtils.isBlank(objectNo)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("实物编号不能为空。", "GoodsSaveOrSubmitOpValidator_1", "tmc-am-business"));
                } else if (!objectNos.add(objectNo)) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("实物编号%s重复。", "GoodsSaveOrSubmitOpValidator_2", "tmc-am-business"), objectNo));
                } else if (QueryServiceHelper.exists("am_inventorygoodmanager", new QFilter("number", "=", objectNo).toArray())) {
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("实物编号%s已存在库存实物。", "GoodsSaveOrSubmitOpValidator_3", "tmc-am-business"), objectNo));
                }
            }
        }
    }
}
