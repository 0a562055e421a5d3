/*
 * Holds the map keys for tree data; ID, PID, LEVEL, LONG_NUMBER and GROUP_NODE match aliases of
 * the org-structure query in OrgTreeBuildProcess, while IS_LEAF and NO_DATA are set only in code.
 */
package kd.tmc.am.report.bankacct.calc.process;

public class OrgTreeProp {

	// 机构编号
	public static final String ID = "rowid";

	// 父节点机构编号
	public static final String PID = "pid";

	// 层级级别
	public static final String LEVEL = "level";

	// 长编号
	public static final String LONG_NUMBER = "longnumber";

	// 组节点
	public static final String GROUP_NODE = "isgroupnode";

	// 是否最底层
	public static final String IS_LEAF = "is_leaf";

	// 是否有数据
	public static final String NO_DATA = "no_data";
}
