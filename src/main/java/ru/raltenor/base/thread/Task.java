/*
 * Runs doInBackground on a worker thread and routes every callback through runInUi, which chooses
 * the callback from an atomic phase. prepare moves NONE to PENDING and calls onPreExecute at once
 * on the calling thread, run moves PENDING to EXECUTE and then to FINISH, and runInUi turns FINISH
 * into FINISHED while calling onPostExecute or onExecuteFailed. cancel moves any unfinished phase
 * to CANCELLED, so the next runInUi calls onCancelled.
 */
package ru.raltenor.base.thread;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Task<Param, Result, Progress> implements Runnable {
    public static final int PHASE_NONE = -1;
    public static final int PHASE_PENDING = 0;
    public static final int PHASE_EXECUTE = 1;
    public static final int PHASE_FINISH = 2;
    public static final int PHASE_FINISHED = 3;
    public static final int PHASE_CANCELLED = -2;
    public final Param[] params; // passed to doInBackground()
    public final AtomicInteger phase = new AtomicInteger(PHASE_NONE);
    /**
     * Holds only the latest value; publishing 1, 2 and 3 before the queue drains delivers only 3,
     * because each post first removes the waiting uiRunnable.
     */
    public final AtomicReference<Progress> progress = new AtomicReference<>();
    /**
     * Set by prepare; postToManager reads it without a check, so prepare must come before run.
     */
    public volatile WeakReference<TaskManager> managerRef;
    public volatile Result result;
    public volatile Exception failure;
    public final Runnable uiRunnable = new Runnable() {
        @Override
        public void run() {
            runInUi();
        }
    };

    public Task(Param... params) {
        this.params = params;
    }

    public abstract Result doInBackground(Param... params) throws Exception;

    public void onPreExecute() {
    }

    public abstract void onPostExecute(Result result);

    public void onCancelled() {
    }

    public void onProgress(Progress progress) {
    }

    public void onExecuteFailed(Exception e) {
    }

    public final void postToManager() {
        final TaskManager manager = managerRef.get();
        if (manager != null) {
            manager.removeCallbacks(uiRunnable);
            manager.post(uiRunnable);
        } else {
            cancel();
        }
    }

    /**
     * Synchronized with runInUi so it cannot interleave with the FINISH to FINISHED step; a
     * finished task stays finished.
     */
    public synchronized void cancel() {
        if (!isFinished()) {
            phase.set(PHASE_CANCELLED);
        }
    }

    public boolean isCancelled() {
        return phase.get() == PHASE_CANCELLED;
    }

    public boolean isFinished() {
        return phase.get() == PHASE_FINISHED;
    }

    public boolean isPending() {
        return phase.get() == PHASE_PENDING;
    }

    public void prepare(final TaskManager manager) {
        if (phase.compareAndSet(PHASE_NONE, PHASE_PENDING)) {
            managerRef = new WeakReference<>(manager);
            runInUi();
        }
    }

    public void publishProgress(final Progress value) {
        if (phase.get() == PHASE_EXECUTE) {
            progress.set(value);
            postToManager();
        }
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Only a pending task executes; a cancelled one goes straight to posting, so onCancelled
        // still runs.
        if (phase.compareAndSet(PHASE_PENDING, PHASE_EXECUTE)) {
            try {
                result = doInBackground(params);
            } catch (Exception e) {
                failure = e;
            }
            // If cancel ran during doInBackground, this fails, the phase stays CANCELLED and the
            // result is never delivered.
            phase.compareAndSet(PHASE_EXECUTE, PHASE_FINISH);
        }
        postToManager();
    }

    public synchronized void runInUi() {
        final int phase = this.phase.get();
        switch (phase) {
            case PHASE_NONE:
                break;
            case PHASE_PENDING:
                onPreExecute();
                break;
            case PHASE_CANCELLED:
                onCancelled();
                break;
            case PHASE_EXECUTE:
                onProgress(progress.getAndSet(null));
                break;
            case PHASE_FINISH:
                // Set before the callback so that a repeated runInUi call matches no case and the
                // result is delivered once.
                this.phase.set(PHASE_FINISHED);
                if (failure == null) {
                    onPostExecute(result);
                } else {
                    onExecuteFailed(failure);
                }
                break;
        }
    }
}
