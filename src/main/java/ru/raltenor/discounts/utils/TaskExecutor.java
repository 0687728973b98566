/*
 * Runs varargs tasks on a shared thread pool. Each execute call wraps the TaskRunnable and its
 * arguments in a TaskWrapper, which the pool later runs on a worker thread named with an
 * increasing counter.
 */
package ru.raltenor.discounts.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static final int CORE_POOL_SIZE = 5;
    public static final int MAXIMUM_POOL_SIZE = 128;
    public static final long KEEP_ALIVE = 1;

    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, so threads are named "AsyncTask #1", "AsyncTask #2", and so
            // on.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * With this bounded queue the pool first starts up to 5 threads, then queues up to 10 tasks,
     * then adds threads up to 128. Past that, execute throws RejectedExecutionException under the
     * default policy. Threads above the core count exit after 1 second idle.
     */
    public static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory) {
        @Override
        public void execute(Runnable command) {
            super.execute(command);
        }
    };

    public interface TaskRunnable {
        void run(Object... params);
    }

    /**
     * The arguments are handed to the task unchanged; no result or exception comes back to the
     * caller.
     */
    public static void execute(TaskRunnable runnable, Object... args) {
        THREAD_POOL_EXECUTOR.execute(new TaskWrapper(runnable, args));
    }

    public static class TaskWrapper implements Runnable {
        public volatile TaskRunnable task;
        public volatile Object[] args;

        public TaskWrapper(TaskRunnable task, Object... args) {
            this.task = task;
            this.args = args;
        }

        @Override
        public void run() {
            task.run(args);
        }
    }
}
