/*
 * Gets an org's standard currency from its cash-management setup, loaded through the cache and
 * filtered by org. When the org has no such setup, it throws a business exception instead of
 * returning null.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

//出纳系统状态相关的辅助类
public class SystemStatusCtrolHelper {

	/**
	 * 获取组织的本位币：出纳初始化(cas_cashmgtinit)上的本位币，组织未初始化时抛出异常
	 */
	public static DynamicObject getStandardCurrency(long orgId) {
		DynamicObject init = BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit",
				new QFilter[] { new QFilter("org", "=", orgId) });
		if (init == null) {
			throw new KDBizException(ResManager.loadKDString("组织未完成出纳初始化，无法获取本位币", "SystemStatusCtrolHelper_0", "tmc-am-common"));
		}
		return init.getDynamicObject("standardcurrency");
	}
}
