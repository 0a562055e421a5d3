/*
 * Bills linked to a bank account. Each constant pairs a localised label with the form id of that
 * bill (opening, closing or change application), which getValue returns; no lookup by value is
 * offered.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 银行账户的关联单据：名称与单据的表单标识
 */
public enum RelBillEnum {

    OPENBILL(new MultiLangEnumBridge("开户申请", "RelBillEnum_0", "tmc-am-common"), "am_accopenbill"),
    CLOSEBILL(new MultiLangEnumBridge("销户申请", "RelBillEnum_1", "tmc-am-common"), "am_acctclosebill"),
    CHANGEBILL(new MultiLangEnumBridge("变更申请", "RelBillEnum_2", "tmc-am-common"), "am_changeapply");

    private MultiLangEnumBridge name;
    private String value;

    RelBillEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
