/*
 * Runs TaskRunnable callbacks with their argument arrays on one shared static thread pool. execute
 * wraps the task and its params in a TaskWrapper and hands it to the pool, and the wrapper calls
 * run with those same params on a pool thread.
 */
package ru.raltenor.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    /**
     * Threads above the core size end after one idle second.
     */
    private static final long KEEP_ALIVE = 1;


    /**
     * With core 5, queue capacity 10 and max 128, the pool starts up to 5 threads, then queues up
     * to 10 tasks, then adds threads up to 128; beyond that the default policy throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory) {
    };

    static class TaskWrapper implements Runnable {

        private volatile TaskRunnable task;
        private volatile Object[] params;

        TaskWrapper(TaskRunnable taskRunnable, Object... params) {
            this.task = taskRunnable;
            this.params = params;
        }

        @Override
        public void run() {
            this.task.run(params);
        }
    }

    public static void execute(TaskRunnable task, Object... params) {
        THREAD_POOL_EXECUTOR.execute(new TaskWrapper(task, params));
    }


    private TaskExecutor() {

    }

    public static interface TaskRunnable {
        void run(Object... params);
    }
}
