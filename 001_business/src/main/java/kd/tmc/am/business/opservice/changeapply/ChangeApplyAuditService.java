/*
 * Applies the field changes on each change bill to every bank account the bill lists, then saves
 * the accounts. Each change entry names an account field, and that field's property type in the
 * account metadata decides which entry column supplies the new value. Accounts that have no
 * inneracct value get status NORMAL and are saved through the "save" operation at the end of
 * process. Accounts that have an inneracct value are kept, with their bills, in the two instance
 * lists. afterProcess reads those lists, so it depends on process having run first on the same
 * instance: it moves the bills to "H", marks each internal account changing and runs
 * "pushinneraccount" on the bills.
 */
package kd.tmc.am.business.opservice.changeapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * kd.tmc.am.business.opservice.changeapply.ChangeApplyAuditService
 * 银行账户变更操作服务类
 */
public class ChangeApplyAuditService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(ChangeApplyAuditService.class);
    /**
     * Filled by process with each loaded account whose inneracct is set, one entry per account
     * row. afterProcess loads and saves the matching internal account once per entry.
     */
    private List<DynamicObject> innerAccountList = new ArrayList<>(1);//内部账户
    /**
     * The bills that hold such an account; afterProcess moves them to handling and pushes them.
     */
    private List<DynamicObject> innerBillList = new ArrayList<>(1);

    /**
     * The returned list holds only the names below, and the list from super.getSelector() is not
     * used. String.join with one part yields the name unchanged; with two parts it yields a dotted
     * entry path such as entryentity.e_changefield.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList(30);
        selector.add(String.join(".", "e_accountbank"));
        selector.add(String.join(".", "applydate"));
        selector.add(String.join(".", "applyuser"));
        selector.add(String.join(".", "entryentity"));
        selector.add(String.join(".", "entryentity2"));
        selector.add(String.join(".", "entryentity", "e_changefield"));
        selector.add(String.join(".", "entryentity", "e_beforechange"));
        selector.add(String.join(".", "entryentity", "e_afterchange"));
        selector.add(String.join(".", "entryentity", "e_reason"));
        selector.add(String.join(".", "entryentity", "e_basedatatype"));
        selector.add(String.join(".", "entryentity", "e_basedata"));
        selector.add(String.join(".", "entryentity", "e_currency"));
        selector.add(String.join(".", "entryentity", "e_settlementtype"));
        selector.add(String.join(".", "entryentity", "e_changefieldname"));
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        try {
            List<DynamicObject> bankAcctList = new ArrayList<>(dataEntities.length);
            // Field name to property of the account entity. The property's type picks the branch
            // below, so a change field that is not an account field gives null, matches no branch
            // and is skipped.
            Map<String, IDataEntityProperty> allFields =
                    MetadataServiceHelper.getDataEntityType("am_accountbank").getAllFields();
            for (DynamicObject data : dataEntities) {
                DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
                DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
                // All accounts of one bill are loaded in one call and keyed by primary key, so
                // each account row can find its full account object.
                Object[] bankAcctIds = accountEntryEntities.stream()
                        .map(o -> o.getDynamicObject("e_accountbank").getPkValue()).toArray();
                DynamicObject[] bankAccounts = TmcDataServiceHelper.load(bankAcctIds,
                        EntityMetadataCache.getDataEntityType("am_accountbank"));
                Map<Object, DynamicObject> bankAcctMap = Arrays.stream(bankAccounts)
                        .collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
                for (DynamicObject accountEntryEntity : accountEntryEntities) {
                    // 获取银行账户
                    DynamicObject bankAcct = bankAcctMap.get(accountEntryEntity.getDynamicObject("e_accountbank").getPkValue());
                    // Every change entry is applied to every account of the bill in entry order,
                    // so if two entries name the same field the later one wins.
                    for (DynamicObject entry : entryEntity) {
                        String changeFieldName = entry.getString("e_changefield");
                        IDataEntityProperty property = allFields.get(changeFieldName);
                        if (property instanceof BasedataProp) {
                            Object changeFieldValue = entry.get("e_basedata");
                            bankAcct.set(changeFieldName, changeFieldValue);
                        }else if(property instanceof MulBasedataProp){
                            DynamicObjectCollection changeFieldValue = null;
                            if("currency".equals(changeFieldName)){
                                changeFieldValue = entry.getDynamicObjectCollection("e_currency");
                            }else if("settlementtype".equals(changeFieldName)){
                                changeFieldValue = entry.getDynamicObjectCollection("e_settlementtype");
                            }
                            if(changeFieldValue != null){
                                // Each row of the entry's collection holds its base data under
                                // fbasedataid. The rows are turned into an array from which the
                                // helper builds a value for the account's field.
                                DynamicObject[] collArray = changeFieldValue.stream()
                                        .map(row->row.getDynamicObject("fbasedataid"))
                                        .toArray(DynamicObject[]::new);
                                DynamicObjectCollection collMulti = TmcDataServiceHelper.generateMultiPropValue(bankAcct,changeFieldName,collArray);
                                bankAcct.set(changeFieldName,collMulti);
                            }
                        }else if (property instanceof DateProp) {
                            // The text in e_afterchange is parsed as yyyy-MM-dd. If the value is
                            // null, toString throws, and the catch below reports it as a
                            // KDBizException.
                            Object changeFieldValue = entry.get("e_afterchange");
                            bankAcct.set(changeFieldName, DateUtils.stringToDate(changeFieldValue.toString(),
                                    "yyyy-MM-dd"));
                        } else if(property instanceof BooleanProp){
                            boolean changeFieldValue = entry.getBoolean("e_afterchange");
                            // 直联开关被关闭，清空连接银行编码
                            if("issetbankinterface".equals(changeFieldName) && !changeFieldValue ){
                                bankAcct.set("bebankfunc", null);
                            }
                            //联网开关关闭，清空 开户支行机构号、开户支行行号
                            else if("isopenbank".equals(changeFieldName) && !changeFieldValue){
                                bankAcct.set("bankfunc", null);
                                bankAcct.set("netbank", null);
                            }
                            // The switch itself is written after any dependent fields have been
                            // cleared, both when it is turned on and when it is turned off.
                            bankAcct.set(changeFieldName, changeFieldValue);
                        }else if(property instanceof ComboProp || property instanceof AmountProp
                                || property instanceof TextProp || property instanceof IntegerProp){
                            // Combo, amount, text and integer fields take the raw e_afterchange
                            // value without conversion.
                            Object changeFieldValue = entry.get("e_afterchange");
                            bankAcct.set(changeFieldName, changeFieldValue);
                        }
                    }
                    // The account is sorted only after all entries have been applied, so a change
                    // entry that sets inneracct also decides which path the account takes.
                    if (bankAcct.get("inneracct") != null) {
                        innerAccountList.add(bankAcct);
                        // One bill can list several accounts that have an internal account; the
                        // contains check keeps the bill in the list once.
                        if (!innerBillList.contains(data)) {
                            innerBillList.add(data);
                        }
                    } else {
                        // Only accounts without an internal account are set to NORMAL here; the
                        // others keep their current status until afterProcess.
                        bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
                        bankAcctList.add(bankAcct);
                    }
                }
            }
            // If every account had an internal account, no save runs here and operationResult is
            // left as it was.
            if (bankAcctList.size() > 0) {
                OperateOption option = OperateOption.create();
                // Validation is turned off, and isfromchangeapply is passed as an operation
                // variable to the account save.
                option.setVariableValue("isneedvalidate", "false");
                option.setVariableValue("isfromchangeapply", "true");
                operationResult = TmcOperateServiceHelper.execOperate("save", "am_accountbank",
                        bankAcctList.toArray(new DynamicObject[0]), option);
            }
        } catch (Exception e) {
            // Any failure is logged by its message and rethrown as a KDBizException that carries
            // only that message text.
            logger.error("ChangeApplyAuditService exception:" + e.getMessage());
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Runs only when process found at least one account with an internal account. The result of
     * the final push replaces operationResult.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        try {
            if (innerAccountList.size() > 0) {
                DynamicObject[] innerBills = innerBillList.toArray(new DynamicObject[0]);
                for (DynamicObject dataEntity : innerBills) {
                    // Only the bills that hold internal accounts go to handling.
                    dataEntity.set("billstatus", "H");
                }
                // The bills are saved directly with their new status before any internal account
                // is touched.
                SaveServiceHelper.save(innerBills);

                OperateOption option = OperateOption.create();
                option.setVariableValue("isneedvalidate", "false");
                option.setVariableValue("isfromchangeapply", "true");
                // Each internal account is loaded by its key and saved on its own, with the same
                // no-validation option as the push.
                for (DynamicObject innerAccount : innerAccountList) {
                    DynamicObject ifmInnerAccount = BusinessDataServiceHelper.loadSingle(innerAccount.getDynamicObject(
                            "inneracct").getPkValue(), "ifm_inneracct");
                    ifmInnerAccount.set("acctstatus","changing");
                    TmcOperateServiceHelper.execOperate("save", "ifm_inneracct",
                            new DynamicObject[]{ifmInnerAccount}, option);
                }
                // Each bill that holds internal accounts is pushed once.
                operationResult = TmcOperateServiceHelper.execOperate("pushinneraccount",
                        "am_changeapply", innerBills, option);
            }
        } catch (Exception e) {
            logger.error("ChangeApplyAuditService afterProcess exception:" + e.getMessage());
            // Unlike process, the exception is rethrown unchanged after logging.
            throw e;
        }

    }
}
