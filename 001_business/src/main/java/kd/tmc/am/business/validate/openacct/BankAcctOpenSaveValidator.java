/*
 * Checks bank account opening bills and collects every problem for a bill through addErrorMessage
 * instead of stopping at the first. getSelector adds to the field list the fields that validate
 * reads. validate runs date and company-parameter checks on every bill, and runs uniqueness and
 * required-field checks only when billstatus equals the HANDLE value. It then runs a
 * bank-interface check that calls verifyFinOrg, and last a check that allows one basic account per
 * company. Several checks query bd_accountbanks and other am_accopenbill bills, so the results
 * depend on the data stored when validation runs.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.enums.OpenAcctBillStatusEnum;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description: 银行账户开户申请单保存校验器
 */
public class BankAcctOpenSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Extends the parent's field list with every bill field this validator reads.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bank");
        selector.add("issetbankinterface");
        selector.add("bankaccountnumber");
        selector.add("acctname");
        selector.add("opendate");
        selector.add("manager");
        selector.add("managecurrency");
        selector.add("company");
        selector.add("isdefaultpay");
        selector.add("isdefaultrec");
        selector.add("acctstyle");
        selector.add("closedatef");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        // Taken once before the loop, so every bill's open date is compared with the same instant.
        Date currentDate = new Date();
        // No check returns or breaks out of the loop, so each bill collects every error that
        // applies to it.
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject modelData = data.getDataEntity();

            DynamicObject company = modelData.getDynamicObject("company");
            Date openDate = modelData.getDate("opendate");
            Date closeDatef = modelData.getDate("closedatef");
            // The close date must be strictly later than the open date; equal dates give compareTo
            // 0 and fail. The check is skipped when either date is missing, and a missing open
            // date is reported later only for HANDLE-status bills.
            if(openDate != null && closeDatef != null && closeDatef.compareTo(openDate) <= 0) {
                this.addErrorMessage(data, amBizResource.getCloseDatefVal());
            }

            // Reads the AM001 application parameter for the bill's company. When it is the string
            // "0", only bills whose finorgtype equals the FinOrgTypeEnum.CLEARINGHOUSE value pass;
            // any other parameter value skips the check.
            String isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"),TmcParamEnum.AM001.getValue());
            if(("0").equals(isOpenByProcess)){
                if(!Objects.equals(modelData.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())){
                    this.addErrorMessage(data, new AmBizResource().getErrorDirecTopen());
                }
            }

            // Every check in this block runs only when billstatus equals BillStatusEnum.HANDLE's
            // value. Bills in other statuses skip the account-number, name, date, manager,
            // currency and default-account checks.
            if (modelData.get("billstatus").equals(BillStatusEnum.HANDLE.getValue())) {
                //校验银行账号是否已经存在
                Object bankaccount = modelData.get("bankaccountnumber");
                // An empty account number is reported, and both duplicate lookups are skipped
                // because both filter on that number.
                if (EmptyUtil.isEmpty(bankaccount)) {
                    this.addErrorMessage(data, amBizResource.getOpenacctAcctnumless());
                } else {
                    //账号已经存在在银行账户数据库
                    QFilter qFilter = new QFilter("bankaccountnumber", "=", bankaccount);
                    // Any bd_accountbanks record with the same number counts as a duplicate; only
                    // its id is loaded because only its presence matters.
                    DynamicObject bankAcct = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id", qFilter.toArray());
                    if (null != bankAcct) {
                        this.addErrorMessage(data, amBizResource.getOpenacctRepeatacct());
                    }
                    //银行账户申请中存在重复账号
                    String openAcctStatus = OpenAcctBillStatusEnum.A.getValue();
                    String openAcctStatus_BGOA = OpenAcctBillStatusEnum.B.getValue();
                    String openAcctStatus_BGOA_terminate = OpenAcctBillStatusEnum.H.getValue();
                    String openAcctStatus_Refused = OpenAcctBillStatusEnum.R.getValue();
                    // Other opening bills count as duplicates only in statuses A, B, H or R of
                    // OpenAcctBillStatusEnum; bills in any other status are ignored.
                    QFilter openAcctStatusFilter = new QFilter("billstatus", "in",
                            new String[]{openAcctStatus, openAcctStatus_BGOA, openAcctStatus_BGOA_terminate, openAcctStatus_Refused});
                    // Excludes this bill's own primary key so that saving an existing bill again
                    // does not match itself.
                    QFilter exceptFilter = new QFilter("id", "!=", modelData.getPkValue());
                    DynamicObject[] openApplys = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{openAcctStatusFilter, qFilter, exceptFilter});
                    // Only the first matching bill number appears in the message, even when
                    // several bills share the account number.
                    if (openApplys.length > 0) {
                        String billNo = openApplys[0].getString("billno");
                        this.addErrorMessage(data, amBizResource.getExistRepeatNumber(billNo));
                    }
                }
                //开户申请保存时 校验 账户名称
                Object name = modelData.get("acctname");
                // The name must be a localized value with non-empty zh_CN text. A plain string, a
                // null, or a name filled in only for other languages all fail with the same
                // message.
                if (EmptyUtil.isNoEmpty(name) && name instanceof OrmLocaleValue) {
                    OrmLocaleValue localeName = (OrmLocaleValue) name;
                    if (EmptyUtil.isEmpty(localeName.getLocaleValue_zh_CN())) {
                        this.addErrorMessage(data, amBizResource.getOpenacctNameless());
                    }
                } else {
                    this.addErrorMessage(data, amBizResource.getOpenacctNameless());
                }
                //开户日期
                if (null == openDate) {
                    this.addErrorMessage(data, amBizResource.getOpenacctOpendateless());
                }
                // An open date later than currentDate is rejected.
                if (openDate != null && currentDate.before(openDate)) {
                    this.addErrorMessage(data, amBizResource.getOpendateError());
                }
                //管账员 校验
                Object manager = modelData.get("manager");
                // Manager and managing currency are required, but only null is tested, so any
                // non-null value passes.
                if (null == manager) {
                    this.addErrorMessage(data, amBizResource.getOpenacctManagerless());
                }
                //管账币别 校验
                Object manageCurrency = modelData.get("managecurrency");
                if (null == manageCurrency) {
                    this.addErrorMessage(data, amBizResource.getOpenacctManagecurrless());
                }
                //同一个公司下，只能有一个默认付款账户、默认收款账户
                QFilter statusFilter = new QFilter("acctstatus", "!=", "closed");
                DynamicObject capitalOrg = modelData.getDynamicObject("company");
                // Without a company, both default-account checks are skipped.
                if (null != capitalOrg) {
                    QFilter orgFilter = new QFilter("company", "=", modelData.getDynamicObject("company").getPkValue());
                    // A default-pay bill conflicts with a non-closed account of the same company
                    // flagged isdefaultpay. Separately, it conflicts with another same-company
                    // bill in status A, B, H or R that is also flagged. Each source adds its own
                    // error.
                    boolean isdefaultpayment = modelData.getBoolean("isdefaultpay");
                    if (isdefaultpayment) {
                        QFilter payFilter = new QFilter("isdefaultpay", "=", "1");
                        DynamicObject payAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber", new QFilter[]{orgFilter, statusFilter, payFilter});
                        if (payAcct != null) {
                            // The message is built as head text, then the conflicting account
                            // number, then foot text.
                            this.addErrorMessage(data, amBizResource.getMultioutacctHeadError() + payAcct.get("bankaccountnumber") + amBizResource.getMultioutacctFootError());
                        }

                        //银行账户申请中是否已经存在默认付款账户
                        String openAcctStatus = OpenAcctBillStatusEnum.A.getValue();
                        String openAcctStatus_BGOA = OpenAcctBillStatusEnum.B.getValue();
                        String openAcctStatus_BGOA_terminate = OpenAcctBillStatusEnum.H.getValue();
                        String openAcctStatus_Refused = OpenAcctBillStatusEnum.R.getValue();
                        QFilter openAcctStatusFilter = new QFilter("billstatus", "in",
                                new String[]{openAcctStatus, openAcctStatus_BGOA, openAcctStatus_BGOA_terminate, openAcctStatus_Refused});
                        QFilter exceptFilter = new QFilter("id", "!=", modelData.getPkValue());

                        // Uses the same status set and self-exclusion as the duplicate-number
                        // lookup, plus the company and default-pay filters.
                        DynamicObject[] openApplys = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, openAcctStatusFilter, payFilter, exceptFilter});
                        if (openApplys.length > 0) {
                            String billNo = openApplys[0].getString("billno");
                            this.addErrorMessage(data, amBizResource.getExistDefaultPay(billNo));
                        }

                    }
                    boolean isdefaultrec = modelData.getBoolean("isdefaultrec");
                    // Mirrors the default-pay checks for the isdefaultrec flag, each with its own
                    // messages.
                    if (isdefaultrec) {
                        QFilter recFilter = new QFilter("isdefaultrec", "=", "1");
                        DynamicObject recAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber", new QFilter[]{orgFilter, statusFilter, recFilter});
                        if (recAcct != null) {
                            this.addErrorMessage(data, amBizResource.getMultiinacctHeadError() + recAcct.get("bankaccountnumber") + amBizResource.getMultiinacctFootError());
                        }

                        //银行账户申请中是否已经存在默认收款账户
                        String openAcctStatus = OpenAcctBillStatusEnum.A.getValue();
                        String openAcctStatus_BGOA = OpenAcctBillStatusEnum.B.getValue();
                        String openAcctStatus_BGOA_terminate = OpenAcctBillStatusEnum.H.getValue();
                        String openAcctStatus_Refused = OpenAcctBillStatusEnum.R.getValue();
                        QFilter openAcctStatusFilter = new QFilter("billstatus", "in",
                                new String[]{openAcctStatus, openAcctStatus_BGOA, openAcctStatus_BGOA_terminate, openAcctStatus_Refused});
                        QFilter exceptFilter = new QFilter("id", "!=", modelData.getPkValue());

                        DynamicObject[] openApplies = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, openAcctStatusFilter, recFilter, exceptFilter});
                        if (openApplies.length > 0) {
                            String billNo = openApplies[0].getString("billno");
                            this.addErrorMessage(data, amBizResource.getExistDefaultRec(billNo));
                        }

                    }
                }
            }

            //接银行
            if(modelData.getBoolean("issetbankinterface")) {
                // Runs whatever the billstatus. The bank's bd_finorginfo record is loaded by the
                // selected bank's key to read its location fields and bebank.
                DynamicObject bankPkObj = modelData.getDynamicObject("bank");
                DynamicObject bank = TmcDataServiceHelper.loadSingle(bankPkObj.getPkValue(), "bd_finorginfo", "bebank,country,city,bebank,province,name");
                Pair<Boolean, String> verifyFinOrg = verifyFinOrg(bank);
                // A failed location check adds the message carried on the right of the pair. The
                // bebank check still runs afterwards, so both errors can appear for one bill.
                if (!verifyFinOrg.getLeft()) {
                    this.addErrorMessage(data, verifyFinOrg.getRight());
                }


                //接银行时是否分配托管银行
                DynamicObject beBank = bank.getDynamicObject("bebank");
                // An empty bebank on the bank record is reported as a separate error.
                if(EmptyUtil.isEmpty(beBank)){
                    this.addErrorMessage(data,amBizResource.getErrorBebankLose());
                }
            }

            //开户申请如果是基本户，公司下只能存在一个
            String acctStyle = modelData.getString("acctstyle");
            // The helper is queried for every bill with the company id and this bill's id, but
            // only a bill whose acctstyle is "basic" can fail. A bill of any other style passes
            // even when the helper returns true.
            boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(
                    company.getLong("id"),
                    modelData.getLong("id"));
            if ("basic".equals(acctStyle) && isExistBasicAccount){
                addErrorMessage(data,new BankAcctBizResource().getExistBasicAccount());
            }

        }
    }



    /**
     * Returns (true, "") unless the organization has no country or CountryHelper.isChina is true
     * for it; in those cases both province and city must be set. When one is missing, it returns
     * false with the resource template formatted with the organization's name. A foreign bank with
     * no province passes.
     */
    private Pair<Boolean, String> verifyFinOrg(DynamicObject finOrg) {
        Pair<Boolean, String> pair = Pair.of(Boolean.TRUE, "");
        DynamicObject country = finOrg.getDynamicObject("country");
        if (country == null || country != null && CountryHelper.isChina(country)) {
            DynamicObject province = finOrg.getDynamicObject("province");
            DynamicObject city = finOrg.getDynamicObject("city");
            if (null == province || null == city) {
                String msg = String.format(new AmBizResource().getFinOrgError(), finOrg.getString("name"));
                pair = Pair.of(Boolean.FALSE, msg);
            }
        }
        return pair;
    }

}
