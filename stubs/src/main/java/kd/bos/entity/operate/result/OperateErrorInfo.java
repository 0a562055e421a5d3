// Stand-in for the host platform's error or warning of an operation, for one record.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private final Object pkValue;
    private final String level;
    private final String message;
    private final int dataEntityIndex;

    public OperateErrorInfo(Object pkValue, String level, String message, int dataEntityIndex) {
        this.pkValue = pkValue;
        this.level = level;
        this.message = message;
        this.dataEntityIndex = dataEntityIndex;
    }

    /** The index of the record in the operation's batch. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    /** "Error" or "Warning". */
    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + " " + pkValue + ": " + message;
    }
}
