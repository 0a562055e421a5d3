// Stand-in for the host platform's database service: new global ids from the stand-in's sequence.
package kd.bos.servicehelper;

import standin.Database;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Database.nextId();
    }
}
