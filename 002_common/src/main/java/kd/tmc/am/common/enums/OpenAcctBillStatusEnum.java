/*
 * Opening-application bill statuses, each coded by a single letter equal to its constant name and
 * paired with a localised label: A saved, B submitted, H handled, R reviewed.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 开户申请单据状态
 */
public enum OpenAcctBillStatusEnum {

    A(new MultiLangEnumBridge("暂存", "OpenAcctBillStatusEnum_A", "tmc-am-common"), "A"),
    B(new MultiLangEnumBridge("已提交", "OpenAcctBillStatusEnum_B", "tmc-am-common"), "B"),
    H(new MultiLangEnumBridge("已办理", "OpenAcctBillStatusEnum_H", "tmc-am-common"), "H"),
    R(new MultiLangEnumBridge("已复核", "OpenAcctBillStatusEnum_R", "tmc-am-common"), "R");

    private MultiLangEnumBridge name;
    private String value;

    OpenAcctBillStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Maps a stored code back to its label; for example, "H" gives the handled label. A code
     * outside A, B, H and R, or null, gives null.
     */
    public static String getName(String value){
        String name = null;
        for (OpenAcctBillStatusEnum status : values()) {
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }
}
