/*
 * Builds tree-shaped DataSets for the bank account report by hanging business rows under an
 * organization structure. getOrgDateSet loads the organization tree and, for a permission list,
 * re-parents each kept node to its nearest kept ancestor. getBizDsWithOrgTree joins that tree to
 * the business rows. It adds a virtual summary child under each non-leaf organization that has
 * data, moves the detail rows beneath it, and unions in every organization node with zeroed sums.
 * updataRowId and updataPId rebuild rows through a DataSetBuilder to assign fresh global IDs and
 * remap parents. getSumDataSet then delegates level-by-level totals to the list plugin. The
 * remaining helpers convert query filters, rebuild column lists and log DataSets.
 */
package kd.tmc.am.report.bankacct.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.IntegerType;
import kd.bos.algo.datatype.LongType;
import kd.bos.algo.datatype.TimestampType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * @ClassName AcctDataListHelper
 * @Description 组装树报表的DataSet
 **/
public class AcctDataListHelper {

    private static final Log logger = LogFactory.getLog(AcctDataListHelper.class);

    /**
     * The tree columns every node carries. They are excluded wherever business fields or summary
     * key lists are derived.
     */
    private static final List<String> TREELIST = Arrays.asList("rowid", "pid", "isgroupnode", "level", "sumlevel");
    private static final String LONGNUMBER = "longnumber";

    /**
     * 获取包含组织顺序的结果集
     *
     * @param bizDsBase     业务结果集
     * @param lField        “左”关联字段名称 必须与组织结构的ID对应
     * @param rField        “右”关联字段名称
     * @param sumList       业务结果集中的汇总字段
     * @param vTreeBaseMap  树报表中固定字段值，字段名与取值表达式
     * @param vbizBaseMap   业务结果集中需要转换为树报表父节点的字段，字段名与取值表达式
     * @param orgIdList     根据权限设置的对应的组织
     * @return 树结构结果集
     * @Description 继承左表组织顺序，按照组织顺序得到树结构
     */
    public static DataSet getBizDsWithOrgTree(DataSet bizDsBase, String lField,
                                              String rField,
                                              List<String> sumList,
                                              Map<String, String> vTreeBaseMap,
                                              Map<String, String> vbizBaseMap,
                                              List<Long> orgIdList) {

        // Passing a null view ID makes getOrgDateSet fall back to the view whose number is "08".
        return getBizDsWithOrgTree(bizDsBase, lField, rField, sumList, vTreeBaseMap, vbizBaseMap, null, orgIdList);
    }

    /**
     * 转换最上层根节点
     */
    public static DataSet getBizDsUpOrgTree(DataSet bizDsBase) {
        // Turns every row into a root: pid 0, not a group, level 0, and each row then gets its own
        // fresh rowid from updataRowId.
        if (bizDsBase == null) {
            return bizDsBase;
        }
        return updataRowId(bizDsBase.addFields(new String[]{String.valueOf(DBServiceHelper.genGlobalLongId()), "0", "'0'", "0"},
                new String[]{"rowid", "pid", "isgroupnode", "level"}));

    }

