/*
 * Refuses deletion of a restricted-funds type that ViewUtils reports as referenced, adding one
 * error per offending entity.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tmc.am.common.util.ViewUtils;

/**
 * @description: 资金受限类型
 */
public class RestrictedFundsTypeDeleteValidator extends AbstractValidator {

    public static final String ENABLE = "enable";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject objectType = dataEntity.getDataEntity();
            boolean isEnable = objectType.getBoolean(ENABLE);
            // The reference check runs only when enable is false, so enabled records pass this
            // validator unchecked.
            if(!isEnable){
                String ref =  ViewUtils.isRefrenced(objectType);
                // A non-empty result from isRefrenced means some reference was found.
                if (!StringUtils.isEmpty(ref)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("该类型已被引用，无法删除。",
                            "BusinessApply_0", "fi-am-business", new Object[0]));
                }
            }
        }
    }

}
