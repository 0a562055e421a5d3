// Replacement for the kd.tmc.fbp framework's financial institution categories (finorgtype combo).
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK(new MultiLangEnumBridge("银行", "FinOrgTypeEnum_0", "tmc-fbp-common"), "0"),
    CLEARINGHOUSE(new MultiLangEnumBridge("结算中心", "FinOrgTypeEnum_1", "tmc-fbp-common"), "1"),
    FINCOMP(new MultiLangEnumBridge("财务公司", "FinOrgTypeEnum_3", "tmc-fbp-common"), "3");

    private final MultiLangEnumBridge name;
    private final String value;

    FinOrgTypeEnum(MultiLangEnumBridge name, String value) {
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
