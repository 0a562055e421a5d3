// Replacement for the kd.tmc.fbp framework's bank account uses (accttype combo).
package kd.tmc.fbp.common.enums;

public enum AcctTypeEnum {
    IN_OUT(new MultiLangEnumBridge("收支户", "AcctTypeEnum_0", "tmc-fbp-common"), "in_out"),
    IN(new MultiLangEnumBridge("收入户", "AcctTypeEnum_1", "tmc-fbp-common"), "in"),
    OUT(new MultiLangEnumBridge("支出户", "AcctTypeEnum_2", "tmc-fbp-common"), "out");

    private final MultiLangEnumBridge name;
    private final String value;

    AcctTypeEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /** The name of a use's value; null when no use has it. */
    public static String getName(String value) {
        for (AcctTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type.getName();
            }
        }
        return null;
    }
}
