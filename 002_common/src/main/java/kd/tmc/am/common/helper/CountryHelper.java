/*
 * Recognises China by the two-letter code "CN", both on a loaded country record and as a query
 * filter. A null country is not China.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

//国家地区相关的辅助类
public class CountryHelper {

	//中国的两位国家代码
	private static final String CHINA_CODE = "CN";

	/**
	 * 是否中国
	 */
	public static boolean isChina(DynamicObject country) {
		return country != null && CHINA_CODE.equals(country.getString("twocountrycode"));
	}

	/**
	 * 国家地区(bd_country)中中国的过滤条件
	 */
	public static QFilter getChinaFilter() {
		return new QFilter("twocountrycode", "=", CHINA_CODE);
	}
}
