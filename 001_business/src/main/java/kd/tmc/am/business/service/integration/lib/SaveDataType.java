/*
 * Result of ITransfer.persistent: a new record was inserted, or an existing one was updated.
 */
package kd.tmc.am.business.service.integration.lib;

/**
 * 保存结果：新增或更新
 */
public enum SaveDataType {
    INSERT, UPDATE
}
