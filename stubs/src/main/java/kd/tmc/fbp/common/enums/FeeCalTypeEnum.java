// Replacement for the kd.tmc.fbp framework's calculation types of a fee scheme (feecaltype combo).
package kd.tmc.fbp.common.enums;

public enum FeeCalTypeEnum {
    ratio("ratio");

    private final String value;

    FeeCalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
