/*
 * When holding-goods manifests are deleted, reverts each inventory goods record referenced in
 * their entry rows. adoption and return flip adoptionstatus back, and every referenced record is
 * reset to goodstatus A. Goods are loaded and saved one at a time inside the loop, not as a batch.
 */
package kd.tmc.am.opplugin.holdgoodsmainfest;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description 持有物品用途删除
 */
public class HoldGoodsMainFestDeleteOp extends AbstractOperationServicePlugIn {

    /**
     * Adds the two fields read in endOperationTransaction, besides the entry collection itself.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("inventorygood");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for (DynamicObject holdGoodsMainfest: e.getDataEntities()) {

            DynamicObjectCollection entryEntity = holdGoodsMainfest.getDynamicObjectCollection("entryentity");
            String type = holdGoodsMainfest.getString("businesstype");

            for (DynamicObject entryDy: entryEntity) {
                DynamicObject targetDy = entryDy.getDynamicObject("inventorygood");
                // Entry rows with no goods selected are skipped, so nothing is loaded or saved for
                // them.
                if (targetDy == null) {
                    continue;
                }
                DynamicObject invGoods = BusinessDataServiceHelper.loadSingle(targetDy.getPkValue(), "am_inventorygoodmanager");
                String propName = "";
                String propValue = "";
                // Only adoption and return change adoptionstatus, each to the opposite of the
                // value the audit operation sets. Any other type, including transfer, gets only
                // the status reset below.
                switch (type.toLowerCase(Locale.ROOT)){
                    case "adoption":
                        propName = "adoptionstatus";
                        propValue = "false";
                        invGoods.set(propName, propValue);
                        break;
                    case "return":
                        propName = "adoptionstatus";
                        propValue = "true";
                        invGoods.set(propName, propValue);
                        break;
                }
                // Every referenced goods record ends with goodstatus A, whatever the business
                // type.
                invGoods.set("goodstatus", "A");
                SaveServiceHelper.save(new DynamicObject[]{invGoods});
            }
        }
    }
}
