// Replacement for the kd.tmc.fbp framework's treasury apps; the stand-in's app id is the app number.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    AM("am");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
