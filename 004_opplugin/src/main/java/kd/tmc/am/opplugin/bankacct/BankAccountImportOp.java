/*
 * Checks each row of a bank account batch import before it is saved, and drops rows that fail.
 * beforeSave walks the rows with an iterator. For overwrite imports it first looks up existing
 * records by account number and lets fillDefaultDataAndCheck test whether the owning organisation
 * allows direct edits. It then checks each dropdown field against a fixed set of codes. Every
 * failed check goes through addErrMessage, which throws, so a row stops at its first error; the
 * catch logs that message against the row and removes the row.
 */
package kd.tmc.am.opplugin.bankacct;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/** 
 * 银行账户导入
*/
public class BankAccountImportOp extends BatchImportPlugin {
	
	protected static final String NEW = "new";
	
	/**
	 * These are the importtype option values that switch on the overwrite checks in beforeSave and
	 * fillDefaultDataAndCheck.
	 */
	protected static final String OVERRIDE = "override";
	
	protected static final String OVERRIDE_NEW = "overridenew";
	
	private static final Log logger = LogFactory.getLog(BankAccountImportOp.class);	
	
	
	@Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
		super.beforeSave(billdatas, logger);
		
		// An explicit iterator lets failing rows be removed inside the loop without a
		// ConcurrentModificationException.
		Iterator<ImportBillData> it = billdatas.iterator();
        while(it.hasNext()){
        	String errMsg = null;
        	ImportBillData rowdata = it.next();
        	JSONObject data = rowdata.getData();
            try {
            	Map<String, Object> option = ctx.getOption();
            	// String.valueOf turns a missing option into the text "null", which matches
            	// neither overwrite value, so such imports skip the overwrite branch.
            	Object importObj = option.get("importtype");
        		if(OVERRIDE.equals(String.valueOf(importObj)) ||
        				OVERRIDE_NEW.equals(String.valueOf(importObj))) {
        			// When overwriting, the row sets the am_accountbank record with the same account
        			// number back to saved status; it is stored only with the row's own save.
        			String numberObj = (String) data.get("bankaccountnumber");
	        		DynamicObject[] accountBanks = BusinessDataServiceHelper.load("am_accountbank", "id,status"
							, new QFilter[] {new QFilter("bankaccountnumber","=",numberObj)});
	        		
	        		// If any am_accountbank record has this number, the row's status is set to the
	        		// saved value; if none does, status keeps its imported value.
	        		if(accountBanks.length > 0) {
	        			data.put("status", BillStatusEnum.SAVE.getValue());
	        		}
	        		
        		}
        		// 覆盖导入时校验账户所属资金组织是否允许直接修改
        		fillDefaultDataAndCheck(data, option);
            	
            	//金融机构类别			
				String finorgtypeObj = (String) data.get("finorgtype");
				// Because addErrMessage throws, the checks below run in order and stop at the
				// first failure: a row with an empty finorgtype and a bad acctstyle reports only
				// the finorgtype message.
				if (StringUtils.isEmpty(finorgtypeObj)) {
					this.addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：金融机构类别", "BankAccountImportOp_0", "tmc-am-opplugin", new Object[0]));						
				} else if(!"0".equals(finorgtypeObj) && !"1".equals(finorgtypeObj) 
	           				&& !"3".equals(finorgtypeObj) && !"4".equals(finorgtypeObj) && !"2".equals(finorgtypeObj)) {
					this.addErrMessage(ResManager.loadKDString("“金融机构类别”匹配不到下拉选项", "BankAccountImportOp_1", "tmc-am-opplugin", new Object[0]));
				}
				
				//账户类型
				String acctstyleObj = (String) data.get("acctstyle");
				if (StringUtils.isEmpty(acctstyleObj)) {
					this.addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户类型", "BankAccountImportOp_2", "tmc-am-opplugin", new Object[0]));						
				} else if(!"basic".equals(acctstyleObj) && !"normal".equals(acctstyleObj) 
	           				&& !"temp".equals(acctstyleObj) && !"spcl".equals(acctstyleObj)
	           				&& !"fgn_curr".equals(acctstyleObj) && !"fng_fin".equals(acctstyleObj)) {
					this.addErrMessage(ResManager.loadKDString("“账户类型”匹配不到下拉选项", "BankAccountImportOp_3", "tmc-am-opplugin", new Object[0]));
				}
				
				//账户性质
				String accttypeObj = (String) data.get("accttype");
				if (StringUtils.isEmpty(accttypeObj)) {
					this.addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户性质", "BankAccountImportOp_4", "tmc-am-opplugin", new Object[0]));						
				} else if(!"in_out".equals(accttypeObj) && !"in".equals(accttypeObj) 
	           				&& !"out".equals(accttypeObj)) {
					this.addErrMessage(ResManager.loadKDString("“账户性质”匹配不到下拉选项", "BankAccountImportOp_5", "tmc-am-opplugin", new Object[0]));
				}
				
				//账户状态
				String acctstatusObj = (String) data.get("acctstatus");
				if (StringUtils.isEmpty(acctstatusObj)) {
					this.addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户状态", "BankAccountImportOp_6", "tmc-am-opplugin", new Object[0]));						
				} else if(!BankAcctStatusEnum.NORMAL.getValue().equals(acctstatusObj) 
						&& !BankAcctStatusEnum.CLOSING.getValue().equals(acctstatusObj)
						&& !BankAcctStatusEnum.CHANGING.getValue().equals(acctstatusObj)
						&& !BankAcctStatusEnum.CLOSED.getValue().equals(acctstatusObj)
						&& !BankAcctStatusEnum.FREEZE.getValue().equals(acctstatusObj)) {
					this.addErrMessage(ResManager.loadKDString("“账户状态”匹配不到下拉选项", "BankAccountImportOp_7", "tmc-am-opplugin", new Object[0]));
				} else {
					// Close date and close reason may only be imported with the CLOSED status, so
					// a NORMAL row carrying a closedate fails, while a CLOSED row without one
					// passes.
					if(!BankAcctStatusEnum.CLOSED.getValue().equals(acctstatusObj) ) {
						if(null != data.getDate("closedate") ) {
							this.addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许引入“销户日期”", "BankAccountImportOp_9", "tmc-am-opplugin", new Object[0]));
						}
						
						if(StringUtils.isNotEmpty(data.getString("closereason"))) {
							this.addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许引入“销户原因”", "BankAccountImportOp_10", "tmc-am-opplugin", new Object[0]));
						}
					} 
				}
				//银企功能
				String bebankfunc = (String) data.get("bebankfunc");
				if(!StringUtils.isEmpty(bebankfunc)){
					// Tokens are compared exactly as split, without trimming, so "query,pay"
					// passes but "query, pay" fails on " pay", and an empty token from ",," fails
					// too.
					String[] array = bebankfunc.split(",");
					for(String obj : array){
						if(!"query".equals(obj) && !"pay".equals(obj) 
			           				&& !"receipt".equals(obj) && !"ecd".equals(obj)) {
							this.addErrMessage(ResManager.loadKDString("“银企功能”匹配不到下拉选项", "BankAccountImportOp_8", "tmc-am-opplugin", new Object[0]));
						}
					}
				}
				//网上银行功能
				String bankfunc = (String) data.get("bankfunc");
				if(!StringUtils.isEmpty(bankfunc)){
					// Same token rule as bebankfunc, but here trans and invest are allowed instead
					// of pay and receipt.
					String[] array = bankfunc.split(",");
					for(String obj : array){
						if(!"query".equals(obj) && !"trans".equals(obj) 
			           				&& !"invest".equals(obj) && !"ecd".equals(obj)) {
							this.addErrMessage(ResManager.loadKDString("“网上银行功能”匹配不到下拉选项", "BankAccountImportOp_9", "tmc-am-opplugin", new Object[0]));
						}
					}
				}
								
				// This line runs only when no check threw, so createorg is set only on rows that
				// will be kept.
				data.put("createorg", data.get("company"));
            }catch (Exception e) {
            	errMsg = e.getMessage();
			} finally{
	    		// A row is logged as failed at its start index and removed only when the message
	    		// is non-empty; an exception without a message leaves the row in the list.
	    		if(StringUtils.isNotEmpty(errMsg)) {
					logger.log(rowdata.getStartIndex(), errMsg).fail();
					it.remove();
				}
	    	}
        }
		
	}

	/**
	 * Runs only for overwrite imports and only for accounts already present in bd_accountbanks. It
	 * reads the AM003 parameter of the account's company and throws through addErrMessage when
	 * that parameter is true, naming the account number in the message.
	 */
	private void fillDefaultDataAndCheck(Map<String, Object> data, Map<String, Object> option) {
		String importType = (String) option.get("importtype");
		
		if(OVERRIDE.equals(importType) ||
				OVERRIDE_NEW.equals(importType)) {
			String bankAccountNumber = (String) data.get("bankaccountnumber");
	 		QFilter accountBankQFilter = new QFilter("bankaccountnumber","=",bankAccountNumber);
	 		DynamicObject bankAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks","id,company,bank", new QFilter[] {accountBankQFilter});
	 		// 账户尚不存在时无需校验
	 		if(bankAcct == null) {
	 			return;
	 		}
	 		// The parameter is read for the organisation in the loaded account's company field,
	 		// not for the company on the imported row.
	 		boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), TmcParamEnum.AM003.getValue());
	 		if(isChangeApply){
	 			this.addErrMessage(String.format(ResManager.loadKDString("账户%s所属资金组织开启【银行账户必须通过变更流程变更】参数，银行账户信息都必须通过变更流程变更，不允许直接修改",
	 					"TransDetailImportOp_0", "tmc-bei-opplugin", new Object[0]), bankAccountNumber));
	 		}
			
  		}
		
	}

	/**
	 * Never returns normally: it throws, so that beforeSave's catch turns the message into a row
	 * failure.
	 */
	private void addErrMessage(String message) {
		throw new KDBizException(message);
	}
  
            
}
