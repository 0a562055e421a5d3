// Stand-in for the host platform's org structure service: the superiors of an org follow the
// parent field of bos_org, nearest first (one structure serves every view); the orgs and the root of
// an org view by its number are its seeded bos_org_structure rows.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    public static List<Long> getSuperiorOrgs(String viewNumber, long orgId) {
        List<Long> superiors = new ArrayList<>();
        long id = orgId;
        while (true) {
            DynamicObject org = QueryServiceHelper.queryOne("bos_org", "parent", new QFilter[]{new QFilter("id", "=", id)});
            id = org == null ? 0L : org.getLong("parent");
            if (id == 0L || id == orgId || superiors.contains(id)) {
                return superiors;
            }
            superiors.add(id);
        }
    }

    /** The orgs of the view's structure. */
    public static List<Long> getAllOrg(String viewNumber) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{new QFilter("view.number", "=", viewNumber)}, "sortcode")) {
            orgs.add(row.getLong("org"));
        }
        return orgs;
    }

    /** The root of the view's structure: its org whose parent is not in the view; null when the view has no org. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        List<Long> orgs = getAllOrg(param.getOrgViewNumber());
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org, parent", new QFilter[]{new QFilter("view.number", "=", param.getOrgViewNumber())}, "sortcode")) {
            if (!orgs.contains(row.getLong("parent"))) {
                return new TreeNode(String.valueOf(row.getLong("org")));
            }
        }
        return null;
    }
}
