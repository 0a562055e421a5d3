/*
 * Moves the goods reservation from the stored version of each manifest to the version being saved.
 * beginOperationTransaction reads the goods ids the stored manifest references and sets those
 * goods back to goodstatus A. endOperationTransaction then sets the goods in the saved entry rows
 * to B and records the manifest id on them. Because the steps run in this order, goods removed
 * from a manifest are released, while goods kept or added stay held. Each phase collects the goods
 * of all manifests and saves them in one batch.
 */
package kd.tmc.am.opplugin.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.validate.holdgoodsmainfest.HoldGoodsMainFestSaveValidator;

/**
 * @Description 持有物品用途保存
 */
public class HoldGoodsMainFestSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Requests the business type and change-entry fields so they are loaded with the manifests
     * being saved.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keyList = e.getFieldKeys();
        keyList.add("changeentryentity");
        keyList.add("businesstype");
        keyList.add("propertytype");
        keyList.add("afterchange");
        keyList.add("cgoodsname");
        keyList.add("cstartdate");
        keyList.add("cenddate");
        keyList.add("cpermission");
        keyList.add("cdescription");
        keyList.add("cassociatedtype");
        keyList.add("cbillinfo");
        keyList.add("ckeeper");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        List<DynamicObject> saveList = new ArrayList<>();
        List<Long> originalPkList = new ArrayList<>();
        // 数据变更前，需要先将原有指定投资物品置为可用状态
        for (DynamicObject holdGoodsMainfest: e.getDataEntities()) {
            // The query reads the stored copy of the manifest by id. A manifest with no stored
            // copy yields no rows, so none of its goods are released.
            long mainfestId = Long.parseLong(holdGoodsMainfest.getPkValue().toString());
            holdGoodsMainfest.getString("businesstype");
            QFilter filter = new QFilter("id", "=", mainfestId);
            // The select path runs through the entry collection, so the query returns one row per
            // stored entry, with the referenced goods id aliased as id.
            DynamicObjectCollection holdgoodsDc = QueryServiceHelper.query("am_holdgoods_use", "entryentity.inventorygood.id id", new QFilter[]{filter},null);
            originalPkList = holdgoodsDc.stream().map(goodsRow -> {
                return goodsRow.getLong("id");
            }).collect(Collectors.toList());

            DynamicObject[] inventGoodsDo = BusinessDataServiceHelper.load(originalPkList.toArray(),
                    EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            for (DynamicObject inventGoods: inventGoodsDo) {
                inventGoods.set("goodstatus", "A");
                saveList.add(inventGoods);
            }
        }
        // Calls save only when at least one goods record was collected for release.
        if(saveList.size()>0){
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        List<DynamicObject> saveList = new ArrayList<>();
        List<Long> targetPkList = new ArrayList<>();
        // 重新变更指定投资物品的状态是无法使用
        for (DynamicObject holdGoodsMainfest: e.getDataEntities()) {

            DynamicObjectCollection entryEntity = holdGoodsMainfest.getDynamicObjectCollection("entryentity");
            holdGoodsMainfest.getString("businesstype");

            // Entry rows with no goods selected map to id 0 instead of throwing on a null
            // reference.
            targetPkList = entryEntity.stream().map(entryRow -> {
               DynamicObject inventGood = entryRow.getDynamicObject("inventorygood");
               return inventGood != null?Long.parseLong(inventGood.getPkValue().toString()):0L;
            }).collect(Collectors.toList());

            DynamicObject[] inventGoodsDo = BusinessDataServiceHelper.load(targetPkList.toArray(),
                    EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));
            for (DynamicObject inventGoods: inventGoodsDo) {
                // B is the unusable state described above. manifestid ties each goods record to
                // this manifest until another manifest operation resets it.
                inventGoods.set("goodstatus", "B");
                inventGoods.set("manifestid", holdGoodsMainfest.getPkValue());
                saveList.add(inventGoods);
            }
        }
        // Saves the goods of all manifests in the batch together, and only when any were loaded.
        if(saveList.size()>0){
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new HoldGoodsMainFestSaveValidator());
    }
}
