/*
 * Runs TaskRunnable callbacks with their arguments on a shared thread pool. execute wraps the
 * runnable and its varargs in a RunnableTask and submits it to THREAD_POOL_EXECUTOR, whose
 * numbered threads come from sThreadFactory.
 */
package ru.raltenor.utils.project;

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
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };

    /**
     * With 5 core threads busy, up to 10 tasks wait here; only when this queue is full does the
     * pool start extra threads, up to 128, which end after 1 idle second. With 128 threads busy
     * and the queue full, ThreadPoolExecutor's default policy rejects the task with
     * RejectedExecutionException.
     */
    public static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory) {
        @Override
        public void execute(Runnable command) {
            super.execute(command);
        }
    };

    public static class RunnableTask implements Runnable {

        public volatile TaskRunnable runnable;
        public volatile Object[] args;

        public RunnableTask(TaskRunnable runnable, Object... args) {
            this.runnable = runnable;
            this.args = args;
        }

        @Override
        public void run() {
            runnable.run(args);
        }

    }

    public interface TaskRunnable {
        void run(Object... args);
    }

    public static void execute(TaskRunnable runnable, Object... args) {
        RunnableTask task = new RunnableTask(runnable, args);
        THREAD_POOL_EXECUTOR.execute(task);
    }

}
