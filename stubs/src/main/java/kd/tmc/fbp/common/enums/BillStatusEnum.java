// Replacement for the kd.tmc.fbp framework's bill status values (billstatus combo).
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C"), BEING("G"), HANDLE("H"), REVIEW("R");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
