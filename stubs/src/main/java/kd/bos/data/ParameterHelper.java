// Stand-in for the host platform's user parameters: no user saves list options here, so a user's
// list options are the list form's own.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

public class ParameterHelper {

    public static Map<String, Object> getListOptions(long userId, String entityNumber, Map<String, Object> formOptions, String listKey) {
        return formOptions == null ? new HashMap<>() : new HashMap<>(formOptions);
    }
}
