// Stand-in for the host platform's request context: the current user and org, set by the shell's
// `user` command (both 0 until then).
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext();

    private long userId;
    private long orgId;

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    /** Makes the given user and org current. */
    public static RequestContext create(long userId, long orgId) {
        RequestContext context = new RequestContext();
        context.userId = userId;
        context.orgId = orgId;
        set(context);
        return context;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
