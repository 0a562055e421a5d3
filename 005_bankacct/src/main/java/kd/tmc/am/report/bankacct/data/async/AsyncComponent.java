/*
 * A single operation whose result a decorator computes on a worker thread.
 */
package kd.tmc.am.report.bankacct.data.async;

@FunctionalInterface
public interface AsyncComponent<T> {
    /**
     * 定义需要异步的操作
     */
    T operation();
}
