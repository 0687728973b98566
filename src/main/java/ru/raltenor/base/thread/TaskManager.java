/*
 * Runs Task objects on a shared cached thread pool and delivers their callbacks through a queue
 * that the main-thread Handler drains one runnable per message. post adds to the queue and, while
 * started, posts the manager itself; run takes one item and re-posts while more remain, so other
 * main-thread messages can interleave. Before start or after stop, posted runnables wait in the
 * queue. postDelayed wraps a runnable in DelayedPost, which joins the queue when the Handler fires
 * it.
 */
package ru.raltenor.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager implements Runnable {
    /**
     * The factory is static, so its counter names threads TaskManager #1, #2 and so on across all
     * managers.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable command) {
            return new Thread(command, "TaskManager #" + counter.getAndIncrement());
        }
    };
    public static final Executor THREAD_POOL = Executors.newCachedThreadPool(THREAD_FACTORY);
    public Handler handler = new Handler(Looper.getMainLooper());
    public BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    public WeakHashMap<Runnable, DelayedPost> delayedTasks = new WeakHashMap<>();
    /**
     * Values are always null; the map serves as a weak set of the tasks that cancelAll cancels.
     */
    public WeakHashMap<Task, Runnable> runningTasks = new WeakHashMap<>();
    public boolean started = false;

    /**
     * A task already in the pool still posts its uiRunnable when run returns, so onCancelled
     * arrives later if the manager is started.
     */
    public void cancelAll() {
        for (Map.Entry<Task, Runnable> entry : runningTasks.entrySet()) {
            final Task task = entry.getKey();
            if (task != null) {
                task.cancel();
            }
        }
        // Clearing all Handler messages also drops pending self-posts and every DelayedPost.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        synchronized (delayedTasks) {
            delayedTasks.clear();
        }
    }

    public void enqueue() {
        if (started) {
            handler.post(this);
        }
    }

    public void post(final Runnable runnable) {
        queue.add(runnable);
        enqueue();
    }

    public void postDelayed(final Runnable runnable, final long delay) {
        final DelayedPost delayedPost = new DelayedPost(runnable);
        synchronized (delayedTasks) {
            delayedTasks.put(runnable, delayedPost);
        }
        handler.postDelayed(delayedPost, delay);
    }

    public void removeCallbacks(final Runnable runnable) {
        queue.remove(runnable);
        handler.removeCallbacks(runnable);
        synchronized (delayedTasks) {
            handler.removeCallbacks(delayedTasks.remove(runnable));
        }
    }

    @Override
    public final void run() {
        final Runnable runnable = queue.poll();
        if (runnable != null) {
            runnable.run();
        }
        if (!queue.isEmpty()) {
            enqueue();
        }
    }

    /**
     * prepare must come before execute: run only starts from PENDING, so a task still in NONE
     * would be skipped.
     */
    public void runInBackground(final Task task) {
        runningTasks.put(task, null);
        task.prepare(this);
        THREAD_POOL.execute(task);
    }

    public void start() {
        started = true;
        enqueue();
    }

    /**
     * Removes pending drain posts but keeps the queue, so start resumes where draining stopped.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(this);
    }

    public void runInBackground(final Runnable runnable) {
        runInBackground(new RunnableTask(runnable));
    }

    // Moves a delayed runnable into the queue once its delay has passed
    public class DelayedPost implements Runnable {
        public Runnable runnable;

        public DelayedPost(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            post(runnable);
        }
    }

    public static class RunnableTask extends Task<Void, Void, Void> {
        public final Runnable runnable;

        public RunnableTask(final Runnable runnable) {
            super();
            this.runnable = runnable;
        }

        @Override
        public Void doInBackground(Void... params) throws Exception {
            runnable.run();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Do nothing.
        }

    }
}
