/*
 * Asks the base-data reference helper which entity refers to a record, passing the record's entity
 * name and primary key. baseData must not be null.
 */
package kd.tmc.am.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class ViewUtils {

    /**
     * 基础资料是否被引用：返回引用它的业务对象，未被引用时返回 null。
     */
    public static String isRefrenced(DynamicObject baseData) {
        return BaseDataRefrenceHelper.getRefrenceEntity(baseData.getDataEntityType().getName(), baseData.getPkValue());
    }
}