    /**
     * 获取包含组织顺序的树结构结果集
     *
     * @param bizDsBase     业务结果集
     * @param lField        “左”关联字段名称 必须与组织结构的ID对应
     * @param rField        “右”关联字段名称
     * @param sumList       业务结果集中的汇总字段
     * @param vTreeBaseMap  树报表中固定字段值，字段名与取值表达式
     * @param vbizBaseMap   业务结果集中需要转换为树报表父节点的字段，字段名与取值表达式
     * @param companyViewId 组织结构视图id，当为空的时候，按照默认的管理组织视图
     * @param orgIdList     根据权限设置的对应的组织
     * @return 树结构结果集
     * @Description 以组织结构为主表（左表）
     */
    public static DataSet getBizDsWithOrgTree(DataSet bizDsBase, String lField,
                                              String rField,
                                              List<String> sumList,
                                              Map<String, String> vTreeBaseMap,
                                              Map<String, String> vbizBaseMap,
                                              Long companyViewId,
                                              List<Long> orgIdList) {
        // Without both join field names, the business data is returned unchanged and no tree is
        // built.
        if (bizDsBase == null || lField == null || rField == null) {
            return bizDsBase;
        }
        if (vTreeBaseMap == null) {
            vTreeBaseMap = new HashMap<>(0);
        }
        if (vbizBaseMap == null) {
            vbizBaseMap = new HashMap<>(0);
        }
        //step0: 获取组织顺序集合
        DataSet orgDateSet = getOrgDateSet(companyViewId, orgIdList);
        // With no organization tree or no business rows, the rows are still returned as flat roots
        // with an empty longnumber column, so callers get the same columns.
        if (orgDateSet == null || bizDsBase.copy().isEmpty()) {
            return getBizDsUpOrgTree(bizDsBase.addNullField(LONGNUMBER));
        }
        // lField must name a column of the organization set (for example "rowid") and rField a
        // column of the business set; otherwise the join is skipped.
        boolean islField = Arrays.stream(orgDateSet.getRowMeta().getFields()).filter(o -> o.getName().equals(lField)).findFirst().isPresent();
        boolean isrField = Arrays.stream(bizDsBase.getRowMeta().getFields()).filter(o -> o.getName().equals(rField)).findFirst().isPresent();
        if (!islField || !isrField) {
            return getBizDsUpOrgTree(bizDsBase.addNullField(LONGNUMBER));
        }
        // Fixes the column order: tree columns, fixed tree values, converted business fields, sum
        // fields, then longnumber. All three unioned sets are selected in this order so the union
        // lines up.
        List<String> fieldList = new ArrayList<>(TREELIST);
        fieldList.addAll(vTreeBaseMap.keySet());
        fieldList.addAll(vbizBaseMap.keySet());
        fieldList.addAll(sumList);
        fieldList.add(LONGNUMBER);
        String[] selectField = fieldList.toArray(new String[0]);
        // One "0" expression per sum field, used to give summary and organization nodes zero
        // totals.
        String[] sumVel = sumList.stream().map(o -> "0").toArray(String[]::new);
        //step1: 组织结构关联业务数据，获取所需的组织节点和业务节点
        DataSet orgBizDs = orgDateSet.copy()
                .join(bizDsBase.copy())
                .on(lField, rField)
                .select(selectField)
                .finish();
        //2.0: 获取所有的有数据的业务汇总父节点（包括无下级的）
        List<String> bankAcctvgb = new ArrayList<>(TREELIST);
        bankAcctvgb.addAll(vTreeBaseMap.keySet());
        bankAcctvgb.add(LONGNUMBER);
        // Keeps only rows of non-leaf organizations and groups them, giving one row per such
        // organization that has business data.
        DataSet virtualSumDs = orgBizDs.copy().where("isgroupnode='1'").groupBy(
                        bankAcctvgb.toArray(new String[0]))
                .finish();
        // Each of these becomes a child of its organization: pid takes the organization's rowid
        // and level goes up by one. For example, org 1 at level 1 yields a node with pid 1 at
        // level 2, and it then receives a new rowid V.
        virtualSumDs = addMapFields(virtualSumDs, vbizBaseMap)
                .addFields(sumVel, sumList.toArray(new String[0]))
                .updateField("pid", "rowid")
                .updateField("level", "level+1").select(selectField);
        virtualSumDs = updataRowId(virtualSumDs);
        //获取业务汇总父节点与真实父节点的映射Map
        Map<String, String> tPidMap = getDsMap(virtualSumDs, "pid", "rowid");
        //2.1: 修改原始业务数据的pid和level，有汇总节点时向下两级，否则向下一级
        DataSet bizDetailDs = orgBizDs
                .copy().updateField("pid", "rowid")
                .updateField("level", "level+" + (tPidMap.size() > 0 ? "2" : "1"));
        bizDetailDs = updataRowId(bizDetailDs);
        bizDetailDs = updataPId(bizDetailDs, tPidMap);
        if (bizDetailDs == null) {
            return bizDetailDs;
        }
        //3: 获取空数据组织节点，所有组织的左表
        DataSet orgNodeDs = addMapFields(orgDateSet, vbizBaseMap);
        orgNodeDs = addMapFields(orgNodeDs, vTreeBaseMap);
        orgNodeDs = orgNodeDs.addFields(sumVel, sumList.toArray(new String[0]))
                .select(selectField);
        // The union relies on all three sets having been selected with the same field list.
        DataSet allDateSet = bizDetailDs.union(virtualSumDs, orgNodeDs);
        return allDateSet;
    }


