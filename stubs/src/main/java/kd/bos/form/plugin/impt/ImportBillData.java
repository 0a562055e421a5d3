// Stand-in for the host platform's imported row: its JSON data and its row number in the file.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * In this stub a record always ends on its start row; on the platform one may span several
     * rows.
     */
    public int getEndIndex() {
        return startIndex;
    }
}
