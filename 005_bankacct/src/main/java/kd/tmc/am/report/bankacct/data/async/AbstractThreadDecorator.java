/*
 * Runs each wrapped component on a shared cached thread pool and gathers their non-null results in
 * a queue, which the subclass's handle() then merges into one result. operation() starts the
 * tasks, waits on a latch sized to the component count until every task has finished and queued
 * its result, and calls handle(). It then joins a barrier with one more party than there are
 * components. Each worker stays parked at that barrier until handle() has drained the queue. The
 * caller's RequestContext is copied into every worker, and each task's future is kept in
 * futureList.
 */
package kd.tmc.am.report.bankacct.data.async;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;

public abstract class AbstractThreadDecorator<T> implements  AsyncComponent<T>{


    /**
     * logger
     */
    private static final Log LOGGER=LogFactory.getLog(AbstractThreadDecorator.class);

    /**
     * 装饰者主体 对象
     */
    private List<AsyncComponent<T>> componentList;

    /**
     * 异步任务线程池
     */
    private static final ExecutorService EXECUTORSERVICE = ThreadPools.newCachedExecutorService(AbstractThreadDecorator.class.getName());

    /**
     * 存放装饰者主体产生结果的队列
     */
    protected LinkedBlockingQueue<T> linkedBlockingQueue = new LinkedBlockingQueue<>();

    /**
     * 回收全部子线程返回值
     */
    protected List<CompletableFuture<T>> futureList = new ArrayList<>();

    /**
     * 栅栏,子线程在此等待队列结果处理完成
     */
    private CyclicBarrier cyclicBarrier;

    /**
     *
     * 此线程闭锁记录需要执行的异步任务
     */
    private CountDownLatch countDownLatch;

    /**
     * 构造方法
     */
    protected AbstractThreadDecorator(AsyncComponent<T>... components)
    {
        // One latch count per component, and barrier parties are the components plus the thread
        // calling operation(); with 3 components the latch starts at 3 and the barrier needs 4.
        // With no components the latch starts at 0 and the barrier trips on the caller alone.
        componentList= Arrays.stream(components).collect(Collectors.toList());
        countDownLatch=new CountDownLatch(componentList.size());
        cyclicBarrier=new CyclicBarrier(componentList.size()+1);
    }


    /**
     * 构造方法
     */
    protected AbstractThreadDecorator(List<AsyncComponent<T>> componentList)
    {
        // The list is copied, so later changes to the caller's list do not move the latch and
        // barrier counts set from its size.
        this.componentList=new ArrayList<>(componentList);
        countDownLatch=new CountDownLatch(this.componentList.size());
        cyclicBarrier=new CyclicBarrier(this.componentList.size()+1);
    }


    /**
     * 主体执行方法
     */
    @Override
    public T operation(){
        // Tasks must be started before the latch is awaited. The returned future is not used,
        // because the waiting is done by the latch and the barrier.
        asyncWaitOperation();
        T t=null;
        try {

            //等待所有任务完成
            countDownLatch.await();

            // handle() runs while every worker is still blocked at the barrier, and after the
            // latch opens no worker adds to the queue again.
            t=handle();

            //等待处理完成
            cyclicBarrier.await();


        } catch (InterruptedException e) {
            // The interrupt flag is restored, and t stays null if the wait was cut short before
            // handle() ran.
            LOGGER.error("InterruptedException", e);
            Thread.currentThread().interrupt();
        }
        catch (BrokenBarrierException e)
        {
            LOGGER.error("BrokenBarrierException", e);
        }
        // Null when interrupted before handle(), or whatever handle() gives for an empty queue.
        return t;
    }


    /**
     * 异步执行计算任务，并放入queue
     */
    public CompletableFuture<T> asyncWaitOperation(){
        // The context is read on the calling thread and set inside each worker, so components
        // running on pool threads see the caller's request context.
        RequestContext requestContext=RequestContext.get();
        for (AsyncComponent<T> component : componentList) {
            futureList.add(
                    CompletableFuture.supplyAsync(()->{
                        RequestContext.set(requestContext);
                        T t=null;
                        try {
                            t=component.operation();
                            // The result is queued before countDown, so once the latch opens every
                            // result is already in the queue. The queue takes no null, which
                            // handle() would skip anyway.
                            if (t!=null) {
                                linkedBlockingQueue.add(t);
                            }
                        } finally {
                            // A component that throws still counts down and waits at the barrier,
                            // so operation() and the other workers go on; its future fails.
                            //闭锁每次减一
                            countDownLatch.countDown();
                            try {
                                //这里通过栅栏来等待 queue处理
                                cyclicBarrier.await();

                            } catch (InterruptedException e) {
                                LOGGER.error("InterruptedException", e);
                                Thread.currentThread().interrupt();
                            }
                            catch (BrokenBarrierException e)
                            {
                                LOGGER.error("BrokenBarrierException", e);
                            }
                        }

                        // The worker's future carries the same object that was queued, or null.
                        return t;

                    },EXECUTORSERVICE)
            );
        }
        // allOf completes once every worker has passed the barrier and returned.
        return (CompletableFuture<T>) CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0]));
    }


    /**
     * queue结果处理
     */
    public abstract T handle();

}
