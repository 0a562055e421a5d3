/*
 * Account classification enum with a single constant, pairing a localised name with the stored
 * code "I".
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 账户分类
 */
public enum AcctClassifyEnum {

    INNER_ACCOUNT(new MultiLangEnumBridge("内部账户", "AcctClassifyEnum_5", "tmc-am-common"), "I"); // 内部账户

    private MultiLangEnumBridge name;
    private String value;

    AcctClassifyEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear search over the constants. An unknown or null code returns null instead of throwing,
     * because equals is called on the constant's value, not on the argument.
     */
    public static String getName(String value){
        String name = null;
        for (AcctClassifyEnum status : values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
