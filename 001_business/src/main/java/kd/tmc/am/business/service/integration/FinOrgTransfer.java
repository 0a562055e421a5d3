/*
 * Maps integration parameters for a financial institution onto the bd_finorginfo record held in
 * the base type's targetObj, reading the inherited param map. handleFinOrgType runs first because
 * its type code decides the rest. Banks (0) get a flat tree entry and a bank category. Non-bank
 * types get a parent chain built from the long number, and types 1 and 3 also get an organisation.
 * Region fields come from the bank branch matching the union number, falling back to the area
 * type. Lookups may create missing bank category and parent institution records as a side effect.
 */
package kd.tmc.am.business.service.integration;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.service.integration.lib.AbstractTransfer;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinOrgTransfer extends AbstractTransfer {
    @Override
    public String getTargetObjName() {
        return "bd_finorginfo";
    }

    @Override
    public void transfer(DynamicObject targetObj, Map<String, Object> param) {
        // 处理金融机构类型
        String finOrgType = handleFinOrgType();
        // 处理基础信息
        handleBasicInfo();
        // 处理国家、省份、城市
        handleAdminDivision();
        // 处理父节点
        handleTreeInfo(finOrgType);
        // 处理银行类别
        if ("0".equals(finOrgType)) {
            handleBankCategory();
        } else {
            // Non-bank types always end with no bank category.
            targetObj.set("bank_cate", null);
        }
        // 处理组织
        if ("1".equals(finOrgType) || "3".equals(finOrgType)) {
            handleOrg();
        } else {
            // Types 0 and 2 always end with no organisation.
            targetObj.set("org", null);
        }
    }

    private String handleFinOrgType() {
        // The three flags must be present in param as Booleans; a missing one fails when unboxed.
        boolean isBank = (Boolean) param.get("isBank");
        boolean isFinanceCompany = (Boolean) param.get("isFinanceCompany");
        boolean isInGroup = (Boolean) param.get("inGroup");
        String finOrgType;
        String name;
        // Checks run in priority order: in-group beats finance company, which beats bank. Example:
        // inGroup true and isBank true gives type 1.
        if (isInGroup) {
            finOrgType = "1";
            name = "结算中心";
        } else if (isFinanceCompany) {
            finOrgType = "3";
            name = "财务公司";
        } else {
            finOrgType = isBank ? "0" : "2";
            name = isBank ? "银行" : "其他";
        }
        // The type record must match both the code and the name chosen above.
        DynamicObject finOrgTypeObj = TmcDataServiceHelper.loadSingle("bd_finorgtype", "id", new QFilter[]{
                new QFilter("type", "=", finOrgType),
                new QFilter("name", "=", name)
        });
        targetObj.set("finorgtype", finOrgTypeObj);

        return finOrgType;
    }

    private void handleBasicInfo() {
        targetObj.set("number", param.get("number"));
        // name arrives as a map and is reduced to one string by getValueZhCN.
        targetObj.set("name", this.getValueZhCN((Map) param.get("name")));
        targetObj.set("createtime", strToDate((String) param.get("createtime")));
        targetObj.set("modifytime", strToDate((String) param.get("modifytime")));
        targetObj.set("comment", param.get("comment"));
        targetObj.set("union_number", param.get("union_number"));
        targetObj.set("address", param.get("address"));
        targetObj.set("contact_man", param.get("contact_man"));
        targetObj.set("telephone", param.get("telephone"));
        targetObj.set("fax", param.get("fax"));
        targetObj.set("status", BillStatusEnum.AUDIT.getValue());
        boolean inGroup = (Boolean) param.get("inGroup");
        // Unlike inGroup, enable arrives as a String; Boolean.parseBoolean treats only "true",
        // ignoring case, as enabled, and treats null as disabled.
        boolean enable = Boolean.parseBoolean((String) param.get("enable"));
        // 启用时，非集团内机构取创建时间，集团内机构取启用时间
        if (!inGroup && enable) {
            targetObj.set("enable_time", strToDate((String) param.get("createtime")));
        } else if (inGroup && enable) {
            targetObj.set("enable_time", strToDate((String) param.get("enable_time")));
        }
        // When disabled, enable_time is not touched and keeps any earlier value.
        targetObj.set("enable", enable ? "1" : "0");
    }

    private void handleAdminDivision() {
        // 先根据联行号获取，若不存在再根据所在区域设置
        String unionNumber = (String) param.get("union_number");
        // 是否处理了国家、省份、城市，默认未处理
        boolean isHandle = false;
        if (EmptyUtil.isNotEmpty(unionNumber)) {
            // The bd_bebank record with the same union number supplies country, province and city.
            DynamicObject beBank = TmcDataServiceHelper.loadSingle("bd_bebank", String.join(",", "country", "province", "city"), new QFilter[]{
                    new QFilter("union_number", "=", unionNumber)
            });
            if (beBank != null) {
                DynamicObject country = beBank.getDynamicObject("country");
                DynamicObject province = beBank.getDynamicObject("province");
                DynamicObject city = beBank.getDynamicObject("city");
                targetObj.set("country", country);
                targetObj.set("province", province);
                targetObj.set("city", city);
                // The matched bank branch itself is also kept on the record.
                targetObj.set("bebank", beBank);

                // 处理完成
                isHandle = true;
            } else {
                // 未处理
                targetObj.set("country", null);
                targetObj.set("province", null);
                targetObj.set("city", null);
                targetObj.set("bebank", null);
            }
        }

        // 联行号未匹配时按区域类型处理
        if (!isHandle) {
            // Only an Integer equal to 1 selects the country found by CountryHelper's filter; any
            // other value or type, including a Long 1, clears the country.
            Object areaType = param.get("bankAreaType");
            if (Integer.valueOf(1).equals(areaType)) {
                DynamicObject china = TmcDataServiceHelper.loadSingleFromCache("bd_country", "id", new QFilter[]{
                        CountryHelper.getChinaFilter()
                });
                targetObj.set("country", china);
            } else {
                // 其他区域不设置国家
                targetObj.set("country", null);
            }
            // Without a union number match, province, city and bank branch are always cleared.
            targetObj.set("province", null);
            targetObj.set("city", null);
            targetObj.set("bebank", null);
        }
    }

    private void handleBankCategory() {
        // 根据联行号匹配银行类别，未匹配时按顶级机构名称查找，仍未找到则新增一条银行类别
        String unionNumber = (String) param.get("union_number");
        DynamicObject bankCate = null;
        // The literal string "null" counts as no union number.
        if (EmptyUtil.isNotEmpty(unionNumber) && !"null".equals(unionNumber)) {
            String bankName = (String) param.get("bankName");
            bankCate = BankCateHelper.findBankCate(bankName, unionNumber);
        }

        if (bankCate == null) {
            // 若银行类别中没有找到，则按最顶级名称在银行类别中查找，若没找到，则新增一条
            String topName = (String) param.get("topName");
            // Falls back to an exact match on the top-level name.
            bankCate = TmcDataServiceHelper.loadSingle("bd_bankcgsetting", "id", new QFilter[]{
                    new QFilter("name", "=", topName)
            });
            if (bankCate == null) {
                // 若是银行类别中依然没有找到时，则新增一条
                bankCate = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_bankcgsetting"));
                bankCate.set("name", topName);
                bankCate.set("enable", 1);
                bankCate.set("status", BillStatusEnum.AUDIT.getValue());
                bankCate.set("enable_time", new Date());

                OperationResult result = TmcOperateServiceHelper.execOperate("save", "bd_bankcgsetting",
                        new DynamicObject[]{bankCate}, OperateOption.create());
                // After a successful save the record is reloaded by its new id; on failure the
                // bank category is set to null.
                if (result.getSuccessPkIds().size() > 0) {
                    bankCate = TmcDataServiceHelper.loadSingle(result.getSuccessPkIds().get(0), "bd_bankcgsetting");
                } else {
                    bankCate = null;
                }
            }
        }

        targetObj.set("bank_cate", bankCate);
    }

    private void handleOrg() {
        Object orgId = param.get("org");

        // A null org leaves the field unchanged.
        if (orgId != null) {
            DynamicObject org = TmcDataServiceHelper.loadSingle(orgId, "bos_org");
            targetObj.set("org", org);
        }
    }

    private void handleTreeInfo(String finOrgType) {
        // 银行类型不建立上下级结构
        if ("0".equals(finOrgType)) {
            // Banks are stored flat: level 1, leaf, no parent, and a long number equal to their
            // own number.
            targetObj.set("level", 1);
            targetObj.set("is_leaf", 1);
            targetObj.set("parent", null);
            targetObj.set("longnumber", param.get("number"));
            return;
        }

        String longNumber = (String) param.get("longnumber");

        // The long number is copied even when empty, and in that case parent, level and is_leaf
        // are left unchanged.
        targetObj.set("longnumber", param.get("longnumber"));
        if (EmptyUtil.isEmpty(longNumber)) {
            return;
        }
        // 按!拆分长编码
        String[] longNumberArr = longNumber.split("!");
        // 跳过自己，因为最后一个对象是自己
        LinkedList<String> longNumberQueue = new LinkedList<>(Arrays.asList(longNumberArr));
        // 将集合翻转后去除第一个元素（当前元素）
        Collections.reverse(longNumberQueue);
        // Example: A!B!C splits to A, B, C, reverses to C, B, A and drops C, leaving B then A; B
        // becomes the parent and the level is 3.
        longNumberQueue.removeFirst();

        targetObj.set("parent", createParent(longNumberQueue));
        // Level equals the number of segments, counting the record itself.
        int level = longNumberArr.length;
        targetObj.set("level", level);
        targetObj.set("is_leaf", param.get("is_leaf"));
    }

    /**
     * Takes the nearest remaining ancestor and returns the existing record with that number
     * without looking further up. Only a missing ancestor is created, with just number and parent
     * set, after its own parent is resolved recursively from the rest of the queue. Example: if B
     * is missing and A exists, B is saved with parent A and returned.
     */
    private DynamicObject createParent(LinkedList<String> longNumberQueue) {
        if (longNumberQueue.size() == 0) {
            return null;
        }
        String number = longNumberQueue.poll();
        DynamicObject finOrg = TmcDataServiceHelper.loadSingle("bd_finorginfo", "id", new QFilter[]{
                new QFilter("number", "=", number)
        });

        if (finOrg == null) {
            // 若数据不存在，则先创建
            finOrg = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_finorginfo"));
            finOrg.set("number", number);
            finOrg.set("parent", createParent(longNumberQueue));
            // Saving after the recursive call means ancestors are stored before their children.
            SaveServiceHelper.save(new DynamicObject[]{finOrg});
        }

        return finOrg;
    }
}
