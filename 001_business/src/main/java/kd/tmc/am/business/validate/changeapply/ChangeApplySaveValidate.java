/*
 * Save-time checks for a change application bill, which pairs change rows (entryentity: field
 * code, before and after values) with account rows (entryentity2). validate first rejects a bill
 * that names the same field twice. It then crosses every account row with every change row and
 * enforces dependencies between the bank-interface and online-bank flags and the functions or
 * interface being changed, comparing against each account's stored flags. Messages are added per
 * bill through addErrorMessage rather than thrown, so one bill can collect several, and a message
 * repeats once for each account row that triggers it.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description: 变更申请--保存校验器
 */
public class ChangeApplySaveValidate extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();

        // The dotted entries ask for the account's own flags along with the account reference; the
        // result of super.getSelector() is not merged into this list.
        List<String> selector = new ArrayList<>(0);
        selector.add(String.join(".", "entryentity2", "e_accountbank"));
        selector.add(String.join(".", "e_accountbank", "issetbankinterface"));
        selector.add(String.join(".", "e_accountbank", "isopenbank"));
        selector.add("entryentity");
        selector.add("e_changefield");
        selector.add("e_beforechange");
        selector.add("e_afterchange");
        return selector;
    }


    /* *
     * 校验
     */
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");

            //校验分录是否有重复的变更字段
            Map<String, List<DynamicObject>> entryMap = entryEntity.stream().collect(Collectors.groupingBy(o -> o.getString("e_changefield")));
            // One error is added for each field code that appears on more than one change row,
            // e.g. two rows that both change bankinterface give one message.
            for (Map.Entry<String, List<DynamicObject>> listEntry : entryMap.entrySet()) {
                List<DynamicObject> sameFieldList = listEntry.getValue();
                if (sameFieldList.size() > 1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("变更的属性不能重复", "ChangeApplySaveValidate_6", "tmc-am-business"));
                }
            }
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                //拿到db中的银行账户的开通银企接口和开通网上银行的值
                String issetbankinterfaceDb = bankAcct.getString("issetbankinterface").toLowerCase();
                // Both stored flags are lowercased so they match the literals "true" and "false"
                // whatever case the stored text uses.
                String isopenbankDb = bankAcct.getString("isopenbank").toLowerCase();
                // Every change row is checked against every account row, so a rule broken for
                // three accounts adds the same message three times.
                for (DynamicObject entry : entryEntity) {
                    //变更字段
                    String changefield = entry.getString("e_changefield").toLowerCase();
                    //变更之后的值
                    String afterchange = entry.getString("e_afterchange").toLowerCase();
                    // Opening the interface (stored false, changed to true) requires rows on the
                    // same bill that change both bankinterface and bebankfunc.
                    if ("issetbankinterface".equals(changefield) && "true".equals(afterchange) && "false".equals(issetbankinterfaceDb)) {//---变更由否->是，判断变更银企接口是否必选
                        List<String> mustChangeField = Collections.singletonList("bankinterface");
                        List<DynamicObject> haveMustChangeField = entryEntity.stream().
                            filter(i -> mustChangeField.contains(i.getString("e_changefield"))).collect(Collectors.toList());
                        // The list of required codes has one entry, so the check fails when no row
                        // changes bankinterface: 1 != 0 gives the error.
                        if (mustChangeField.size() != haveMustChangeField.size()) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("【开通银企接口】由否变为是，需选择银企接口", "ChangeApplySaveValidate_0", "tmc-am-business"));
                        }
                        List<DynamicObject> haveBeBankFuncField = entryEntity.stream().
                            filter(i -> "bebankfunc".equals(i.getString("e_changefield"))).collect(Collectors.toList());
                        if (haveBeBankFuncField.size() < 1) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("【开通银企接口】由否变为是，需选择银企功能", "ChangeApplySaveValidate_4", "tmc-am-business"));
                        }
                    } else if ("bebankfunc".equals(changefield) && "false".equals(issetbankinterfaceDb)) {//变更银企功能，开通银企接口不能选否
                        // A bebankfunc change on an account whose interface is stored as off is
                        // allowed only if some row also sets issetbankinterface to true.
                        List<DynamicObject> haveMustChangeField = entryEntity.stream().
                            filter(i -> "issetbankinterface".equals(i.getString("e_changefield")) && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                        if (haveMustChangeField.size() < 1) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户【开通银企接口】为否，无需变更银企功能", "ChangeApplySaveValidate_1", "tmc-am-business"));
                        }
                    } else if ("bankinterface".equals(changefield)) {//变更银企接口，选择的账户开户行要必须一行
                        // Accounts are grouped by the primary key of their bank; e.g. two accounts
                        // at one bank and one at another give two groups and an error.
                        Map<Object, List<DynamicObject>> bankMap = accountEntryEntities.stream()
                            .collect(Collectors.groupingBy(o -> o.getDynamicObject("e_accountbank").getDynamicObject("bank").getPkValue()));
                        if (bankMap.size() > 1) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("批量变更银企接口时账户开户行必须同行", "ChangeApplySaveValidate_5", "tmc-am-business"));
                        }
                        List<DynamicObject> haveMustChangeField = entryEntity.stream().
                            filter(i -> "issetbankinterface".equals(i.getString("e_changefield")) && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                        // As with bebankfunc, an account whose interface is stored as off may only
                        // get a new bankinterface when another row turns the interface on.
                        if ("false".equals(issetbankinterfaceDb) && haveMustChangeField.size() < 1) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户【开通银企接口】为否，无需变更银企接口", "ChangeApplySaveValidate_2", "tmc-am-business"));
                        }
                    } else if ("bankfunc".equals(changefield) && "false".equals(isopenbankDb)) {
                        List<DynamicObject> haveMustChangeField = entryEntity.stream().
                            filter(i -> "isopenbank".equals(i.getString("e_changefield")) && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                        if (haveMustChangeField.size() < 1) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户【开通网上银行】为否，无需变更网上银行功能", "ChangeApplySaveValidate_3", "tmc-am-business"));
                        }
                    }
                }
            }
        }
    }

}
