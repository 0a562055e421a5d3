// Replacement for the kd.tmc.fbp framework's yes/no values of a filter.
package kd.tmc.fbp.common.enums;

public enum BooleanEnum {
    TRUE(new MultiLangEnumBridge("是", "BooleanEnum_0", "tmc-fbp-common"), "1"),
    FALSE(new MultiLangEnumBridge("否", "BooleanEnum_1", "tmc-fbp-common"), "0");

    private final MultiLangEnumBridge name;
    private final String value;

    BooleanEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
