/*
 * Enumerates property input types, each pairing a localized display name with a string code equal
 * to the constant's own name. The static getName turns a code back into its display name by linear
 * scan.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum AmPropertyTypeEnum {

    COM_BOX_PROP(new MultiLangEnumBridge("下拉列表", "AcctClassifyEnum_0", "tmc-am-common"), "COM_BOX_PROP"), // 下拉列表
    MUL_COM_BOX_PROP(new MultiLangEnumBridge("多选下拉列表", "AcctClassifyEnum_1", "tmc-am-common"), "MUL_COM_BOX_PROP"), // 多选下拉列表
    DATE_PROP(new MultiLangEnumBridge("日期", "AcctClassifyEnum_2", "tmc-am-common"), "DATE_PROP"), // 日期
    BOOLEAN_PROP(new MultiLangEnumBridge("布尔", "AcctClassifyEnum_3", "tmc-am-common"), "BOOLEAN_PROP"), // 布尔
    AMOUNT_PROP(new MultiLangEnumBridge("金额", "AcctClassifyEnum_4", "tmc-am-common"), "AMOUNT_PROP"); // 金额

    private MultiLangEnumBridge name;
    private String value;

    AmPropertyTypeEnum(MultiLangEnumBridge name, String value) {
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
     * Scans all constants and returns the display name of the first whose code equals the
     * argument; an unknown or null code yields null, since equals on a non-null code returns
     * false.
     */
    public static String getName(String value){
        String name = null;
        for (AmPropertyTypeEnum status : values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }


}
