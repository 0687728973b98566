/*
 * Runs posted actions one at a time, in order, on the Handler's thread. The queue can be paused
 * with freeze and resumed with unfreeze. Each action gets its own Handler message, because run
 * executes one and reposts itself. getHandler shares instances by key through weak references, so
 * a key gets a fresh instance once the old one has no strong references left.
 */
package ru.raltenor.discounts.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BarrierHandler implements Runnable {
    public static HashMap<String, WeakReference<BarrierHandler>> handlers = new HashMap<>();

    public final Handler handler;
    public volatile boolean frozen = false;

    public ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor, and getHandler,
     * need a thread that has one.
     */
    public BarrierHandler() {
        this(new Handler());
    }

    public BarrierHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized static BarrierHandler getHandler(String key) {
        if (handlers.containsKey(key)) {
            BarrierHandler handler = handlers.get(key).get();
            if (handler != null) {
                return handler;
            }
        }
        BarrierHandler handler = new BarrierHandler();
        handlers.put(key, new WeakReference<>(handler));
        return handler;
    }

    public void freeze() {
        frozen = true;
    }


    public void post(Runnable action) {
        // While frozen the action is only queued; unfreeze starts the draining.
        queue.add(action);
        if (!frozen) {
            handler.post(this);
        }
    }

    public void unfreeze() {
        frozen = false;
        handler.postDelayed(this, 100);
    }

    @Override
    public void run() {
        // An empty queue or a frozen state ends the chain. Extra runs from repeated posts find
        // nothing and stop. Example: after post A and post B, A runs, then B, then a run finds the
        // queue empty.
        if (!frozen && !queue.isEmpty()) {
            queue.poll().run();
            handler.post(this);
        }
    }
}
