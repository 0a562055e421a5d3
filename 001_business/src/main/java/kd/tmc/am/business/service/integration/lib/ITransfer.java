/*
 * Contract for mapping one external record, passed as a parameter map, onto a target entity and
 * saving it. persistent reports through SaveDataType whether the save inserted or updated.
 */
package kd.tmc.am.business.service.integration.lib;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成数据转换：把一条外部数据（参数）写到目标对象上并保存。
 * 调用顺序：beforeTransfer → transfer → persistent。
 */
public interface ITransfer {

    /** 目标实体标识 */
    String getTargetObjName();

    void beforeTransfer(DynamicObject targetObj, Map<String, Object> param);

    void transfer(DynamicObject targetObj, Map<String, Object> param);

    SaveDataType persistent(DynamicObject targetObj, Map<String, Object> param);
}
