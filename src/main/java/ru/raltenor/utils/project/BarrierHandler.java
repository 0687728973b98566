/*
 * Runs posted runnables one at a time on a single Android Handler, with a pause switch. post
 * queues the work, and run executes one queued item per message and then reposts itself. freeze
 * stops the draining and unfreeze resumes it after 100 ms. getHandler shares instances by name
 * through weak references, so once nothing holds the old instance, the name maps to a new one with
 * an empty queue.
 */
package ru.raltenor.utils.project;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BarrierHandler implements Runnable {
    public static HashMap<String, WeakReference<BarrierHandler>> handlers = new HashMap<String, WeakReference<BarrierHandler>>();

    public final Handler handler;

    public volatile boolean frozen = false;

    public static synchronized BarrierHandler getHandler(String name) {
        if (handlers.containsKey(name)) {
            BarrierHandler barrierHandler = handlers.get(name).get();
            if (barrierHandler != null) {
                return barrierHandler;
            }
        }
        // new Handler() binds to the calling thread's Looper, so creating an instance needs a
        // looper thread.
        BarrierHandler barrierHandler = new BarrierHandler();
        handlers.put(name, new WeakReference<BarrierHandler>(barrierHandler));
        return barrierHandler;
    }

    public ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();

    public BarrierHandler() {
        this(new Handler());
    }

    public BarrierHandler(Handler handler) {
        this.handler = handler;
    }

    public void freeze() {
        frozen = true;
    }

    public void post(Runnable runnable) {
        pending.add(runnable);
        if (!frozen)
            handler.post(this);
    }

    @Override
    public void run() {
        // Running one item per message lets other messages on the same looper run between items.
        // Items posted while frozen wait in pending.
        if (!frozen && !pending.isEmpty()) {
            pending.poll().run();
            handler.post(this);
        }
    }

    public void unfreeze() {
        frozen = false;
        handler.postDelayed(this, 100L);
    }
}
