// Replacement for the kd.tmc.fbp framework's date ranges of the report filters (a combo's values;
// "custom" takes the start and end dates given beside it).
package kd.tmc.fbp.common.enums;

public enum RptDateRangeEnum {
    ONEMONTH(new MultiLangEnumBridge("近1个月", "RptDateRangeEnum_0", "tmc-fbp-common"), "onemonth"),
    THREEMONTH(new MultiLangEnumBridge("近3个月", "RptDateRangeEnum_1", "tmc-fbp-common"), "threemonth"),
    SIXMONTH(new MultiLangEnumBridge("近6个月", "RptDateRangeEnum_2", "tmc-fbp-common"), "sixmonth"),
    NIGHTMONTH(new MultiLangEnumBridge("近9个月", "RptDateRangeEnum_3", "tmc-fbp-common"), "ninemonth"),
    ONEYEAR(new MultiLangEnumBridge("近1年", "RptDateRangeEnum_4", "tmc-fbp-common"), "oneyear"),
    TWOYEAR(new MultiLangEnumBridge("近2年", "RptDateRangeEnum_5", "tmc-fbp-common"), "twoyear"),
    THREEYEAR(new MultiLangEnumBridge("近3年", "RptDateRangeEnum_6", "tmc-fbp-common"), "threeyear"),
    CUSTOM(new MultiLangEnumBridge("自定义", "RptDateRangeEnum_7", "tmc-fbp-common"), "custom");

    private final MultiLangEnumBridge name;
    private final String value;

    RptDateRangeEnum(MultiLangEnumBridge name, String value) {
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
