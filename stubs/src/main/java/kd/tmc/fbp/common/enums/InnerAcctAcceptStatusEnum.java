// Replacement for the kd.tmc.fbp framework's statuses of an inner-account acceptance bill.
package kd.tmc.fbp.common.enums;

public enum InnerAcctAcceptStatusEnum {
    WAIT("wait");

    private final String value;

    InnerAcctAcceptStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
