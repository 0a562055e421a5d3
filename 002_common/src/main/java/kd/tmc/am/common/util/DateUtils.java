/*
 * Formats a date with a new SimpleDateFormat on every call, so no formatter instance is shared
 * between threads.
 */
package kd.tmc.am.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

//日期工具
public class DateUtils {

	/**
	 * 按格式把日期转为文本；日期为空时返回 null
	 */
	public static String formatString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
