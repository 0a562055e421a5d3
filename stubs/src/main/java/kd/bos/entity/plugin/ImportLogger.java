// Stand-in for the host platform's import log: messages by row, and which rows failed.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class ImportLogger {
    private final Map<Integer, String> messages = new LinkedHashMap<>();
    private final TreeSet<Integer> failed = new TreeSet<>();
    private Integer last;

    public ImportLogger log(Integer rowIndex, String message) {
        messages.put(rowIndex, message);
        last = rowIndex;
        return this;
    }

    /** Marks the row logged last as failed. */
    public ImportLogger fail() {
        if (last != null) {
            failed.add(last);
        }
        return this;
    }

    public Map<Integer, String> getMessages() {
        return messages;
    }

    public boolean isFailed(int rowIndex) {
        return failed.contains(rowIndex);
    }
}
