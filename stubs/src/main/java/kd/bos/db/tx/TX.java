// Stand-in for the host platform's transactions on the stand-in's one connection: nested
// transactions join the outermost one.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import standin.Database;

/**
 * The name argument is ignored, and requiresNew joins an open transaction just as required does,
 * unlike the platform, where requiresNew starts a separate transaction of its own.
 */
public class TX {
    private static int depth;
    private static boolean rollback;

    public static synchronized TXHandle requiresNew() {
        return begin();
    }

    public static synchronized TXHandle requiresNew(String name) {
        return begin();
    }

    public static synchronized TXHandle required() {
        return begin();
    }

    public static synchronized TXHandle required(String name) {
        return begin();
    }

    private static TXHandle begin() {
        try {
            if (depth++ == 0) {
                rollback = false;
                Database.connection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new TXHandle();
    }

    static synchronized void markRollback() {
        rollback = true;
    }

    static synchronized void end() {
        if (--depth > 0) {
            return;
        }
        try {
            Connection c = Database.connection();
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
