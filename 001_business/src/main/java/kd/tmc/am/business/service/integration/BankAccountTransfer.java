/*
 * Fills an am_accountbank record from a map of integration parameters, mostly copying values key
 * by key. The account number is required, date strings go through strToDate, and finorgtype is
 * derived from the referenced financial institution. The currency field is built by getCurrency,
 * which reads the param and targetObj fields of the base type rather than the arguments of
 * transfer.
 */
package kd.tmc.am.business.service.integration;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.am.business.service.integration.lib.AbstractTransfer;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAccountTransfer extends AbstractTransfer{
    @Override
    public String getTargetObjName() {
        return "am_accountbank";
    }

    @Override
    public void transfer(DynamicObject targetObj, Map<String, Object> param) {
        Object number = param.get("number");
        // An empty number stops the transfer with a business error before any field is written.
        if (EmptyUtil.isEmpty(number)) {
            throw new KDBizException(ResManager.loadKDString("银行账号不能为空",
                    "BankAccountTransfer_0", "tmc-am-business", new Object[0]));
        } else {
            targetObj.set("number", number);
        }

        targetObj.set("name", param.get("name"));
        targetObj.set("status", param.get("status"));
        targetObj.set("enable", param.get("enable"));
        // The cast requires each date value to be a String or null; any other type fails here.
        targetObj.set("createtime", strToDate((String) param.get("createtime")));
        targetObj.set("modifytime", strToDate((String) param.get("modifytime")));
        // masterid is set to the record's own primary key as it stands when transfer runs.
        targetObj.set("masterid", targetObj.getPkValue());
        targetObj.set("createorg", param.get("createorg"));
        targetObj.set("org", param.get("org"));
        targetObj.set("ctrlstrategy", param.get("ctrlstrategy"));
        // The bank parameter holds a bd_finorginfo id; when present, finorgtype is copied from the
        // type field of that institution's finorgtype, and when absent finorgtype is left as it
        // was.
        Object finOrgId = param.get("bank");
        targetObj.set("bank", finOrgId);
        if (finOrgId != null) {
            DynamicObject finOrg = TmcDataServiceHelper.loadSingle(finOrgId, "bd_finorginfo");
            targetObj.set("finorgtype", finOrg.getDynamicObject("finorgtype").get("type"));
        }

        targetObj.set("acctproperty", param.get("acctproperty"));
        targetObj.set("opendate", strToDate((String) param.get("opendate")));
        targetObj.set("shortnumber", param.get("shortnumber"));
        targetObj.set("acctstatus", param.get("acctstatus"));
        targetObj.set("isdefaultpay", param.get("isdefaultpay"));
        targetObj.set("issetbankinterface", param.get("issetbankinterface"));
        targetObj.set("closedate", strToDate((String) param.get("closedate")));
        targetObj.set("defaultcurrency", param.get("defaultcurrency"));
        // currency is a multi-valued field filled from the single currency id in the parameters; a
        // missing id throws.
        targetObj.set("currency", getCurrency());
        targetObj.set("acctstyle", param.get("acctstyle"));
        targetObj.set("accttype", param.get("accttype"));
        targetObj.set("bebankfunc", param.get("bebankfunc"));
        targetObj.set("managecurrency", param.get("managecurrency"));
        targetObj.set("acctname",  param.get("acctname"));
        targetObj.set("comment", param.get("comment"));
        targetObj.set("closereason", param.get("closereason"));
        targetObj.set("acctmanageamt", param.get("acctmanageamt"));
        targetObj.set("company", param.get("company"));
        targetObj.set("openorg", param.get("openorg"));
        targetObj.set("ismulcurrency", param.get("ismulcurrency"));
        targetObj.set("bankaccountnumber", param.get("bankaccountnumber"));
        targetObj.set("currencyname", param.get("currencyname"));
        targetObj.set("strategy", param.get("strategy"));

    }

    /**
     * Loads the bd_currency record for the currency id and wraps it in a collection for the
     * currency field of targetObj, so one id always yields a one-element collection.
     */
    private DynamicObjectCollection getCurrency() {
        Object currencyId = param.get("currency");

        if (currencyId == null) {
            throw new KDBizException(ResManager.loadKDString("币别不能为空",
                    "BankAccountTransfer_1", "tmc-am-business", new Object[0]));
        } else {
            DynamicObject currency = TmcDataServiceHelper.loadSingle(currencyId,
                    "bd_currency");
            return TmcDataServiceHelper.generateMultiPropValue(targetObj,
                    "currency", new DynamicObject[]{currency});
        }
    }
}
