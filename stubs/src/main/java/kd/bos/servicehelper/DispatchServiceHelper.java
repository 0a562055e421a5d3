// Stand-in for the host platform's call into another app's service, which cannot be had here: the
// call and its arguments are recorded (standin.Calls) and nothing is returned.
package kd.bos.servicehelper;

import standin.Calls;

public class DispatchServiceHelper {

    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        Calls.record("DispatchServiceHelper", cloudId + "." + appId + "." + serviceName + "." + methodName, paras);
        return null;
    }
}
