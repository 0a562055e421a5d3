/*
 * Validates a held-goods business bill on save. validate reloads the inventory goods its entry
 * rows point to. It refuses the save if another am_holdgoods_use bill in status A or B already
 * contains any of those goods, requires at least one entry row, and checks each good's status
 * against the business type through isCheck. For change bills it then checks the change list: no
 * repeated property, a non-empty new value on every row, and dates consistent with each other or
 * with the goods' own dates.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 库存实物业务单：保存的时候，检查批量库存实物业务单中的库存实物选择性保存。
 */
public class HoldGoodsMainFestSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        List<Long> targetPkList = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            targetPkList.clear();
            DynamicObject manifestDo = dataEntity.getDataEntity();
            String businessType = manifestDo.getString("businesstype");
            DynamicObjectCollection entryEntity = manifestDo.getDynamicObjectCollection("entryentity");
            // Each entry row is expected to reference an inventory good, whose primary key is
            // parsed as a long. The list is built before the empty-row check, so the lookups run
            // even for a bill with no rows.
            targetPkList = entryEntity.stream().map(y -> {
                DynamicObject inventGood = y.getDynamicObject("inventorygood");
                return Long.parseLong(inventGood.getPkValue().toString());
            }).collect(Collectors.toList());
            DynamicObject[] inventGoodsDo = BusinessDataServiceHelper
                    .load(targetPkList.toArray(), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            // 检查的时候判断（存在编辑中的，不能保存一样的实物）
            List<String> statusLs = new ArrayList<String>();
            statusLs.add("A");// 暂存
            statusLs.add("B");// 审核中
            // Excluding this bill's own id lets a bill already in status A or B be saved again
            // without matching itself. Any other such bill sharing even one good blocks the save.
            QFilter[] filters = new QFilter[] {new QFilter("entryentity.inventorygood.id", "in", targetPkList),
                    new QFilter("status", "in", statusLs),
                    new QFilter("id", "not in", manifestDo.getPkValue())
            };
            DynamicObject manifestBill = BusinessDataServiceHelper.loadSingleFromCache("am_holdgoods_use", filters);
            if (null != manifestBill) {
                throw new KDBizException(ResManager.loadKDString("保存失败，存在实物正在被编辑。", "HoldGoodsManifest_8", "tmc-am-business"));
            }
            if (entryEntity == null || entryEntity.size() <= 0) {
                throw new KDBizException(ResManager.loadKDString("业务单据请至少选择一个实物。", "HoldGoodsManifest_11", "tmc-am-business"));
            }

            boolean flag = isCheck(inventGoodsDo, businessType);
            if (!flag) {
                throw new KDBizException(ResManager.loadKDString("保存失败，存在实物状态已经被改变。", "HoldGoodsManifest_12", "tmc-am-business"));
            }

            /*************
             * 下面是实物变更，变更列表的检索
             *******************/
            if (businessType.equalsIgnoreCase("change")) {
                DynamicObjectCollection changeDc = manifestDo.getDynamicObjectCollection("changeentryentity");
                if (changeDc == null || changeDc.size() <= 0) {
                    throw new KDBizException(ResManager.loadKDString("变更业务变更列表不能为空。", "HoldGoodsManifest_4", "tmc-am-business"));
                }
                Date startDate = null, endDate = null;// 变更列表里面生效日期，失效日期
                List<String> properTypeList =
                        changeDc.stream().map(y -> y.getString("propertytype")).collect(Collectors.toList());
                Set<String> properTypeSet = new HashSet<String>(properTypeList);
                // Each property may be changed only once. For example, rows startdate, enddate,
                // startdate give 3 against 2 distinct values and fail.
                if (properTypeList.size() != properTypeSet.size()) {
                    throw new KDBizException(
                            ResManager.loadKDString("变更列表需要修改的变更属性重复，无法保存。", "HoldGoodsManifest_1", "tmc-am-business"));
                }
                // 变更列表变更后值不能为空
                int i = 0;
                for (DynamicObject changeDy : changeDc) {
                    // i is incremented first so messages use 1-based row numbers.
                    i++;
                    String afterChangeValue = changeDy.getString("afterchange");
                    // An empty new value does not throw. addMessage records an error against this
                    // entity and the loop continues, so several rows can be reported in one save.
                    if (afterChangeValue.isEmpty()) {
                        addMessage(dataEntity, String.format(
                                ResManager.loadKDString(
                                        "变更信息中第%1$s行变更后属性值字段不能为空，请删除该行变更记录后再保存。",
                                        "HoldGoodsManifest_7", "tmc-am-business"),
                                i));
                    }
                    String propertyType = changeDy.getString("propertytype");// 变更属性
                    if (propertyType.equalsIgnoreCase("startdate")) {
                        // The new date is read from a field named by prefixing c to the property
                        // type, for example cstartdate.
                        startDate = (Date) changeDy.get("c" + propertyType);
                    } else if (propertyType.equalsIgnoreCase("enddate")) {
                        endDate = (Date) changeDy.get("c" + propertyType);
                    }
                }
                flag = false;
                // When both dates are changed, they are compared only with each other. When only
                // one is changed, it is compared with the opposite date of every loaded good.
                // Equal dates pass because before is strict.
                if (startDate != null && endDate != null) {
                    flag = endDate.before(startDate);// true.结束日期早于开始日期
                    if (flag) {
                        throw new KDBizException(
                                ResManager.loadKDString("变更列表失效日期不能早于生效日期。", "HoldGoodsManifest_2", "tmc-am-business"));
                    }
                } else if (startDate != null) {
                    for (DynamicObject holdGood : inventGoodsDo) {
                        Date srcEndDate = holdGood.getDate("enddate");// 原始单据的失效日期
                        // A good with no expiry date places no limit on the new effective date.
                        if (srcEndDate != null) {
                            flag = srcEndDate.before(startDate);// true.原始单据的失效日期早于开始日期
                            if (flag) {
                                throw new KDBizException(ResManager.loadKDString("变更列表生效日期不能晚于库存实物的失效日期。",
                                        "HoldGoodsManifest_5", "tmc-am-business"));
                            }
                        }
                    }
                } else if (endDate != null) {
                    for (DynamicObject holdGood : inventGoodsDo) {
                        Date srcStartDate = holdGood.getDate("startdate");// 原始单据的生效日期
                        // Each loaded good is expected to carry a start date here, since it is
                        // passed to before without a null check.
                        flag = endDate.before(srcStartDate);// true.结束日期早于开始日期
                        if (flag) {
                            throw new KDBizException(ResManager.loadKDString("变更列表失效日期不能早于库存实物的生效日期。",
                                    "HoldGoodsManifest_6", "tmc-am-business"));
                        }
                    }
                }
            }
            /*************
             * 上面是实物变更，变更列表检索
             *******************/
        }
    }

    /**
     * Goods in status B are skipped, so they never fail. Every other good must be in status A, and
     * some types also check the adoption flag. One failing good makes the result false for good,
     * and unrecognised types pass.
     */
    private boolean isCheck(DynamicObject[] inventGoodsDos, String businessType) {
        boolean result = true;
        for (DynamicObject invGoodDy : inventGoodsDos) {
            String goodStatus = invGoodDy.getString("goodstatus");// 持仓实物状态
            boolean adoptionStatus = invGoodDy.getBoolean("adoptionstatus");// 持仓实物采用状态

            if (goodStatus.equalsIgnoreCase("B")) {
                continue;
            }

            switch (businessType) {
                case "change":// 变更
                    if (!goodStatus.equalsIgnoreCase("A")) {
                        result = false;
                    }
                    break;
                // Adoption, logout and invalid need an unadopted good in status A, while transfer
                // and return below need an adopted one.
                case "adoption":// 采用
                case "logout":// 注销
                case "invalid":// 作废
                    if (!goodStatus.equalsIgnoreCase("A") || adoptionStatus) {
                        result = false;
                    }
                    break;
                case "transfer":// 转让
                case "return":// 退回
                    if (!goodStatus.equalsIgnoreCase("A") || !adoptionStatus) {
                        result = false;
                    }
                    break;

                case "loss":// 遗失
                    if (!goodStatus.equalsIgnoreCase("A")) {
                        result = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
