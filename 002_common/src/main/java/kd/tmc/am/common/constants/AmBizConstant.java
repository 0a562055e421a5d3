/*
 * Shared string constants: a warning icon path, a form-id key and header field keys, plus two
 * localized labels fetched through ResManager by resource key and project.
 */
package kd.tmc.am.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class AmBizConstant {

    public final static String ERROR_PIC = "/icons/pc/state/warning34_34.png";

    public static final String KEY_FORMID = "formId";
    /**
     * 头部
     */
    public static final String HEAD_ISFINISHINIT = "isfinishinit";// 是否完成初始化
    public static final String HEAD_CURRENTPERIOD = "currentperiod";// 启用期间
    public static final String HEAD_PERIODTYPE = "periodtype";// 期间维度

    /**
     * This is an instance method, so callers need an AmBizConstant object; both labels carry a
     * trailing comma, ready to be joined into a list.
     */
    public String getOverdrafts() {
        return ResManager.loadKDString("透支,", "AmBizConstant_0", "tmc-am-common");
    }

    public String getLimit() {
        return ResManager.loadKDString("限额,", "AmBizConstant_1", "tmc-am-common");
    }
}
