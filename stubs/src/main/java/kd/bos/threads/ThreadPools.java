// Stand-in for the host platform's thread pools: a cached pool of daemon threads named after the pool.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ExecutorService newCachedExecutorService(String poolName) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, poolName + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