    /**
     * @param bizDsBase    业务数据
     * @param sumList      汇总字段
     * @param vTreeBaseMap 树报表固定字段
     * @return 字段名与默认值表达式
     * @Description 利用业务数据等获取得到vbizBaseMap, 以获得中转虚拟汇总字段
     */
    public static Map<String, String> getBizBaseMap(DataSet bizDsBase, List<String> sumList, Map<String, String> vTreeBaseMap) {
        if (bizDsBase == null) {
            return new HashMap<>(0);
        }
        // Assigns each plain business field a default expression matching its type. Organization
        // and virtual rows then carry type-compatible values, so the union does not mix types.
        // Timestamps get null and any other type an empty string.
        Map<String, DataType> bizDsBaseAllFieldMap = Arrays.stream(bizDsBase.getRowMeta().getFields()).collect(Collectors.toMap(Field::getName, Field::getDataType));
        List<String> bizDsBaseAllFieldList = new ArrayList<>(bizDsBaseAllFieldMap.keySet());
        if (vTreeBaseMap != null) {
            bizDsBaseAllFieldList.removeAll(vTreeBaseMap.keySet());
        }
        bizDsBaseAllFieldList.removeAll(sumList);
        bizDsBaseAllFieldList.removeAll(TREELIST);
        bizDsBaseAllFieldList.remove(LONGNUMBER);
        return bizDsBaseAllFieldList.stream().collect(Collectors.toMap(o -> o, o -> {
            DataType tDataType = bizDsBaseAllFieldMap.get(o);
            if (tDataType instanceof BigDecimalType) {
                return "0.00";
            } else if (tDataType instanceof IntegerType || tDataType instanceof LongType) {
                return "0";
            } else if (tDataType instanceof TimestampType)
                return "null";
            else
                return "''";
        }));
    }

    /**
     * @Description 获取字段列表
     **/
    public static List<String> getFieldList(DataSet bizDsBase) {
        if (bizDsBase == null) {
            return new ArrayList<>(0);
        }
        return Arrays.stream(bizDsBase.getRowMeta().getFields()).map(Field::getName).collect(Collectors.toList());
    }

    /**
     * @Description 增加map关系字段
     **/
    private static DataSet addMapFields(DataSet bizDataSet, Map<String, String> vTreeGbMap) {
        // Works on a copy, so the caller's DataSet is not consumed. The map values are expressions
        // and the keys become the new column names.
        DataSet bizDS = bizDataSet.copy();
        if (vTreeGbMap.size() > 0) {
            List<String> vTreeGbKeyList = new ArrayList<>(0);
            List<String> vTreeGbValueList = new ArrayList<>(0);
            for (Map.Entry<String, String> vTreeGbEntry : vTreeGbMap.entrySet()) {
                vTreeGbKeyList.add(vTreeGbEntry.getKey());
                vTreeGbValueList.add(vTreeGbEntry.getValue());
            }
            bizDS = bizDS.addFields(vTreeGbValueList.toArray(new String[0]), vTreeGbKeyList.toArray(new String[0]));
        }
        return bizDS;
    }


    /**
     * @Description 按层级计算汇总DataSet，可选剔除无数据的树节点
     **/
    public static DataSet getSumDataSet(DataSet allDateSet, List<String> sumList,
                                        boolean isRemoveNoData, AbstractTmcListDataPlugin tAbstractTmcListDataPlugin) {

        // Every non-tree, non-sum column is passed as the comma-joined grouping list. The plugin
        // rolls up sumList by level, and when isRemoveNoData is set it then drops tree nodes
        // without data.
        if (allDateSet == null || allDateSet.copy().isEmpty()) {
            return allDateSet;
        }
        List<String> selectList = getFieldList(allDateSet);
        selectList.removeAll(TREELIST);
        selectList.removeAll(sumList);
        DataSet bizDs = tAbstractTmcListDataPlugin.getSumDataSetByLevel(allDateSet.copy(), sumList, String.join(",", selectList.toArray(new String[0])));
        if (isRemoveNoData) {
            bizDs = tAbstractTmcListDataPlugin.removeNoDataTreeDs(bizDs.copy(), sumList);
        }
        return bizDs;
    }

