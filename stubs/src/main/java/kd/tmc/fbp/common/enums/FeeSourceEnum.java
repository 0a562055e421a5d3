// Replacement for the kd.tmc.fbp framework's sources of a fee-detail row (feesource combo).
package kd.tmc.fbp.common.enums;

public enum FeeSourceEnum {
    HAND(new MultiLangEnumBridge("手工", "FeeSourceEnum_0", "tmc-fbp-common"), "hand"),
    BATCHINPUT(new MultiLangEnumBridge("批量录入", "FeeSourceEnum_1", "tmc-fbp-common"), "batchinput"),
    LINKGEN(new MultiLangEnumBridge("关联生成", "FeeSourceEnum_2", "tmc-fbp-common"), "linkgen"),
    BIZPATCH(new MultiLangEnumBridge("补录", "FeeSourceEnum_3", "tmc-fbp-common"), "bizpatch");

    private final MultiLangEnumBridge name;
    private final String value;

    FeeSourceEnum(MultiLangEnumBridge name, String value) {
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
