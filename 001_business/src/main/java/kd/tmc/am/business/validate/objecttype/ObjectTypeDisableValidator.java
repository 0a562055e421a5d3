/*
 * Adds an error to every object type that ViewUtils.isRefrenced reports as referenced (a non-empty
 * result), whatever its enabled flag. Errors are collected per record through addErrorMessage, so
 * one referenced type does not stop the rest from being checked.
 */
package kd.tmc.am.business.validate.objecttype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tmc.am.common.util.ViewUtils;

public class ObjectTypeDisableValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject objectType  = dataEntity.getDataEntity();
            String ref = ViewUtils.isRefrenced(objectType);
            if (!StringUtils.isEmpty(ref)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该类型已被引用，无法修改。", "BusinessApply_0",
                        "fi-am-business", new Object[0]));
            }
        }
    }

}
