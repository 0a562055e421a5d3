/*
 * Inner account status enum holding only the closing state. getName loads its localised label on
 * each call, and getValue gives the stored code "closing".
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 内部账户状态
 */
public enum InnerAcctStatusEnum {

    CLOSING(new MultiLangEnumBridge("销户中", "InnerAcctStatusEnum_1", "tmc-am-common"), "closing"); // 销户中

    private MultiLangEnumBridge name;
    private String value;

    InnerAcctStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
