// Stand-in for the host platform's transaction handle: closing the outermost handle commits, or
// rolls back when any handle was marked.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.end();
    }
}
