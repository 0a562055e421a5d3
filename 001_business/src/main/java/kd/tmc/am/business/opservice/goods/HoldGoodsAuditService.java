/*
 * On audit of a goods custody bill, creates one inventory good per row of its objectdetail entry.
 * Each good is numbered by the row's objectno and copies DETAIL_FIELDS by name. It also takes the
 * bill's org and fixed initial status values, plus a copy of the row's associated-bill entries.
 * The goods from all bills go through one save operation on am_inventorygoodmanager.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * describe: 资产保管审核，每条实物明细生成一个库存实物
 *
 */
public class HoldGoodsAuditService extends AbstractTmcBizOppService {

    /**
     * Row fields copied under the same names onto the inventory good. getSelector also requests
     * them as objectdetail.<field>.
     */
    private static final String[] DETAIL_FIELDS = {"goodsname", "description", "objecttype", "keeper",
            "startdate", "enddate", "permission"};

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("org");
        selectors.add("objectdetail");
        selectors.add("objectdetail.objectno");
        for (String field : DETAIL_FIELDS) {
            selectors.add("objectdetail." + field);
        }
        // The nested associated-bill entry of each object row, copied in process.
        selectors.add("objectdetail.entryentity");
        return selectors;
    }

    /**
     * The inventory goods are created effective (status C, goods status A, not adopted), numbered by
     * the object number that the anti-audit looks them up by, with the row's associated bills.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> inventories = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            for (DynamicObject detail : data.getDynamicObjectCollection("objectdetail")) {
                // Example: two bills with two and three object rows yield five inventory goods.
                DynamicObject inventory = BusinessDataServiceHelper.newDynamicObject("am_inventorygoodmanager");
                // GoodsSaveOrSubmitOpValidator checks objectno against existing inventory good
                // numbers before the bill gets here.
                inventory.set("number", detail.getString("objectno"));
                for (String field : DETAIL_FIELDS) {
                    inventory.set(field, detail.get(field));
                }
                inventory.set("org", data.get("org"));
                inventory.set("status", "C");
                inventory.set("enable", "1");
                inventory.set("goodstatus", "A");
                inventory.set("adoptionstatus", false);
                // Each associated row contributes only associatedtype, billinfo and billid.
                DynamicObjectCollection associatedList = inventory.getDynamicObjectCollection("entryentity");
                for (DynamicObject bill : detail.getDynamicObjectCollection("entryentity")) {
                    DynamicObject row = associatedList.addNew();
                    row.set("associatedtype", bill.get("associatedtype"));
                    row.set("billinfo", bill.get("billinfo"));
                    row.set("billid", bill.get("billid"));
                }
                inventories.add(inventory);
            }
        }
        // The save operation is skipped when no bill has object rows.
        if (!inventories.isEmpty()) {
            // Goes through the save operation of am_inventorygoodmanager instead of a direct
            // write. Its result is not assigned to operationResult.
            TmcOperateServiceHelper.execOperate("save", "am_inventorygoodmanager",
                    inventories.toArray(new DynamicObject[0]), OperateOption.create());
        }
    }
}
