/*
 * On unaudit, reverses the adoption changes the audit made on each inventory goods record
 * referenced by a manifest's entry rows, and sets the record's goodstatus to B. transfer and
 * return restore adoptionstatus true with the adopter taken from the entry row. adoption clears
 * the adopter and sets adoptionstatus false. Each goods record is loaded and saved on its own
 * inside the loop, and HoldGoodsMainFestUnAuditValidator is added to the operation's checks.
 */
package kd.tmc.am.opplugin.holdgoodsmainfest;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.holdgoodsmainfest.HoldGoodsMainFestUnAuditValidator;

/**
 * @Description 持有物品用途反审核
 */
public class HoldGoodsMainFestUnAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Requests the business type and the entry's inventorygood and adopter fields read in
     * endOperationTransaction, plus auditdate.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("inventorygood");
        keyList.add("adopter");
        keyList.add("auditdate");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for (DynamicObject holdGoodsMainfest: e.getDataEntities()) {

            DynamicObjectCollection entryEntity = holdGoodsMainfest.getDynamicObjectCollection("entryentity");
            List<Long> targetPkList = entryEntity.stream().map(entryRow -> {
               return entryRow.getLong("id");
            }).collect(Collectors.toList());

            String type = holdGoodsMainfest.getString("businesstype");


            for (DynamicObject entryDy: entryEntity) {
                // There is no null check on inventorygood here, so every entry row must reference
                // a goods record before the load.
                DynamicObject targetDy = entryDy.getDynamicObject("inventorygood");
                DynamicObject adopterDy = entryDy.getDynamicObject("adopter");
                DynamicObject invGoods = BusinessDataServiceHelper.loadSingle(targetDy.getPkValue(), "am_inventorygoodmanager");
                // Any business type without a case here gets only the goodstatus update below,
                // with adoption fields left as they are.
                switch (type.toLowerCase(Locale.ROOT)){
                    case "transfer":
                        invGoods.set("adoptionstatus","true");
                        // The adopter is restored from the entry row's adopter field, not from the
                        // manifest's stakeholder, which the audit used.
                        invGoods.set("adopter", adopterDy);
                        break;
                    case "adoption":
                        invGoods.set("adopter", 0);
                        invGoods.set("adoptionstatus","false");
                        break;
                    case "return":
                        invGoods.set("adopter", adopterDy);
                        invGoods.set("adoptionstatus","true");
                        break;
                }
                // Goods end in status B, the same state a save leaves them in, so an unaudited
                // manifest keeps holding its goods.
                invGoods.set("goodstatus", "B");
                SaveServiceHelper.save(new DynamicObject[]{invGoods});
            }
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new HoldGoodsMainFestUnAuditValidator());
    }
}
