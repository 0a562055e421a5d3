/*
 * Reads account-management app parameters per org. Both methods make the same system-parameter
 * call with the AM app id and differ only in how they convert the value.
 */
package kd.tmc.am.common.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

//账户管理应用参数相关的辅助类
public class AmParameterHelper {

	/**
	 * 获取组织的账户管理应用参数（布尔），未设置时为false
	 */
	public static boolean getAppBoolParameter(long orgId, String paramKey) {
		Object value = SystemParamServiceHelper.getAppParameter(TmcAppEnum.AM.getId(), orgId, paramKey);
		// The text "true" in any case, or "1", counts as true; "0", "yes" and any other value give
		// false.
		return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
	}

	/**
	 * 获取组织的账户管理应用参数（文本），未设置时为null
	 */
	public static String getAppStringParameter(long orgId, String paramKey) {
		Object value = SystemParamServiceHelper.getAppParameter(TmcAppEnum.AM.getId(), orgId, paramKey);
		return value == null ? null : value.toString();
	}
}
