// Replacement for the kd.tmc.fbp framework's bank account kinds (acctstyle combo).
package kd.tmc.fbp.common.enums;

public enum AcctStyleEnum {
    BASIC(new MultiLangEnumBridge("基本存款账户", "AcctStyleEnum_0", "tmc-fbp-common"), "basic"),
    NORMAL(new MultiLangEnumBridge("一般存款账户", "AcctStyleEnum_1", "tmc-fbp-common"), "normal"),
    TEMP(new MultiLangEnumBridge("临时存款账户", "AcctStyleEnum_2", "tmc-fbp-common"), "temp"),
    SPCL(new MultiLangEnumBridge("专用存款账户", "AcctStyleEnum_3", "tmc-fbp-common"), "spcl"),
    FGN_CURR(new MultiLangEnumBridge("外币存款账户", "AcctStyleEnum_4", "tmc-fbp-common"), "fgn_curr"),
    FNG_FIN(new MultiLangEnumBridge("金融机构临时结算账户", "AcctStyleEnum_5", "tmc-fbp-common"), "fng_fin");

    private final MultiLangEnumBridge name;
    private final String value;

    AcctStyleEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /** The name of a kind's value; null when no kind has it. */
    public static String getName(String value) {
        for (AcctStyleEnum style : values()) {
            if (style.value.equals(value)) {
                return style.getName();
            }
        }
        return null;
    }
}
