/*
 * Lists eleven entity form numbers, such as am_accountbank and gm_guaranteecontract, each stored
 * as the constant's value and reused as the default text of its localized name. getName(String)
 * maps a form number back to that display name by scanning every constant, so a newly added
 * constant becomes resolvable with no other change.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum AssociateBillTypeEnum {

    /**
     * The first MultiLangEnumBridge argument is the fallback text, so until a translation exists
     * under the resource key the display name equals the value, e.g. A shows am_accountbank.
     */
    A(new MultiLangEnumBridge("am_accountbank","AssociateBillTypeEnum_A","tmc-am-formplugin"),"am_accountbank"),
    B(new MultiLangEnumBridge("bd_finorginfo","AssociateBillTypeEnum_B","tmc-am-formplugin"),"bd_finorginfo"),
    C(new MultiLangEnumBridge("cdm_cheque_book","AssociateBillTypeEnum_C","tmc-am-formplugin"),"cdm_cheque_book"),
    D(new MultiLangEnumBridge("cim_deposit","AssociateBillTypeEnum_D","tmc-am-formplugin"),"cim_deposit"),
    E(new MultiLangEnumBridge("cim_noticedeposit","AssociateBillTypeEnum_E","tmc-am-formplugin"),"cim_noticedeposit"),
    F(new MultiLangEnumBridge("cim_finsubscribe","AssociateBillTypeEnum_F","tmc-am-formplugin"),"cim_finsubscribe"),
    G(new MultiLangEnumBridge("cfm_loancontract_bl_l","AssociateBillTypeEnum_G","tmc-am-formplugin"),"cfm_loancontract_bl_l"),
    H(new MultiLangEnumBridge("cfm_loancontract_ic_l","AssociateBillTypeEnum_H","tmc-am-formplugin"),"cfm_loancontract_ic_l"),
    I(new MultiLangEnumBridge("gm_guaranteecontract","AssociateBillTypeEnum_I","tmc-am-formplugin"),"gm_guaranteecontract"),
    J(new MultiLangEnumBridge("gm_receiveletter","AssociateBillTypeEnum_J","tmc-am-formplugin"),"gm_receiveletter"),
    K(new MultiLangEnumBridge("lc_receipt","AssociateBillTypeEnum_K","tmc-am-formplugin"),"lc_receipt");

    private MultiLangEnumBridge name;
    private String value;

    AssociateBillTypeEnum(MultiLangEnumBridge name, String value) {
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
     * Returns the display name of this enum's constant with the given value, or null when no value
     * matches or the argument is null; callers must handle null.
     */
    public static String getName(String value){
        // Starts as null so that a search with no match falls through to the final return.
        String name = null;
        for (AssociateBillTypeEnum status : AssociateBillTypeEnum.values()) {
            // Matching is exact and case-sensitive: "lc_receipt" resolves to K's name, while
            // "LC_RECEIPT" finds nothing.
            if (status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }

}
