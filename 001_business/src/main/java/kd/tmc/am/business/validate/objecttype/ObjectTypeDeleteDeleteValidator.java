/*
 * Adds a per-record error for each object type that is not enabled and that ViewUtils.isRefrenced
 * reports as referenced by returning a non-empty string. Errors are added without leaving the
 * loop.
 */
package kd.tmc.am.business.validate.objecttype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tmc.am.common.util.ViewUtils;

public class ObjectTypeDeleteDeleteValidator extends AbstractValidator {

    /**
     * Name of the boolean field read from each object type.
     */
    public static final String ENABLE = "enable";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject objectType  = dataEntity.getDataEntity();
            boolean isEnable = objectType.getBoolean(ENABLE);
            // Enabled types skip the reference lookup entirely and always pass this validator.
            if (!isEnable) {
                String ref = ViewUtils.isRefrenced(objectType);
                if (!StringUtils.isEmpty(ref)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("该类型已被引用，无法删除。", "BusinessApply_0",
                            "fi-am-business", new Object[0]));
                }
            }

        }
    }

}
