/*
 * Drives the edit form of a bank account strategy and the two embedded lists of accounts that use
 * it. New data gets the current organization's base currency. afterBindData then lays the form out
 * by status and, for a saved strategy, filters the bank-account list on strategy and the
 * inner-account list on mgrstratg, both excluding closed accounts. propertyChanged rebuilds the
 * openstrgy and involstrgy summary fields from the two strategy checkboxes. registerListener wires
 * hyperlinks that open each account read-only and, in EDIT status, filter listeners that reapply
 * the same conditions whenever the lists query.
 */
package kd.tmc.am.formplugin.strategy;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.constants.AmBizConstant;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctStrategyEdit extends AbstractBasePlugIn {

	private static final Log logger = LogFactory.getLog(BankAcctStrategyEdit.class);

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IBillModel model = (IBillModel) this.getModel();
		long orgId = TmcOrgDataHelper.getCurrentOrgId();
		// set currency
		if (model.getProperty("currency") != null) {
			DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
			model.setValue("currency", EmptyUtil.isEmpty(currency) ? null : currency.getPkValue());
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The status enum is compared by its string name.
		String status = String.valueOf(this.getView().getFormShowParameter().getStatus());
		// 新增页面
		if ("ADDNEW".equals(status)) {
			this.getView().setVisible(false, new String[] {"barlog"});
			this.getView().setVisible(false, new String[] {"applist"});
			Container fs_baseinfo = (Container) this.getView().getControl("fs_baseinfo");
			fs_baseinfo.setCollapse(false);
		// 编辑/查看页面
		} else if ("EDIT".equals(status) || "VIEW".equals(status)){
			Container fs_baseinfo = (Container) this.getView().getControl("fs_baseinfo");
			// The number is locked for existing strategies, and the basic-info panel starts
			// collapsed.
			this.getView().setEnable(false, new String[]{"number"});
			fs_baseinfo.setCollapse(true);
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			BillList bankaccbilllistap = (BillList)this.getControl("bankaccbilllistap");
			BillList inneraccbilllistap = (BillList)this.getControl("inneraccbilllistap");
			// A primary key of 0 means the entity has not been saved yet; the cast requires the
			// key to be a Long.
			if (((Long)pkValue).longValue() != 0) {
				// 查询银行账户
				QFilter strategyFilter = new QFilter("strategy", "=", pkValue);
				// This existence check runs before the closed-status clause is appended, so a
				// closed bank account still counts; the inner-account check below excludes closed
				// accounts.
				boolean acctexists = TmcDataServiceHelper.exists("bd_accountbanks", new QFilter[]{strategyFilter});
				// 过滤已关闭状态的数据
				strategyFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));
				// 查询内部账户
				QFilter mgrstratgFilter = new QFilter("mgrstratg", "=", pkValue);
				// 过滤已关闭状态的数据
				mgrstratgFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));
				boolean innerexists = TmcDataServiceHelper.exists("ifm_inneracct", new QFilter[]{mgrstratgFilter});
				// Currency is locked once any account references this strategy, so one open inner
				// account is enough even when no bank account exists.
				if(acctexists || innerexists){
					this.getView().setEnable(false, new String[]{"currency"});
				}
				// The and calls above extended these same filter objects, so each list gets its
				// strategy condition plus the closed-status exclusion.
				bankaccbilllistap.setFilter(strategyFilter);
				inneraccbilllistap.setFilter(mgrstratgFilter);
			}
			else {
				// For an unsaved strategy, the lists are filtered on a null strategy rather than
				// left unfiltered.
				bankaccbilllistap.setFilter(new QFilter("strategy", "=", null));
				inneraccbilllistap.setFilter(new QFilter("mgrstratg", "=", null));
			}
			// Refresh reloads both lists with the filters just set.
			bankaccbilllistap.refresh();
			inneraccbilllistap.refresh();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		// Both flags are read before the switch, so changing either checkbox rebuilds the summary
		// from the current state of both.
		boolean bisoverdraftstrategy = ((Boolean) this.getModel().getValue("isoverstrgy")).booleanValue();
		boolean bislimitstrategy = ((Boolean) this.getModel().getValue("islimitstrgy")).booleanValue();
		switch (key) {
		// 启用透支策略或授信策略事件
		case "isoverstrgy":
		case "islimitstrgy":
			// With both boxes checked, involstrgy becomes ",1,2,"; with only the limit box
			// checked, it becomes ",2,". openstrgy joins the two names and then drops the last
			// character of the joined text.
			String openStrgyNames = "";
			String involStrgyCodes = "";
			if (bisoverdraftstrategy) {
				openStrgyNames += new AmBizConstant().getOverdrafts();
				involStrgyCodes += "1,";
			}
			if (bislimitstrategy) {
				openStrgyNames += new AmBizConstant().getLimit();
				involStrgyCodes += "2,";
			}
			// If neither box is checked, both fields become empty strings.
			this.getModel().setValue("openstrgy", !"".equals(openStrgyNames) ? openStrgyNames.substring(0, openStrgyNames.length() - 1) : "");
			this.getModel().setValue("involstrgy", !"".equals(involStrgyCodes) ? "," + involStrgyCodes : "");
			break;
		default:
			break;
		}
	}

	// Hyperlink click Listener
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BillList bankaccbilllistap = (BillList)this.getControl("bankaccbilllistap");
		BillList inneraccbilllistap = (BillList)this.getControl("inneraccbilllistap");
        // Clicking the account number in the bank-account list opens that account's
        // bd_accountbanks form read-only in a new main tab, keyed by the focused row's primary
        // key.
        bankaccbilllistap.addHyperClickListener(new HyperLinkClickListener() {
            public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
                String fieldName = hyperLinkClickEvent.getFieldName();
                if (StringUtils.equals(fieldName, "bankaccountnumber")) {
                    Object focusRowPkId = ((BillList) hyperLinkClickEvent.getSource()).getFocusRowPkId();
                    BaseShowParameter showParameter = new BaseShowParameter();
                    showParameter.setFormId("bd_accountbanks");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setPkId(focusRowPkId);
                    showParameter.setStatus(OperationStatus.VIEW);
                    getView().showForm(showParameter);
                }
            }
        });
        // The number column of the inner-account list works the same way, opening ifm_inneracct.
        inneraccbilllistap.addHyperClickListener(new HyperLinkClickListener() {
        	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        		String fieldName = hyperLinkClickEvent.getFieldName();
        		if (StringUtils.equals(fieldName, "number")) {
        			Object focusRowPkId = ((BillList) hyperLinkClickEvent.getSource()).getFocusRowPkId();
        			BaseShowParameter showParameter = new BaseShowParameter();
        			showParameter.setFormId("ifm_inneracct");
        			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        			showParameter.setPkId(focusRowPkId);
        			showParameter.setStatus(OperationStatus.VIEW);
        			getView().showForm(showParameter);
        		}
        	}
        });
		// pkValue is captured once here and used by the filter listeners each time they fire.
		Object pkValue = this.getModel().getDataEntity().getPkValue();
		// These listeners are added only in EDIT status, and for an unsaved key of 0 they add no
		// condition.
		if ("EDIT".equals(this.getView().getFormShowParameter().getStatus().toString())) {
			// Each time the list builds its query, the strategy and not-closed conditions are
			// added again, matching the filter set in afterBindData.
			bankaccbilllistap.addSetFilterListener(evt ->{
				if (((Long)pkValue).longValue() != 0) {
					QFilter strategyFilter = new QFilter("strategy", "=", pkValue);
					strategyFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));
					evt.getQFilters().add(strategyFilter);
				}
			});
			inneraccbilllistap.addSetFilterListener(evt ->{
				if (((Long)pkValue).longValue() != 0) {
					QFilter mgrstratgFilter = new QFilter("mgrstratg", "=", pkValue);
					mgrstratgFilter.and(new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue()));
					evt.getQFilters().add(mgrstratgFilter);
				}
			});
		}
	}
}
