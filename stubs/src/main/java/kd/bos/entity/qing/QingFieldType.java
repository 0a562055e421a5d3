// Stand-in for the host platform's field types of an analysis (qing) data source column.
package kd.bos.entity.qing;

public enum QingFieldType {
    String(1), Int(2), Number(3), Date(4);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
