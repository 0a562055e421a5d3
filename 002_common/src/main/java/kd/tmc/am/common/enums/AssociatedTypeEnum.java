/*
 * Lists eleven association types, each pairing a multilingual label with a one-letter code. The
 * instance getName loads the label through its bridge. The static getName(String) scans values()
 * in declaration order to map a code back to its label.
 */
package kd.tmc.am.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 关联类型
 */
public enum AssociatedTypeEnum {

    A(new MultiLangEnumBridge("银行账户管理","AssociatedTypeEnum_A", "tmc-am-formplugin"), "A"),
    B(new MultiLangEnumBridge("合作金融机构","AssociatedTypeEnum_B", "tmc-am-formplugin"), "B"),
    C(new MultiLangEnumBridge("票据备查簿","AssociatedTypeEnum_C", "tmc-am-formplugin"), "C"),
    D(new MultiLangEnumBridge("定期存款","AssociatedTypeEnum_D", "tmc-am-formplugin"), "D"),
    E(new MultiLangEnumBridge("获取存款","AssociatedTypeEnum_E", "tmc-am-formplugin"), "E"),
    F(new MultiLangEnumBridge("理财申购","AssociatedTypeEnum_F", "tmc-am-formplugin"), "F"),
    G(new MultiLangEnumBridge("银行借款合同","AssociatedTypeEnum_G", "tmc-am-formplugin"), "G"),
    H(new MultiLangEnumBridge("企业借款合同","AssociatedTypeEnum_H", "tmc-am-formplugin"), "H"),
    I(new MultiLangEnumBridge("担保合同","AssociatedTypeEnum_I", "tmc-am-formplugin"), "I"),
    J(new MultiLangEnumBridge("收函登记","AssociatedTypeEnum_J", "tmc-am-formplugin"), "J"),
    K(new MultiLangEnumBridge("收证登记","AssociatedTypeEnum_K", "tmc-am-formplugin"), "K");

    private MultiLangEnumBridge name;
    private String value;


    AssociatedTypeEnum(final MultiLangEnumBridge name, final String value) {

        this.name = name;
        this.value = value;
    }

    /**
     * 名称
     * @return
     */
    public String getName() {
        // The text is loaded through the bridge on each call rather than stored as a string.
        return name.loadKDString();
    }

    /**
     * 值
     * @return
     */
    public String getValue(){
        return value;
    }

    /**
     * Get Name By Value.
     */
    public static String getName(final String value) {
        String name = null;
        for(AssociatedTypeEnum status:AssociatedTypeEnum.values()) {
            // getValue() is never null here, so a null argument fails every comparison. A code
            // matching no constant leaves name null; for example getName("Z") returns null.
            if(status.getValue().equals(value)) {
                name = status.getName();
                break;
            }
        }
        return name;
    }

}
