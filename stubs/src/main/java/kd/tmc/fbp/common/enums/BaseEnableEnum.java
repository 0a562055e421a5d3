// Replacement for the kd.tmc.fbp framework's enable values of base data (enable combo).
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1"), DISABLE("0");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
