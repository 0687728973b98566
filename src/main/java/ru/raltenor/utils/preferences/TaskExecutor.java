/*
 * Runs TaskRunnable callbacks with an argument array on one shared thread pool whose threads are
 * named "AsyncTask #1", "AsyncTask #2" and so on.
 */
package ru.raltenor.utils.preferences;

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
    /**
     * Seconds an idle thread beyond the five core threads waits before it ends.
     */
    public static final long KEEP_ALIVE = 1L;

    /**
     * ThreadPoolExecutor starts up to 5 core threads, then fills this queue of 10, then adds
     * threads up to 128. With all busy and the queue full, execute throws
     * RejectedExecutionException under the default policy.
     */
    public static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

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

    /**
     * Wraps the callback and its arguments in a Runnable and hands it to the pool, returning
     * without waiting.
     */
    public static void execute (TaskRunnable taskRunnable, Object ... args) {
        TaskWrapper wrapper = new TaskWrapper(taskRunnable, args);
        THREAD_POOL_EXECUTOR.execute(wrapper);
    }

    public interface TaskRunnable {
        void run (Object ... args);
    }

    public static class TaskWrapper implements Runnable {

        public volatile TaskRunnable taskRunnable;
        public volatile Object[] args;

        public TaskWrapper(TaskRunnable taskRunnable, Object ... args) {
            this.taskRunnable = taskRunnable;
            this.args = args;
        }

        @Override
        public void run() {
            taskRunnable.run(args);
        }
    }
}
