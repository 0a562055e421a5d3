// Replacement for the kd.tmc.fbp framework's business types of an inner-account acceptance bill.
package kd.tmc.fbp.common.enums;

public enum BusinessTypeEnum {
    OPEN("open"), CLOSE("close"), CHANGE("change");

    private final String value;

    BusinessTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
