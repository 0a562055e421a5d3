/*
 * Replaces the print data for the am_accountbank data source with a single copy of the
 * bd_accountbanks record. In that copy the four boolean flags print as localized yes or no text,
 * and the enum-coded style, type and status print as names. To let the copy hold the template's
 * custom fields, it clones the entity type, registers each custom field as a String property and
 * copies the record into that type. Other data sources are left untouched.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.AcctTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

public class BankAccountPrintPlugin extends AbstractPrintServicePlugin {
    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        super.customPrintDataEntities(e);

        List<DynamicObject> newDataEntities = new ArrayList<>();
        String dataSourceName = e.getDataSourceName();
        // Any other data source keeps its own entities; only this template's are replaced.
        Object billId = e.getPKId();

        //如果打印的是银行账户模板进行的处理
        Set<String> customFields = e.getCustomFields();//打印模板自定义字段
        //布尔字段打印为“是”或“否”
        if (dataSourceName.equals("am_accountbank")) {
            DynamicObject bankacct = BusinessDataServiceHelper.loadSingle(billId, "bd_accountbanks");
            // Unboxing to boolean means each of these four fields must hold a non-null value, or a
            // NullPointerException is thrown.
            boolean isdefaultrec = (boolean) bankacct.get("isdefaultrec");
            boolean isdefaultpay = (boolean) bankacct.get("isdefaultpay");
            boolean issetbankinterface = (boolean) bankacct.get("issetbankinterface");
            boolean isopenbank = (boolean) bankacct.get("isopenbank");
            DynamicObjectType dataEntityType = MetadataServiceHelper.getDataEntityType("bd_accountbanks");
            DynamicObjectType cloneType = null;
            try {
                // The type is cloned so that the custom properties are registered on a copy and
                // not on the type returned by the metadata service.
                cloneType = (DynamicObjectType) dataEntityType.clone();
                for (String customField : customFields) {
                    // Each template custom field becomes a String property with an empty default,
                    // so the template can bind to it on the copy.
                    DynamicSimpleProperty demoProp = new DynamicSimpleProperty(customField, String.class, "");//demoProp 动态属性
                    cloneType.registerSimpleProperty(demoProp);//声明属性
                }
                // The flags were read into locals before this copy, so overwriting them with text
                // below does not affect the values tested.
                DynamicObject item = (DynamicObject) new CloneUtils(false, false).clone(cloneType, bankacct);
                if (isdefaultrec) {
                    item.set("isdefaultrec", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin", new Object[0]));
                } else {
                    item.set("isdefaultrec", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin", new Object[0]));
                }
                if (isdefaultpay) {
                    item.set("isdefaultpay", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin", new Object[0]));
                } else {
                    item.set("isdefaultpay", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin", new Object[0]));
                }
                if (issetbankinterface) {
                    item.set("issetbankinterface", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin", new Object[0]));
                } else {
                    item.set("issetbankinterface", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin", new Object[0]));
                }
                if (isopenbank) {
                    item.set("isopenbank", ResManager.loadKDString("是", "BankAccountPrintPlugin_0", "tmc-am-formplugin", new Object[0]));
                } else {
                    item.set("isopenbank", ResManager.loadKDString("否", "BankAccountPrintPlugin_1", "tmc-am-formplugin", new Object[0]));
                }

                // These reference and enum fields are set on the copy from the loaded record, so
                // the printed values come from it directly.
                item.set("company", bankacct.get("company"));//企业银行账户所属公司
                item.set("openorg", bankacct.get("openorg"));//开户组织
                item.set("finorgtype", bankacct.get("finorgtype"));//组织类型
                item.set("bank", bankacct.get("bank"));//账户归属银行
                item.set("defaultcurrency", bankacct.get("defaultcurrency"));//默认币种
                // The stored code is replaced by the enum's name from getName, so the template
                // prints the name and not the code.
                item.set("acctstyle", AcctStyleEnum.getName((String)bankacct.get("acctstyle")));//银行账号类型
                item.set("accttype", AcctTypeEnum.getName((String)bankacct.get("accttype")));//账户类型
                item.set("acctstatus", BankAcctStatusEnum.getName((String)bankacct.get("acctstatus")));//银行账号状态
                item.set("acctproperty", bankacct.get("acctproperty"));//账户属性
                item.set("manager", bankacct.get("manager"));
                item.set("strategy", bankacct.get("strategy"));
                item.set("managecurrency", bankacct.get("managecurrency"));

                newDataEntities.add(item);
            } catch (CloneNotSupportedException ex) {
                // A failed type clone stops printing with a business exception whose text is the
                // resource message followed by the cause's message.
                throw new KDBizException(new AmBizResource().getErrorPrintClone() + ex.getMessage());
            }
            // The list holds exactly one item, and it replaces the data source's entities only in
            // this branch.
            e.setDataEntities(newDataEntities);
        }
    }
}
