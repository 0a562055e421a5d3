// Stand-in for the host platform's base-data control service, which cannot be had here: a change
// of managing org is recorded (standin.Calls).
package kd.bos.servicehelper.basedata;

import java.util.List;

import standin.Calls;

public class BaseDataServiceHelper {

    public static void managePermChange(String entityNumber, List<Long> dataIds, Long orgId) {
        Calls.record("BaseDataServiceHelper", "managePermChange", entityNumber, dataIds, orgId);
    }
}
