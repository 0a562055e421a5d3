/*
 * Resolves organizations and the organizations a user may act in. getAccountOrgByFundsOrg finds
 * the accounting organization above a funds organization, either by walking up the superior chain
 * through getSuperiorBankOrg or through the relation between organization types. Each
 * getAuthorized* method ends in the five-argument getAuthorizedOrg, which asks the permission
 * service for the user's organizations and filters bos_org by enabled status and one function
 * flag. getCurrentPermOrg combines hasPermission with getAuthorizedBankOrg to choose the
 * organization a bill starts with.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

//组织相关的辅助类
public class OrgHelper {
	//核算组织
	public static final String ORGTYPE_ACCOUNTING="fisaccounting";
	//结算组织
	public static final String ORGTYPE_SETTLEMENT="fissettlement";
	//资金组织
	public static final String ORGTYPE_BANKROLL="fisbankroll";
	//销售组织
	public static final String ORGTYPE_SALE="fissale";
	//非法人组织
	public static final String NO_LEGAL_PERSON="3";

	/**
	 * 通过资金组织查找它上级核算组织
	 * @return 核算组织
	 */
	public static DynamicObject getAccountOrgByFundsOrg(DynamicObject fundsOrg){
		// A null organization returns null instead of throwing.
		if (null == fundsOrg) {
			return null;
		}
		DynamicObject accountOrg = null;
		//核算组织获取上级核算组织,先查本级
		boolean isAccount = fundsOrg.getBoolean("fisaccounting");
		// An organization flagged as accounting is tested first, then its superiors in turn; the
		// first one whose pattern type is not NO_LEGAL_PERSON is taken as the accounting
		// organization.
		if(isAccount) {
			DynamicObject superOrg = fundsOrg;
			do {
				boolean isLegalPerson = false;
				// An organization without an orgpattern counts as not a legal person, so the walk
				// goes on upward.
				DynamicObject orgpattern = superOrg.getDynamicObject("orgpattern");
				if(orgpattern != null) {
					orgpattern = BusinessDataServiceHelper.loadSingle(orgpattern.getPkValue(),"bos_org_pattern","id, patterntype");
					isLegalPerson = !NO_LEGAL_PERSON.equals(orgpattern.getString("patterntype"));
				}
				if (isLegalPerson) {
					accountOrg = superOrg;
					break;
				}else {
					// getSuperiorBankOrg loads only id and orgpattern, so later rounds of the loop
					// read just those fields.
					DynamicObject tempSuperOrg = getSuperiorBankOrg("10",superOrg.getLong("id"));  //查上级组织，回到起点即结束
					// If the chain leads back to the starting organization, the loop breaks to
					// stop endless cycling; accountOrg stays null then, as it does when the chain
					// runs out.
					if (tempSuperOrg!=null && tempSuperOrg.getLong("id") == fundsOrg.getLong("id")) {
						 break;
					}else {
						superOrg = tempSuperOrg;
					}
				}
			} while (superOrg != null );
		}else {
			Long orgid;
			try {
				// Other organizations go through the bankroll-to-accounting relation; any
				// exception is printed and null is returned.
				orgid = OrgServiceHelper.getToOrg(ORGTYPE_BANKROLL,ORGTYPE_ACCOUNTING,fundsOrg.getLong("id"),0L);
				accountOrg =BusinessDataServiceHelper.loadSingle(orgid, "bos_org");
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		return accountOrg;
	}
	
	
	/**
	 * 获取上级组织，取第一个上级组织
	 * @param  attributes  查询的组织类型
	 * @param orgId 组织ID
	 */
	public static DynamicObject getSuperiorBankOrg(String attributes, long orgId) {
		List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs(attributes, orgId);
		// Only the first superior id is used when several are returned; none gives null.
		if (superiorOrgs != null && superiorOrgs.size() >= 1) {
			return BusinessDataServiceHelper.loadSingle("bos_org","id, orgpattern",
					new QFilter[] { new QFilter("id","in",superiorOrgs.get(0)) });
		}
		return null;
	}
	
	
	/**
	 * 获取用户有权限的【资金组织】
	 */
	public static DynamicObjectCollection getAuthorizedBankOrg(Long userID, String entityID, String permissionItem) {
		return getAuthorizedOrg(userID,entityID,permissionItem,ORGTYPE_BANKROLL);
	}
	
	/**
	 * 获取当前归属应用下某表有权限的【资金组织】-- 业务单据获取资金组织时用
	 */
	public static DynamicObjectCollection getAuthorizedBankOrg(Long userID, String appId, String entityID, String permissionItem) {
		return getAuthorizedOrg(userID,appId,entityID,permissionItem,ORGTYPE_BANKROLL);
	}

	/**
	 * 获取用户有权限的【核算组织】
	 */
	public static DynamicObjectCollection getAuthorizedAcctOrg(Long userID, String entityID, String permissionItem) {
		return getAuthorizedOrg(userID,entityID,permissionItem,ORGTYPE_ACCOUNTING);
	}
	
	/**
	 * 获取当前归属应用下某表有权限的【核算组织】-- 业务单据获取核算组织时用
	 */
	public static DynamicObjectCollection getAuthorizedAcctOrg(Long userID, String appId, String entityID, String permissionItem) {
		return getAuthorizedOrg(userID,appId,entityID,permissionItem,ORGTYPE_ACCOUNTING);
	}
	
	/**
	 * 获取用户有权限的【组织】--默认使用的是cas应用的权限
	 * @param funType ,ORGTYPE_BANKROLL/ORGTYPE_ACCOUNTING/ORGTYPE_SALE...
	 */
	private static DynamicObjectCollection getAuthorizedOrg(Long userID, String entityID, String permissionItem, String funType) {
		// Callers that pass no appId get the permissions of the cas application.
		String appId = AppMetadataCache.getAppInfo("cas").getId();
		return getAuthorizedOrg(userID,appId,entityID,permissionItem,funType);
	}
	
	/** 
	 * 获取当前归属应用下某表有权限的【组织】 -- 业务单据获取组织时用
	 * @param funType OrgHelper.ORGTYPE_BANKROLL/ORGTYPE_SALE
	 */
	private static DynamicObjectCollection getAuthorizedOrg(Long userID, String appId, String entityID,
			String permissionItem, String funType) {
		HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(
				userID, appId, entityID, permissionItem);
		
		QFilter enableFilter = new QFilter("enable", "=", "1");
		QFilter functionFilter = new QFilter(funType, "=", "1");
		Map<Object,DynamicObject> orgs = new HashMap<Object,DynamicObject>();
		// A user with rights to all organizations gets every enabled organization with the
		// function flag; otherwise the same filters are narrowed to the ids the permission service
		// returned.
		if(allPermOrgs.hasAllOrgPerm()) {
			orgs =BusinessDataServiceHelper.loadFromCache("bos_org",
					new QFilter[] { enableFilter, functionFilter });
		}
		else {
			List<Long> orgIdList = allPermOrgs.getHasPermOrgs();
			QFilter pkFilter = new QFilter("id", "in", orgIdList);
			orgs =BusinessDataServiceHelper.loadFromCache("bos_org",
					new QFilter[] { enableFilter, functionFilter, pkFilter });
		}
		DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
		// The cached map's values are copied into a new bos_org-typed collection with no parent,
		// so callers can index into it.
		DynamicObjectCollection orgColl = new DynamicObjectCollection(orgType ,null);
		for(DynamicObject org : orgs.values()) {
			orgColl.add(org);
		}
		return orgColl;
	}
	
	/**
	 * 获取用户有权限的【资金组织】的id值列表的方法
	 */
	public static List<Long> getAuthorizedBankOrgId(Long userID, String entityID, String permissionItem) {
		DynamicObjectCollection orgColl = getAuthorizedBankOrg(userID, entityID, permissionItem);
		return getIdList(orgColl);
	}
	
	/**
	 * 获取当前归属应用下某表有权限的【资金组织】的id值列表的方法 -- 业务单据获取组织时用
	 */
	public static List<Long> getAuthorizedBankOrgId(Long userID, String appid, String entityID, String permissionItem) {
		DynamicObjectCollection orgColl = getAuthorizedBankOrg(userID, appid, entityID, permissionItem);
		return getIdList(orgColl);
	}
	
	/**
	 * Throws NullPointerException on a null collection; an empty one yields an empty list.
	 */
	public static List<Long> getIdList(DynamicObjectCollection orgList) {
		List<Long> idList = new ArrayList<Long>();
		for(DynamicObject org: orgList)
			idList.add(org.getLong("id"));
		return idList;
	}
	

	/**
	 * 通过Id获取组织
	 */
	public static DynamicObject getOrgById(long id) {
		// Returns null when no bos_org row has that id, since Map.get finds no entry.
		Map<Object,DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(new Object[] { id }, "bos_org");
		return orgMap.get(id);
	}
	
	
	/**
	 * 获取组织的所属本位币
	 */
	public static DynamicObject getBaseCurrency(long orgId) {
		// Only KDBizException is turned into null; any other exception still propagates.
		try {
			return SystemStatusCtrolHelper.getStandardCurrency(orgId);
		}
		catch (KDBizException e) {
			return null;
		}
	}

	/**
	 * 通过组织编码获取组织实体
	 */
	public static DynamicObject getOrgByNumber(String number) {
		QFilter enableFilter = new QFilter("enable", "=", "1");
		QFilter numFilter = new QFilter("number", "=", number);
		// Only enabled organizations match, and the row holds just id, number, name and fisasset,
		// so other fields cannot be read from the result.
		DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org",
				"id,number,name,fisasset",
				new QFilter[] { enableFilter, numFilter });
		if (null != orgs && orgs.size() > 0) {
			return orgs.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取跟上下文组织重叠的有权限的组织
	 * 1.如果有权限返回上下文组织
	 * 2.如果没有就返回当前有权限的任一组织
	 * @return 有权限的组织dy
	 * @throws KDBizException
	 */
	public static DynamicObject getCurrentPermOrg(String permissionEntity,String permissionItem)
			throws KDBizException {
		Long userPK = Long.valueOf(RequestContext.get().getUserId());
		Long orgId = RequestContext.get().getOrgId();
		// The context organization is returned only when the user has the cas permission there and
		// it is a funds organization; otherwise the first authorized funds organization is used.
		if (OrgHelper.hasPermission("cas", userPK, orgId, permissionEntity, permissionItem)) {
			// 如果上下文有权限返回上下文组织
			DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
			DynamicObject currentOrg = BusinessDataServiceHelper.loadSingleFromCache(orgId, orgType);
			if(currentOrg.getBoolean("fisbankroll")){
				return currentOrg;
			}
		}
		DynamicObjectCollection orgList = getAuthorizedBankOrg(userPK, permissionEntity, permissionItem);
		if (orgList.size() > 0) {
			return orgList.get(0);
		} else {
			// Thrown when the user has no authorized funds organization at all.
			throw new KDBizException(ResManager.loadKDString("您没有有权限的组织！", "TmcErrorCode_7", "fi-cas-common", new Object[0]));
		}
	}
	
	/**
	 * 用户是否有指定权限
	 * appId为空时取单据所属应用
	 * @param appId 权限应用ID
	 * @param userId 用户Id
	 * @param orgId 组织ID
	 * @param entityId 单据ID
	 * @param permissionItemId 权限项id
	 */
	public static boolean hasPermission(String appId, long userId, long orgId, String entityId, String permissionItemId) {
		// An empty appId is replaced by the application that owns the entity, when an entity is
		// given.
		if (StringUtils.isEmpty(appId) && StringUtils.isNotEmpty(entityId)) {
			appId = EntityMetadataCache.getDataEntityType(entityId).getAppId();
		}
		// Whatever was passed, appId is looked up in the application metadata and replaced by that
		// app's id before the permission check.
		appId = AppMetadataCache.getAppInfo(appId).getId();

		int res = PermissionServiceHelper.checkFunctionPermission(appId, userId, orgId, entityId, permissionItemId);
		// Only a result of 1 counts as permission; any other code means no permission.
		return res == 1;
	}

}