    /**
     * @Description 更新dataSet中pid字段名称对应的value, 根据tPidMap
     * @Param bizDsSet
     * @Param tPidMap
     **/
    private static DataSet updataPId(DataSet bizDsSet, Map<String, String> tPidMap) {
        List<String> rowFieldList = getFieldList(bizDsSet);
        String pid = "pid";
        // Returns the input as is when it is null, empty, has no pid column, or the map is empty,
        // so callers can pass an empty map freely.
        if (bizDsSet == null || bizDsSet.copy().isEmpty() || !rowFieldList.contains(pid) || tPidMap == null || tPidMap.size() < 1) {
            return bizDsSet;
        }
        DataSet bizDs = bizDsSet.copy();
        DataSetBuilder bizDsBulider = Algo.create(AcctDataListHelper.class.getSimpleName()).createDataSetBuilder(bizDs.getRowMeta());
        for (Row row : bizDs) {
            List<Object> updataRow = new ArrayList<>(rowFieldList.size());
            rowFieldList.forEach(rowField -> {
                // The pid is compared as a string, so map keys must match the string form of the
                // stored pid. Values not in the map are copied through unchanged.
                if (rowField.equals(pid) && tPidMap.containsKey(row.getString(rowField))) {
                    updataRow.add(tPidMap.get(row.getString(rowField)));
                } else {
                    updataRow.add(row.get(rowField));
                }
            });
            bizDsBulider.append(updataRow.toArray());
        }
        // Only the iterated copy is closed; the caller's DataSet is left untouched.
        bizDs.close();
        return bizDsBulider.build();
    }


    /**
     * @Description 根据keyField和valueField，以keyField为key，valueField为value，获取字典表
     * @Param bizDsSet
     * @Param keyField
     * @Param valueField
     **/
    private static Map<String, String> getDsMap(DataSet bizDsSet, String keyField, String valueField) {
        // Reads a copy into a key-to-value string map. If a key repeats, the last row read wins.
        Map<String, String> tDsMap = new HashMap<>(0);
        List<String> rowFieldList = getFieldList(bizDsSet);
        //判断bizDsSet的字段有包含keyField和valueField
        if (bizDsSet == null || bizDsSet.copy().isEmpty() || !rowFieldList.contains(keyField) || !rowFieldList.contains(valueField)) {
            return tDsMap;
        }
        DataSet bizDs = bizDsSet.copy();
        for (Row row : bizDs) {
            tDsMap.put(row.getString(keyField), row.getString(valueField));
        }
        bizDs.close();
        return tDsMap;
    }

    /**
     * @Description 将树结构的id改变为雪花id
     * @Param bizDsSet
     **/
    private static DataSet updataRowId(DataSet bizDsSet) {
        List<String> rowFieldList = getFieldList(bizDsSet);
        String rowid = "rowid";
        if (bizDsSet == null || bizDsSet.copy().isEmpty() || !rowFieldList.contains(rowid)) {
            return bizDsSet;
        }
        DataSet bizDs = bizDsSet.copy();
        DataSetBuilder bizDsBulider = Algo.create(AcctDataListHelper.class.getSimpleName()).createDataSetBuilder(bizDs.getRowMeta());
        for (Row row : bizDs) {
            List<Object> updataRow = new ArrayList<>(rowFieldList.size());
            //将rowid替换为新的雪花id
            rowFieldList.forEach(rowField -> {
                if (rowField.equals(rowid)) {
                    // Every row gets a distinct new global long ID as a string, which breaks any
                    // earlier pid references to the old rowids. That is why pids are remapped only
                    // after this.
                    updataRow.add(String.valueOf(DBServiceHelper.genGlobalLongId()));
                } else {
                    updataRow.add(row.get(rowField));
                }
            });
            bizDsBulider.append(updataRow.toArray());
        }
        bizDs.close();
        return bizDsBulider.build();
    }

    public static void printDataSet(DataSet pDataSet) {
        // Iterates a copy, so the passed DataSet can still be used after logging.
        DataSet pDS = pDataSet.copy();
        logger.info(pDS.getRowMeta().toString());
        for (Row row : pDS) {
            logger.info(row.toString());
        }
    }

    public static Map<String, Object> transQueryParam(ReportQueryParam param) {

        // If two filter items share a property name, the later item's value replaces the earlier
        // one.
        Map<String, Object> paramMap = new HashMap<>(param.getFilter().getFilterItems().size());
        for (FilterItemInfo filterItem : param.getFilter().getFilterItems()) {
            paramMap.put(filterItem.getPropName(), filterItem.getValue());
        }
        return paramMap;
    }

