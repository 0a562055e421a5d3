// Replacement for the kd.tmc.fbp framework's app parameter keys of the account app.
package kd.tmc.fbp.common.enums;

public enum TmcParamEnum {
    AM001("AM001"), AM002("AM002"), AM003("AM003");

    private final String value;

    TmcParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
