/*
 * Reverses the audit of asset custody bills. For every item in a bill's objectdetail entries,
 * process loads the am_inventorygoodmanager record with that object number. It rejects the
 * operation if any am_holdgoods_update or am_holdgoods_use record points to that inventory record.
 * Inventory records from all bills go into one list, and only after every bill has passed is each
 * one set to status A, saved and then deleted. getSelector adds the detail entries and their
 * object numbers so process can read them.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * describe: 资产保管反审核
 *
 */
public class HoldGoodsAntiAuditService extends AbstractTmcBizOppService {

    /**
     * Only the starting size of the shared list; it grows past 50 as needed.
     */
    private static final Integer INIT_CAPACITY = 50;

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("objectdetail");
        selectors.add(stringJoin("objectdetail", "objectno"));
        return selectors;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // Shared by every bill in the batch, so it holds the items of all bills checked so far.
        List<DynamicObject> removeInventories = new ArrayList<>(INIT_CAPACITY);
        for(DynamicObject data :  dataEntities) {
            DynamicObjectCollection details = data.getDynamicObjectCollection("objectdetail");
            data.getString("billno");
            for(DynamicObject detail : details) {
                String objectNo = detail.getString("objectno");
                QFilter filter = new QFilter("number", "=", objectNo);
                DynamicObject inventoryObject = BusinessDataServiceHelper.loadSingle(
                        "am_inventorygoodmanager", "id, status", filter.toArray());
                // Matches records whose entry rows reference this inventory item by primary key;
                // the same filter serves both the change lookup and the use lookup.
                QFilter qFilter = new QFilter("entryentity.inventorygood.id", "=", inventoryObject.getPkValue());
                // 获取是否存在变动记录
                DynamicObject updateEntryEntity = BusinessDataServiceHelper.loadSingle("am_holdgoods_update", "id",
                        new QFilter[]{qFilter});
                if (EmptyUtil.isNoEmpty(updateEntryEntity)) {
                    // 此时，某一条实物的变动记录不为空，那么我们直接跳过整个单子，不去回退任何数据状态
                    removeInventories.clear();
                    break;
                }
                // 获取是否存在使用记录
                DynamicObject useEntryEntity = BusinessDataServiceHelper.loadSingle("am_holdgoods_use", "id",
                        new QFilter[]{qFilter});
                if (EmptyUtil.isNoEmpty(useEntryEntity)) {
                    // 此时，某一条实物的使用记录不为空，那么我们直接跳过整个单子，不去回退任何数据状态
                    removeInventories.clear();
                    break;
                }
                removeInventories.add(inventoryObject);
            }
            // Throws when a change or use record was found, or when a bill has no detail rows and
            // nothing came before it. Example: bill A adds two items, bill B's first item has a
            // use record, the list is cleared, and the exception stops the batch.
            if (EmptyUtil.isEmpty(removeInventories)){
                throw new KDBizException(ResManager.loadKDString("该单据所有实物的使用记录和变动记录都为空且都是已生效的状态才能反审核",
                        "HoldGoodsAntiAuditService_1", "tmc-am-business", new Object[0]));
            }
        }

        if (EmptyUtil.isNoEmpty(removeInventories)) {
            for (DynamicObject inventoryObject : removeInventories) {
                // Each item gets its own save with status A, then its own delete by primary key.
                inventoryObject.set("status", "A");
                TmcOperateServiceHelper.execOperate("save", "am_inventorygoodmanager",
                        new DynamicObject[]{inventoryObject}, OperateOption.create());
                TmcOperateServiceHelper.execOperate("delete", "am_inventorygoodmanager",
                        new Object[]{inventoryObject.getPkValue()}, OperateOption.create());
            }
        }
    }

    private String stringJoin(String entity, String field) {
        return String.join(".", entity, field);
    }
}