    private static DataSet getOrgDateSet(Long companyViewId, List<Long> orgIdList) {
        // Restricts the query to tree type "08", and then to either the given view ID or the view
        // numbered "08".
        QFilter tQFilter = new QFilter("view.treetype", "=", "08");
        if (companyViewId != null) {
            tQFilter.and("view.id", "=", companyViewId);
        } else {
            tQFilter.and("view.number", "=", "08");
        }
        // Leaf organizations get isgroupnode '0' and all others '1'. sumlevel starts at 0. Rows
        // come back ordered by sortcode, which sets the tree's order.
        String selectFields = "org rowid,org.name orgname,parent.id pid,parent.number pnumber,( case when isleaf='1' then '0' else '1' end ) isgroupnode,longnumber,level,sortcode,0 sumlevel";
        DataSet orgDataSet = QueryServiceHelper.queryDataSet("tree-org", "bos_org_structure", selectFields,
                tQFilter.toArray(),
                "sortcode");
        // A null or empty permission list returns the whole view without filtering.
        if (orgIdList == null || orgIdList.size() <= 0) {
            return orgDataSet;
        }
        // The parent map of the full tree must be taken before filtering, since it is needed to
        // walk past organizations that are dropped.
        Map<String, String> tRowidPidMap = getDsMap(orgDataSet, "rowid", "pid");
        orgDataSet = orgDataSet.where("rowid in (" + String.join(",", orgIdList.stream().map(o -> o.toString()).toArray(String[]::new)) + ")");
        Map<String, String> orgidMap = getDsMap(orgDataSet, "rowid", "pid");
        Map<String, String> tPidMap = new HashMap<>(0);
        String treeOrg;
        // For each kept node, its parent is replaced by the nearest kept ancestor. Example: with
        // chain 1 ← 2 ← 3 and kept {1, 3}, node 3's parent 2 maps to 1. Node 1's parent 0 stays 0,
        // so only {2 → 1} is recorded.
        for (Map.Entry<String, String> orgidentry : orgidMap.entrySet()) {
            treeOrg = getPid(tRowidPidMap, orgidMap, orgidentry.getValue());
            if (!treeOrg.equals(orgidentry.getValue())) {
                tPidMap.put(orgidentry.getValue(), treeOrg);
            }
        }
        if (tPidMap.size() > 0) {
            orgDataSet = updataPId(orgDataSet, tPidMap);
        }
        return orgDataSet;
    }

    /**
     * @Description 递归获取最接近的父节点
     **/
    private static String getPid(Map<String, String> tRowidPidMap, Map<String, String> orgidMap, String treeOrg) {
        // Climbs the full tree until it reaches an ID in the kept set. An ID missing from the full
        // tree ends the climb with "0", which makes the node a root.
        if (orgidMap.containsKey(treeOrg)) {
            return treeOrg;
        }
        if (tRowidPidMap.containsKey(treeOrg)) {
            treeOrg = tRowidPidMap.get(treeOrg);
            return getPid(tRowidPidMap, orgidMap, treeOrg);
        }
        return "0";
    }


    public static void rebuildColumn(String[] feilds, ReportList listTable) {
        // 重建列
        if (feilds == null || feilds.length < 1) {
            return;
        }
        List<AbstractReportColumn> columns = listTable.getColumns();
        List<AbstractReportColumn> rebuildColumns = new ArrayList<>();
        // Output order follows the given names, not the original column order. Each name matches
        // the first column whose localized caption equals it, ignoring case; names with no match
        // are dropped.
        for (int i = 0; i < feilds.length; i++) {
            String field = feilds[i].trim();
            for (AbstractReportColumn column : columns) {
                logger.info("rebuildColumn field:(" + field + "),rebuildColumn column :" + column.getCaption().getLocaleValue());
                if (column.getCaption().getLocaleValue().equalsIgnoreCase(field)) {
                    rebuildColumns.add(column);
                    break;
                }
            }
        }

        // When nothing matched, the table's columns are left as they were instead of being
        // emptied.
        if (rebuildColumns.size() > 0) {
            columns.clear();
            columns.addAll(rebuildColumns);
        }
    }
}
