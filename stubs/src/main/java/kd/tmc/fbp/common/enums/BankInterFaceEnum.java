// Replacement for the kd.tmc.fbp framework's names of an account's bank interface state.
package kd.tmc.fbp.common.enums;

public enum BankInterFaceEnum {
    OPEN(new MultiLangEnumBridge("开通", "BankInterFaceEnum_0", "tmc-fbp-common"), true),
    CLOSE(new MultiLangEnumBridge("未开通", "BankInterFaceEnum_1", "tmc-fbp-common"), false);

    private final MultiLangEnumBridge name;
    private final boolean value;

    BankInterFaceEnum(MultiLangEnumBridge name, boolean value) {
        this.name = name;
        this.value = value;
    }

    /** The name of an interface state; null for null. */
    public static String getName(Boolean value) {
        for (BankInterFaceEnum e : values()) {
            if (value != null && e.value == value) {
                return e.name.loadKDString();
            }
        }
        return null;
    }
}
