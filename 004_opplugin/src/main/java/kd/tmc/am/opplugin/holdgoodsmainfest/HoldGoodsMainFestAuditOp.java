/*
 * At the end of the audit transaction, updates the inventory goods records referenced by each
 * manifest's entry rows according to the manifest's business type. onPreparePropertys requests the
 * header, entry and change-entry fields read later. endOperationTransaction maps the business type
 * to a status or adoption change for each goods record. For the change type, it calls
 * updateGoodsUseInfo to copy the changed values from the change entries onto that record. Each
 * manifest's goods are loaded and saved as one batch, and HoldGoodsMainFestAuditValidator is added
 * to the operation's checks.
 */
package kd.tmc.am.opplugin.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.holdgoodsmainfest.HoldGoodsMainFestAuditValidator;

/**
 * @Description 持有物品用途审核
 */
public class HoldGoodsMainFestAuditOp extends AbstractOperationServicePlugIn {
    /**
     * Lists the fields read in endOperationTransaction and updateGoodsUseInfo, so they are loaded
     * on the data entities. A key dropped from this list can leave that property unavailable
     * later.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("businesstype");
        keyList.add("inventorygood");
        keyList.add("stakeholder");
        keyList.add("associatedtype");
        keyList.add("billinfo");
        keyList.add("changeentryentity");
        keyList.add("afterchange");
        keyList.add("cgoodsname");
        keyList.add("cstartdate");
        keyList.add("cenddate");
        keyList.add("cpermission");
        keyList.add("cdescription");
        keyList.add("cassociatedtype");
        keyList.add("cbillinfo");
        keyList.add("ckeeper");
        keyList.add("propertytype");
        keyList.add("cbillid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        List<Long> targetPkList = new ArrayList<>();
        // 审核成功后，按业务类型更新投资物品的状态
        for (DynamicObject holdGoodsMainfest: e.getDataEntities()) {
            targetPkList.clear();

            DynamicObjectCollection entryEntity = holdGoodsMainfest.getDynamicObjectCollection("entryentity");
            String type = holdGoodsMainfest.getString("businesstype");
            DynamicObject stakeholderDy = holdGoodsMainfest.getDynamicObject("stakeholder");

            // Maps each entry row to the primary key of its goods. getPkValue is called directly
            // here, so every entry row must reference a goods record.
            targetPkList = entryEntity.stream().map(entryRow -> {
               DynamicObject inventGood = entryRow.getDynamicObject("inventorygood");
               return Long.parseLong(inventGood.getPkValue().toString());
            }).collect(Collectors.toList());

            // Loads all goods referenced by this manifest in one call as am_inventorygoodmanager
            // objects, so they can be changed and then saved together.
            DynamicObject[] inventGoodsDo = BusinessDataServiceHelper.load(targetPkList.toArray(),
                    EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            for (DynamicObject invGoods: inventGoodsDo) {
                // These defaults apply unless a case overrides them. A business type that matches
                // no case still ends with goodstatus set to A.
                String propName = "goodstatus";
                String propValue = "A";
                // The business type is compared in lower case with Locale.ROOT, so CHANGE and
                // change take the same branch. businesstype must be non-null to reach the switch.
                switch (type.toLowerCase(Locale.ROOT)){
                    // change keeps goodstatus A. The same change-entry values are copied onto
                    // every goods record of the manifest, because updateGoodsUseInfo runs once per
                    // record.
                    case "change":
                        propValue = "A";
                        // 更新投资物品相关信息
                        updateGoodsUseInfo(holdGoodsMainfest, invGoods);
                        break;
                    // logout, loss and invalid only set goodstatus, to E, D and C respectively.
                    case "logout":
                        propValue = "E";
                        break;
                    case "loss":
                        propValue = "D";
                        break;
                    case "invalid":
                        propValue = "C";
                        break;
                    // transfer falls through to adoption. Both write adoptionstatus true, reset
                    // goodstatus to A and set adopter to the manifest's stakeholder, so the
                    // stakeholder must be filled for these types.
                    case "transfer":
                    case "adoption":
                        propName = "adoptionstatus";
                        propValue = "true";
                        invGoods.set("goodstatus", "A");
                        invGoods.set("adopter", stakeholderDy.getPkValue());
                        break;
                    // return undoes adoption: it sets adoptionstatus false and goodstatus A, and
                    // sets adopter to 0 to remove the link.
                    case "return":
                        propName = "adoptionstatus";
                        propValue = "false";
                        invGoods.set("goodstatus", "A");
                        invGoods.set("adopter", 0);
                        break;
                }
                // Writes the property chosen above. For transfer, adoption and return this is
                // adoptionstatus, because goodstatus was already set inside the case.
                invGoods.set(propName, propValue);
            }
            // Saves once per manifest, after every goods record of that manifest has been updated.
            SaveServiceHelper.save(inventGoodsDo);
        }
    }

    /**
     * 更新投资物品字段属性
     * @param mainfest 持有物品用途
     * @param invGoods 投资物品
     */
    private void updateGoodsUseInfo(DynamicObject mainfest, DynamicObject invGoods) {
        // Each change-entry row names one goods property in propertytype, and its new value is in
        // the field with the same name prefixed by c. For example, propertytype goodsname reads
        // cgoodsname and writes goodsname. Rows are applied in order, so a later row for the same
        // property wins.
        DynamicObjectCollection changeDc = mainfest.getDynamicObjectCollection("changeentryentity");
        for (DynamicObject changeDy: changeDc){
            String propertyType = changeDy.getString("propertytype");
            // Rows with no property type chosen have nothing to copy and are skipped.
            if(propertyType.isEmpty()){
                continue;
            }
            String key = "c" + propertyType;
            // associatedtype is handled separately because associated business info is kept in the
            // goods' entry collection, not in a single field.
            if(propertyType.equalsIgnoreCase("associatedtype")){
                // 关联业务信息会存多条
                DynamicObjectCollection associatedList = invGoods.getDynamicObjectCollection("entryentity");
                // Existing association rows are cleared first, so the change replaces the goods'
                // associations instead of appending to them.
                associatedList.clear();
                String billInfo = changeDy.getString("cbillinfo");
                String billIds = changeDy.getString("cbillid");
                // cbillinfo and cbillid are parallel comma-separated lists. With billinfo "x,y"
                // and billid "11,12", two rows are added, (x, 11) and (y, 12), and each also gets
                // the cassociatedtype value. The id list needs at least as many items as the info
                // list.
                String[] billInfoSplit = billInfo.split(",");
                String[] billIdsSplit = billIds.split(",");
                int index = 0;
                for (String newInfo: billInfoSplit) {
                    DynamicObject row = associatedList.addNew();
                    row.set(propertyType, changeDy.get(key));
                    row.set("billinfo", newInfo);
                    row.set("billid", billIdsSplit[index]);
                    index++;
                }
            }else{
                // Any other property type is copied directly to the goods field of the same name.
                invGoods.set(propertyType, changeDy.get(key));
            }
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 增加校验器
        e.addValidator(new HoldGoodsMainFestAuditValidator());
    }
}
