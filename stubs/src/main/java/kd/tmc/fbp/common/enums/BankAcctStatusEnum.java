// Replacement for the kd.tmc.fbp framework's bank account status values (acctstatus combo).
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    NORMAL(new MultiLangEnumBridge("正常", "BankAcctStatusEnum_0", "tmc-fbp-common"), "normal"),
    CLOSING(new MultiLangEnumBridge("销户中", "BankAcctStatusEnum_1", "tmc-fbp-common"), "closing"),
    CHANGING(new MultiLangEnumBridge("变更中", "BankAcctStatusEnum_2", "tmc-fbp-common"), "changing"),
    CLOSED(new MultiLangEnumBridge("已销户", "BankAcctStatusEnum_3", "tmc-fbp-common"), "closed"),
    FREEZE(new MultiLangEnumBridge("冻结", "BankAcctStatusEnum_4", "tmc-fbp-common"), "freeze");

    private final MultiLangEnumBridge name;
    private final String value;

    BankAcctStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /** The name of a status value; null when no status has it. */
    public static String getName(String value) {
        for (BankAcctStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status.getName();
            }
        }
        return null;
    }
}
