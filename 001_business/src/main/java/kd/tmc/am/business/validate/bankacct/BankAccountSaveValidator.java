/*
 * Checks bank accounts (bd_accountbanks) before they are saved. Each broken rule adds an error to
 * that entity instead of throwing, so one save can report many problems. validate first loads, in
 * bulk, the stored copies of the batch and the other open accounts of the same companies. It then
 * takes each entity through date, import-interface, change-process, currency, bank-type,
 * basic-account, default pay/receive and open-application checks, some of which query the database
 * per entity. When a referenced account's currencies or company were changed, the entity is reset
 * to the stored values and a flag is put into the operation's option variables.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.OpenAcctBillStatusEnum;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class BankAccountSaveValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(BankAccountSaveValidator.class);
    /**
     * Adds the fields read in validate to the parent's set; acctstatus, acctstyle and closedatef
     * feed the basic-account and date checks.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> selector = super.preparePropertys();
        selector.add("company");//申请公司
        selector.add("opendate");//开户日期
        selector.add("finorgtype");//所属金融机构
        selector.add("bank");//开户行
        selector.add("currency");//可用币别
        selector.add("defaultcurrency");//缺省币别
        selector.add("org");//管控组织
        selector.add("bankaccountnumber");//银行账号
        selector.add("ismulcurrency");//是否多币别
        selector.add("createorg");//创建组织
        selector.add("acctstyle");//账户样式
        selector.add("isdefaultpay");//缺省付款
        selector.add("isdefaultrec");//缺省收款
        selector.add("acctstatus");//账户状态
        selector.add("closedatef");//销户日期
        return selector;
    }

    @Override
    public void validate() {
        AmBizResource amBizResource = new AmBizResource();
        BankAcctBizResource resource = new BankAcctBizResource();
        // Stays null until the loop sets it for each entity.
        Date currentDate = null;
        // 获取需要校验的银行账户数据
        ExtendedDataEntity[] bankAcctEntities = getDataEntities();
        //校验银行账户的公司是否有基本户
        Map<Object, List<DynamicObject>> companyBasicMap = Arrays.stream(bankAcctEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.groupingBy(o -> o.getDynamicObject("company").getPkValue()));
        // 获取需要校验的银行账户id
        List<Object> banAcctIdList = Arrays.stream(bankAcctEntities)
                .map(v -> v.getDataEntity().getPkValue()).collect(Collectors.toList());
        // 获取数据库中待校验银行账号的申请核算组织对应的银行账户
        List<Object> orgIdList = Arrays.stream(bankAcctEntities)
                .map(v -> v.getDataEntity().getDynamicObject("company").getPkValue()).collect(Collectors.toList());
        // Loads the other stored accounts of the batch's companies. Ids in the batch are excluded,
        // so each entity is compared only with accounts outside this save, and closed accounts are
        // left out. Example: saving account 5 of company C finds C's open accounts 1 and 2, but
        // not 5.
        DynamicObject[] bankAcctsFromDB = BusinessDataServiceHelper.load("bd_accountbanks",
                "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                new QFilter[] {
                        new QFilter("id", "not in", banAcctIdList),
                        new QFilter("company", "in", orgIdList),
                        new QFilter("acctstatus", "!=", "closed")});
        // 数据库中待校验银行账号的申请核算组织对应的银行账户按申请核算组织进行分组
        Map<Object, List<DynamicObject>> orgAcctMap = new HashMap<>(16);
        // Keeps the empty map when nothing is found, so the later getOrDefault returns null and
        // the stored-account checks are skipped.
        if (bankAcctsFromDB.length > 0) {
            orgAcctMap = Arrays.stream(bankAcctsFromDB)
                    .collect(Collectors.groupingBy(v -> v.getDynamicObject("company").getPkValue()));
        }
        // 数据库中对应数据
        DynamicObject[] bankAccts = BusinessDataServiceHelper.load(banAcctIdList.toArray(),
                EntityMetadataCache.getDataEntityType("bd_accountbanks"));
        // Stored copies of the batch keyed by id; a duplicate id keeps the first row, so toMap
        // does not throw. Accounts with no stored row look up as null, which skips the
        // referenced-account checks.
        HashMap<Object, DynamicObject> bankAcctFromDBMap = Arrays.stream(bankAccts)
                .collect(Collectors.toMap(v -> v.getPkValue(), p->p ,(kept, duplicate) -> kept, HashMap::new));
        String operateKey = super.getOperateKey();
        for(ExtendedDataEntity dataEntity : bankAcctEntities) {
            // 新保存银行账户数据
            DynamicObject bankAccount = dataEntity.getDataEntity();
            Object bankAcctId = bankAccount.getPkValue();
            // 开户日期
            Date openDate = bankAccount.getDate("opendate");
            // 到期提醒日期
            Date closeDatef = bankAccount.getDate("closedatef");
            // 获取不是销户状态的账户
            List<DynamicObject> objectListEntry = companyBasicMap
                    .get(bankAccount.getDynamicObject("company").getPkValue())
                    .stream().filter(e -> !"closed".equals(e.getString("acctstatus")))
                    .collect(Collectors.toList());
            // 按账户样式筛选基本户
            Map<String, List<DynamicObject>> basicMap = objectListEntry.stream()
                    .filter(o -> "basic".equals(o.getString("acctstyle")))
                    .collect(Collectors.groupingBy(o -> o.getString("acctstyle")));
            // companyBasicMap holds only the entities of this batch, so basicMap counts this
            // company's non-closed basic accounts in the same save, this one included. Example:
            // two new basic accounts for company C saved together both get the error; a single one
            // passes here and is checked against stored accounts at the end.
            String status = bankAccount.getString("acctstatus");
            if(!"closed".equals(status) && "basic".equals(bankAccount.getString("acctstyle"))
                    && basicMap.get("basic") != null && basicMap.get("basic").size() > 1){
                //设置错误报错提示
                addErrorMessage(dataEntity, resource.getMultiBasicAccountInSave());
            }
            // 判断开户日期是否小于到期提醒日期
            if (openDate != null && closeDatef != null && closeDatef.compareTo(openDate) <= 0 ) {
                addErrorMessage(dataEntity,amBizResource.getCloseDatefVal());
            }
            // 数据校验
            // 银企接口
            if ("importdata".equals(operateKey)) {
                // Import only: the interface must be a key of the map from
                // BankServiceHelper.getBankLoginId for this account. Any exception is logged, and
                // its message becomes this entity's error, so the rest of the batch is still
                // checked.
                try{
                    String bankinterface = bankAccount.getString("bankinterface");
                    if (bankAccount.getBoolean("issetbankinterface") && StringUtils.isNotEmpty(bankinterface)) {
                        Map<String, String> bankVersionMap = BankServiceHelper.getBankLoginId(bankAccount);
                        if (!bankVersionMap.containsKey(bankinterface)){
                            addErrorMessage(dataEntity, ResManager.loadKDString("“银企接口”匹配不到下拉选项",
                                    "BankAccountSaveValidator_6", "tmc-am-business", new Object[0]));
                        }
                    }
                } catch (Exception e){
                    logger.info("初始化银行接口下拉列表异常。", e);
                    addErrorMessage(dataEntity, e.getMessage());
                }
            }

            // 变更流程开启时，不允许直接修改银行账户信息
            QFilter isNewDataQFilter = new QFilter("id", "=", bankAcctId);
            // An existing id means the save edits a stored account; a new account skips the
            // change-process check.
            boolean isExitsData = QueryServiceHelper.exists("bd_accountbanks", new QFilter[] {isNewDataQFilter});

            // For a new account this stays the in-memory entity, but it is read only inside the
            // isExitsData branch, where it holds the stored createorg and finorgtype from before
            // the edit.
            DynamicObject bankAccountDb = bankAccount;
            if (isExitsData) {
                // 老数据：是修改
                // 获取变更流程数据库没有修改前的公司对应的参数值
                bankAccountDb = BusinessDataServiceHelper.loadSingle(bankAcctId,"bd_accountbanks",
                        "createorg,finorgtype");
            }
            if (isExitsData) {
                // AM003 is read for the stored creating org, not for one the user may have just
                // changed.
                boolean isChangeApply = AmParameterHelper.getAppBoolParameter(
                        bankAccountDb.getDynamicObject("createorg").getLong("id"),
                        TmcParamEnum.AM003.getValue());
                QFilter changingApplyFilter = new QFilter("entryentity2.e_accountbank", "=", bankAcctId);
                changingApplyFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue()));
                boolean isExits = QueryServiceHelper.exists("am_changeapply", new QFilter[] {changingApplyFilter});
                // Defaults to "false" when the caller sets no such variable.
                String isFromChangeApply = getOption().getVariableValue("isfromchangeapply","false");
                String finOrgType = bankAccountDb.getString("finorgtype");
                // 变更流程修改账户时如果提交状态变更申请单允许保存否则报错不允许直接修改
                if (isChangeApply && !FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
                    // The edit passes only when a submitted change application lists this account
                    // in entryentity2 and the caller marked the save as coming from it.
                    // Clearing-house accounts are exempt.
                    if (!isExits || !"true".equals(isFromChangeApply)) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString(
                                        "当前账户所属资金组织开启【银行账户必须通过变更流程变更】参数，" +
                                                "银行账户信息都必须通过变更流程变更，不允许直接修改",
                                        "BankAccountSaveValidator_1", "tmc-am-business", new Object[0]));
                    }
                }
            }
            // 修改银行账户校验
            DynamicObject bankAcctFromDB = bankAcctFromDBMap.getOrDefault(bankAcctId, null);
            // Runs only for stored accounts that BankAcctHelper.isRefrenced reports.
            // isCurrencyChange is true only when a stored currency was removed.
            if (bankAcctFromDB != null
                    && BankAcctHelper.isRefrenced(bankAccount.getPkValue())
                    && isCurrencyChange(bankAccount, bankAcctFromDB)) {
                addErrorMessage(dataEntity, resource.getCurrencyChangeError());
                // 设置保存时，控件禁用的缓存值
                getOption().getVariables().put("currencyIsReduce", "true");
                bankAccount.set("currency", bankAcctFromDB.getDynamicObjectCollection("currency"));
                bankAccount.set("defaultcurrency", bankAcctFromDB.getDynamicObject("defaultcurrency"));
            }
            if (bankAcctFromDB != null
                    && BankAcctHelper.isRefrenced(bankAccount.getPkValue())
                    && isCompanyChange(bankAccount, bankAcctFromDB)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("保存失败。当前银行账户已被引用，" +
                                "不能更改申请公司。",
                        "BankAcctBizResource_9","tmc-am-common", new Object[0]));
                // 设置保存时，控件禁用的缓存值
                getOption().getVariables().put("companyIsReduce", "true");
                // Puts the stored company back on the entity after flagging companyIsReduce.
                bankAccount.set("company", bankAcctFromDB.getDynamicObject("company"));
            }

            currentDate = new Date();
            // 开户日期
            if (null != openDate && currentDate.before(openDate)) {
                addErrorMessage(dataEntity, resource.getOpendateError());
            }
            // 币别
            DynamicObjectCollection currencys = bankAccount.getDynamicObjectCollection("currency");
            DynamicObject defCurrency = bankAccount.getDynamicObject("defaultcurrency");
            if (null == currencys) {
                addErrorMessage(dataEntity, resource.getCurrencyError());
            }
            // 默认币别
            if (null == defCurrency) {
                addErrorMessage(dataEntity, resource.getDefCurrError());
            }
            Set<Long> currencyIDs = new HashSet<>();
            if (null != currencys) {
                for (DynamicObject currencyEntry : currencys) {
                    // Collects the ids of the multi-select entries' fbasedataid. The cast expects
                    // Long keys, so they match the default currency's getLong id. Example:
                    // currencies {1, 2} with default 3 give the range error; default 2 passes.
                    currencyIDs.add((Long) ((DataEntityBase) currencyEntry.get("fbasedataid")).getPkValue());
                }
            }
            // 默认币别是否在账户币别范围内
            if (defCurrency != null && !currencyIDs.contains(defCurrency.getLong("id"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("“默认币别”不在币别范围内",
                        "BankAccountSaveValidator_4", "tmc-am-business", new Object[0]));
            }
            String finOrgType = bankAccount.getString("finorgtype");
            DynamicObject bank = bankAccount.getDynamicObject("bank");
            // Reloads the bank by its id and entity name to read its finorgtype type and its org.
            DynamicObject bankObj = BusinessDataServiceHelper.loadSingle(bank.getPkValue(), bank.getDynamicObjectType().getName());
            DynamicObject finorgtypeObj = bankObj.getDynamicObject("finorgtype");
            String bankFinOrgType = finorgtypeObj.getString("type");
            DynamicObject bankOrgObj = bankObj.getDynamicObject("org");
            // 所属金融机构是否相同
            if(!StringUtils.equals(finOrgType, bankFinOrgType) ||
                    (StringUtils.equals(finOrgType, bankFinOrgType) && "3".equals(finOrgType) && bankOrgObj != null)){
                addErrorMessage(dataEntity, ResManager.loadKDString("“开户行”所属金融机构类别与账户金融机构类别不匹配",
                        "BankAccountSaveValidator_5", "tmc-am-business", new Object[0]));
            }
            // 存在未完成并且相同银行账户的开户申请单
            this.checkOpenApply(dataEntity, resource);
            // 组织下缺省收付款账户是否多个、是否已存在基本户
            DynamicObject capitalOrg = bankAccount.getDynamicObject("company");
            if (null != capitalOrg) {
                // Only this company's stored, non-closed accounts outside the batch; with none,
                // the default and stored-basic checks below are skipped.
                List<DynamicObject> bankAcctFromDBs = orgAcctMap.getOrDefault(capitalOrg.getPkValue(), null);
                if (!CollectionUtils.isEmpty(bankAcctFromDBs)) {
                    //判断是否存在同一申请核算组织下，多个缺省付款银行账户
                    boolean isdefaultpayment = bankAccount.getBoolean("isdefaultpay");
                    List<DynamicObject> defltPayAccts = bankAcctFromDBs.stream()
                            .filter(v -> v.getBoolean("isdefaultpay"))
                            .collect(Collectors.toList());
                    // A default-pay account clashes with any stored default-pay account of the
                    // company, and the message names the first one found. Example: stored account
                    // A is default pay and this one is too, so the error cites A.
                    if (isdefaultpayment && !CollectionUtils.isEmpty(defltPayAccts)) {
                        addErrorMessage(dataEntity,
                                String.format(resource.getMultioutacctError(), defltPayAccts.get(0).getString("bankaccountnumber")));
                    }
                    //判断是否存在同一申请核算组织下，多个缺省收款银行账户
                    boolean isdefaultrec = bankAccount.getBoolean("isdefaultrec");
                    // Same rule as default pay, applied to the receive flag.
                    List<DynamicObject> defltRecAccts = bankAcctFromDBs.stream().filter(v -> v.getBoolean("isdefaultrec"))
                            .collect(Collectors.toList());
                    if(isdefaultrec && !CollectionUtils.isEmpty(defltRecAccts)){
                        addErrorMessage(dataEntity,
                                String.format(resource.getMultiinacctError(), defltRecAccts.get(0).getString("bankaccountnumber")));
                    }

                    String acctStyle = bankAccount.getString("acctstyle");
                    // Checks the company against this account's id through
                    // BankAcctHelper.isExistBasicAccount. Only a non-closed basic account is
                    // rejected.
                    boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(
                            capitalOrg.getLong("id"),
                            bankAccount.getLong("id"));
                    //校验是否存在多个基本户
                    if (!"closed".equals(bankAccount.getString("acctstatus")) &&
                            "basic".equals(acctStyle) && isExistBasicAccount) {
                        addErrorMessage(dataEntity, resource.getExistBasicAccount());
                    }
                }
            }

        }
    }

    /**
     * Looks for open-account applications in status R that clash with this account: one with the
     * same account number, or one of the same company with the same default pay or receive flag.
     * Each query reports only the first bill number it finds.
     */
    private void checkOpenApply(ExtendedDataEntity dataEntity, BankAcctBizResource resource) {
        DynamicObject bankAccount = dataEntity.getDataEntity();
        QFilter qFilter = new QFilter("bankaccountnumber", "=", bankAccount.get("bankaccountnumber"));
        QFilter openAcctStatusFilter = new QFilter("billstatus", "=", OpenAcctBillStatusEnum.R.getValue());
        long sourceBillId = bankAccount.getLong("sourcebillid");
        // An account made from an application carries that bill's id, so the bill is excluded and
        // the account does not clash with its own source.
        if (sourceBillId > 0) {
            // 由开户申请生成时，跳过来源开户申请单自身
            logger.info("来自开户申请。sourceBillId = {}", sourceBillId);
            QFilter pkFilter = new QFilter("id", "!=", sourceBillId);
            // and() changes openAcctStatusFilter itself, so this exclusion also holds for the
            // default pay and receive queries below.
            openAcctStatusFilter.and(pkFilter);
        } else {
            logger.info("非开户申请下推。");
        }

        DynamicObject[] openAppliesByNumber = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[] {qFilter, openAcctStatusFilter});
        if (openAppliesByNumber.length > 0) {
            String billNo = openAppliesByNumber[0].getString("billno");
            addErrorMessage(dataEntity, resource.getExistRepeatNumber(billNo));
        }
        QFilter orgFilter = new QFilter("company", "=", bankAccount.getDynamicObject("company").getPkValue());
        // The application query compares the flag with "1".
        if (bankAccount.getBoolean("isdefaultpay")) {
            QFilter payFilter = new QFilter("isdefaultpay", "=", "1");
            DynamicObject[] openAppliesByPay = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[] {orgFilter, openAcctStatusFilter, payFilter});
            if (openAppliesByPay.length > 0) {
                String billNo = openAppliesByPay[0].getString("billno");
                addErrorMessage(dataEntity, resource.getExistDefaultPay(billNo));
            }
        }
        if (bankAccount.getBoolean("isdefaultrec")) {
            QFilter recFilter = new QFilter("isdefaultrec", "=", "1");
            DynamicObject[] openApplies = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[] {orgFilter, openAcctStatusFilter, recFilter});
            if (openApplies.length > 0) {
                String billNo = openApplies[0].getString("billno");
                addErrorMessage(dataEntity, resource.getExistDefaultRec(billNo));
            }
        }


    }

    /**
     * True only when some stored currency is missing from the new list; additions alone return
     * false. Example: stored {USD, EUR} and new {USD, JPY} give true; new {USD, EUR, JPY} gives
     * false.
     */
    private Boolean isCurrencyChange(DynamicObject bankAcct, DynamicObject bankAcctFromDB) {
        DynamicObjectCollection currency = bankAcct.getDynamicObjectCollection("currency");
        DynamicObjectCollection currencysFromDB = bankAcctFromDB.getDynamicObjectCollection("currency");
        List<Object> currencyList = currency
                .stream()
                .map(v -> v.getDynamicObject("fbasedataid").getPkValue())
                .collect(Collectors.toList());
        for (DynamicObject currencyFromDB : currencysFromDB) {
            if (!currencyList.contains(currencyFromDB.getDynamicObject("fbasedataid").getPkValue())) {
                return true;
            }
        }
        return false;
    }

    private Boolean isCompanyChange(DynamicObject bankAcct, DynamicObject bankAcctFromDB) {
        DynamicObject company = bankAcct.getDynamicObject("company");
        DynamicObject companyFromDB = bankAcctFromDB.getDynamicObject("company");
        Long companyID = company.getLong("id");
        Long companyFromDBID = companyFromDB.getLong("id");
        // compareTo compares the unboxed id values, not the Long references.
        if (companyID.compareTo(companyFromDBID) != 0) {
            return true;
        }
        return false;
    }
}
