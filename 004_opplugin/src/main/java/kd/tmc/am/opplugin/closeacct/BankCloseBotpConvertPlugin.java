/*
 * After field mapping, sets each target bill converted from an am_acctclosebill. It gets the CLOSE
 * business type and WAIT business status, the source id, the current date as closedate, and a
 * service org taken from the bd_finorginfo record of the source account's bank. fillMuitiCurrency
 * then reloads the same source bill by that id and appends the account's currencies to
 * muiticurrency.
 */
package kd.tmc.am.opplugin.closeacct;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BusinessTypeEnum;
import kd.tmc.fbp.common.enums.InnerAcctAcceptStatusEnum;

public class BankCloseBotpConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        String targetEntityNumber = this.getTgtMainType().getName();//获取目标实体名称
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for(ExtendedDataEntity billDataEntity:billDataEntities){
            // The business type and status are written on every target, overwriting any mapped
            // value.
            billDataEntity.setValue("businesstype", BusinessTypeEnum.CLOSE.getValue());
            billDataEntity.setValue("businessstatus", InnerAcctAcceptStatusEnum.WAIT.getValue());
            // 获取一个单据的源单集合
            @SuppressWarnings("unchecked")
            List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            //取源单id的值
            Object pkValue = e.getFldProperties().get("id").getValue(srcRows.get(0));
            billDataEntity.setValue("sourceid", pkValue);
            //设置默认值
            billDataEntity.setValue("closedate", new Date());
            //找到原来数据
            DynamicObject closeBill = BusinessDataServiceHelper.loadSingle(pkValue, "am_acctclosebill");
            DynamicObject closeBank = closeBill.getDynamicObject("accountbank");
            // The account's bank primary key is used as the id of a bd_finorginfo record, and that
            // record's org becomes scorg.
            DynamicObject finOrg = BusinessDataServiceHelper.loadSingle(closeBank.getDynamicObject("bank").getPkValue(), "bd_finorginfo");
            //联动账户数据
            billDataEntity.getDataEntity().set("scorg", finOrg.get("org"));
            //账户币种
            this.fillMuitiCurrency((Long) pkValue,billDataEntity);
        }
    }

    /**
     * Reloads the close bill by its id and appends one muiticurrency row per currency on its
     * account, setting only the reference id. Existing rows stay, so an account with two
     * currencies adds two rows.
     */
    private void fillMuitiCurrency(Long sourceBillId,ExtendedDataEntity targetBill) {
        //把源单账户的币种赋值到目标单据上去
        DynamicObject closeBill = BusinessDataServiceHelper.loadSingle(sourceBillId, "am_acctclosebill");
        DynamicObject accountBank = closeBill.getDynamicObject("accountbank");
        MulBasedataProp sourceFieldProp = (MulBasedataProp) accountBank.getDynamicObjectType().getProperty("currency");
        MulBasedataProp targetFieldProp = (MulBasedataProp) this.getTgtMainType().findProperty("muiticurrency");
        DynamicObjectCollection sourceFieldRows = accountBank.getDynamicObjectCollection("currency");
        DynamicObjectCollection targetFieldRows = targetBill.getDataEntity().getDynamicObjectCollection("muiticurrency");
        for (DynamicObject srcFieldRow : sourceFieldRows) {
            // Each new row is built from the target property's item type, and its reference id is
            // copied from the source row's reference id.
            DynamicObject targetFieldRow = new DynamicObject(targetFieldProp.getDynamicCollectionItemPropertyType());
            targetFieldProp.getRefIdProp().setValue(targetFieldRow,sourceFieldProp.getRefIdProp().getValue(srcFieldRow));
            targetFieldRows.add(targetFieldRow);
        }
    }
}
