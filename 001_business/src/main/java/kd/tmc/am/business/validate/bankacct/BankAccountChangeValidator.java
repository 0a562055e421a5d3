/*
 * Validates bank accounts before a change request is raised. Batch rules run first on the whole
 * array: all accounts must belong to one company, and more than one account needs that company's
 * AM003 change-apply parameter. Internal accounts (classification I) can only be changed one at a
 * time, and classifications may not be mixed. Each account is then checked against pending change
 * bills, the user's authorized organizations, its status and the single-basic-account rule. Every
 * check throws, so the first failing rule stops the whole validation.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class BankAccountChangeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("createorg");
        selector.add("company");
        selector.add("acctstatus");
        selector.add("finorgtype");
        selector.add("acctstyle");
        selector.add("bankaccountnumber");
        selector.add("acctclassify");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // 同一企业的数据
        Map<Long, List<ExtendedDataEntity>> companyMaps = Arrays.stream(dataEntities).collect(Collectors.groupingBy(o -> o.getDataEntity().getDynamicObject("company").getLong("id")));
        // Grouping is by company id, giving one entry per company. Two accounts from different
        // companies give size 2 and are rejected, so the loop below sees at most one entry.
        if (companyMaps.size() > 1) {
            throw new AmException(new BankAcctErrorCode().NOT_SUPPORT_BATCH());
        }
        for (Map.Entry<Long, List<ExtendedDataEntity>> companyMap : companyMaps.entrySet()) {
            //账户变更申请参数
            boolean isChangeApplyParam = AmParameterHelper.getAppBoolParameter(companyMap.getKey(), TmcParamEnum.AM003.getValue());
            // With the parameter off, a batch of two accounts of the same company is rejected. The
            // message uses the number and company name of the first account in the group.
            if (!isChangeApplyParam && companyMap.getValue().size() > 1) {
                throw new AmException(new BankAcctErrorCode().BATCH_COMPANY_NO_PARAM(companyMap.getValue().get(0).getDataEntity().getString("bankaccountnumber"),
                        companyMap.getValue().get(0).getDataEntity().getDynamicObject("company").getString("name")));
            }
        }
        // 内部账户不支持批量变更
        Map<Object, List<DynamicObject>> acctClassifyMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.groupingBy(o -> o.getString("acctclassify")));
        if (acctClassifyMap.size() > 1 || (acctClassifyMap.get("I") != null && acctClassifyMap.get("I").size() > 1)) {
            throw new KDBizException(ResManager.loadKDString("内部账户不支持批量变更", "BankAccountChangeValidator_3", "tmc-am-business",
                    new Object[]{}));
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // 账户变更申请参数
            boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), TmcParamEnum.AM003.getValue());
            // A change bill counts as in transit when one of its entryentity2 rows references this
            // account and its status is neither the audit value nor E.
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()),
                    new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()),
                    new QFilter("billstatus", "!=", "E"),
            };
            // 在途变更单
            boolean isExists = QueryServiceHelper.exists("am_changeapply", qFilters);
            // The existence query runs for every account, but its result only blocks when the
            // company has the change-apply parameter switched on.
            if (isChangeApply && isExists) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：该账户已存在在途变更单据", "BankAccountChangeValidator_0", "tmc-am-business",
                        new Object[]{}), bankAcct.getString("bankaccountnumber")));
            }
            long orgId = RequestContext.get().getOrgId();

            // 银行账户使用权
            List<Long> orgIds4FormOrgUse = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()),
                    TmcAppEnum.AM.getId(), bankAcct.getDataEntityType().getName(), "47156aff000000ac");
            if (!orgIds4FormOrgUse.contains(bankAcct.getDynamicObject("createorg").getLong("id"))) {
                // 使用权组织无权限对分配的账户做变更操作
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：使用权组织无权限对分配的账户做变更操作", "BankAccountChangeValidator_1", "tmc-am-business",
                        new Object[]{}), bankAcct.getString("bankaccountnumber")));
            }
            String acctStatus = bankAcct.getString("acctstatus");
            // Frozen, closing and closed accounts are rejected; any other status value, including
            // null, passes.
            if ("freeze".equals(acctStatus) || "closed".equals(acctStatus) || "closing".equals(acctStatus)) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：冻结、销户中、已销户状态的银行账户无法发起变更申请", "BankAccountChangeValidator_2", "tmc-am-business",
                        new Object[]{}), bankAcct.getString("bankaccountnumber")));
            }
            String acctStyle = bankAcct.getString("acctstyle");
            boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(bankAcct.getDynamicObject("company").getLong("id"),
                    bankAcct.getLong("id"));
            // A basic-type account fails when BankAcctHelper reports an existing basic account for
            // the same company, given this account's own id.
            if ("basic".equals(acctStyle) && isExistBasicAccount) {
                throw new KDBizException(new BankAcctBizResource().getExistBasicAccount());
            }
        }
    }
}
