/*
 * After field mapping, fills each target bill from the am_changeapply record named by its
 * sourceid. Values come from the first row of that record's entryentity2 account entry: the
 * service org found through the account's bank, the account name, the comment, the account
 * reference itself and its currency list. A target whose source has no entry rows, or whose first
 * row has no account, keeps only the mapped values.
 */
package kd.tmc.am.opplugin.bankacct;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankChangeBotpConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        String targetEntityNumber = this.getTgtMainType().getName();//获取目标实体名称
        // Only data entities of the target main entity are processed.
        ExtendedDataEntity[] billDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntities) {
            DynamicObject bizBill = billDataEntity.getDataEntity();
            // The field mapping must already have written the source bill's id into sourceid,
            // because the full change bill is loaded by that id.
            long srcBillId = bizBill.getLong("sourceid");
            DynamicObject changeBill = BusinessDataServiceHelper.loadSingle(srcBillId, "am_changeapply");
            //获取账户信息的子单据体
            DynamicObjectCollection entry = changeBill.getDynamicObjectCollection("entryentity2");
            if (EmptyUtil.isEmpty(entry)) {
                continue;
            }
            // Only row 0 of entryentity2 is used. With two account rows, only the first row's
            // account is copied and the second is ignored.
            DynamicObject accountbank = entry.get(0).getDynamicObject("e_accountbank");//账户信息
            if (EmptyUtil.isEmpty(accountbank)) {
                continue;
            }
            // A missing bank leaves scorg as mapped, while the remaining fields below are still
            // filled.
            Optional<Object> finOrgOp = Optional.ofNullable(accountbank.getDynamicObject("bank")).map(bankObj -> bankObj.getPkValue());
            if (finOrgOp.isPresent()) {
                // The bank's primary key is used as the id of a bd_finorginfo record, and only its
                // org field is loaded for scorg.
                DynamicObject finOrg = BusinessDataServiceHelper.loadSingle(finOrgOp.get(), "bd_finorginfo", "org");
                bizBill.set("scorg", finOrg.get("org"));
            }
            //账户币种
            this.fillMuitiCurrency(bizBill,accountbank);
            //账户名称 收付款用途
            bizBill.set("acctname", accountbank.getString("acctname"));
            bizBill.set("comment", accountbank.getString("comment"));
            bizBill.set("accountbank", accountbank);
        }
    }

    /**
     * Copies each currency referenced by the account's multi-basedata currency field into a new
     * row of the target's muiticurrency collection. Rows are appended, so existing rows stay. An
     * account with two currencies adds two rows.
     */
    private void fillMuitiCurrency(DynamicObject bizBill, DynamicObject accountbank) {
        MulBasedataProp sourceFieldProp = (MulBasedataProp) accountbank.getDynamicObjectType().getProperty("currency");
        MulBasedataProp targetFieldProp = (MulBasedataProp) this.getTgtMainType().findProperty("muiticurrency");
        DynamicObjectCollection sourceFieldRows = accountbank.getDynamicObjectCollection("currency");
        DynamicObjectCollection targetFieldRows = bizBill.getDynamicObjectCollection("muiticurrency");
        for (DynamicObject srcFieldRow : sourceFieldRows) {
            // Each new row uses the target property's item type, and only its reference id is set,
            // taken from the source row through the source property's reference id.
            DynamicObject targetFieldRow = new DynamicObject(targetFieldProp.getDynamicCollectionItemPropertyType());
            targetFieldProp.getRefIdProp().setValue(targetFieldRow,sourceFieldProp.getRefIdProp().getValue(srcFieldRow));
            targetFieldRows.add(targetFieldRow);
        }
    }
}
