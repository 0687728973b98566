/*
 * Runnable that brings a LifecycleCallback up to date by calling its lifecycle methods according
 * to the value zzc.a(fragment). onCreate receives the bundle stored under savedKey in
 * zzc.b(fragment), or null when that is null.
 */
package unnamed;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzc;

public final class LifecycleCallbackRunnable implements Runnable {

    public final zzc fragment;
    public final LifecycleCallback callback;
    public final String savedKey;

    public LifecycleCallbackRunnable(zzc fragment, LifecycleCallback callback, String key) {
        this.fragment = fragment;
        this.callback = callback;
        this.savedKey = key;
    }

    @Override
    public final void run() {
        // These are separate ifs, not else-ifs. A value of 3 calls onCreate, onStart and onResume
        // in that order, while 0 or less calls nothing.
        if (zzc.a(fragment) > 0) {
            this.callback.onCreate(zzc.b(fragment) != null ? zzc.b(fragment).getBundle(this.savedKey) : null);
        }

        if (zzc.a(fragment) >= 2) {
            this.callback.onStart();
        }

        if (zzc.a(fragment) >= 3) {
            this.callback.onResume();
        }

        if (zzc.a(fragment) >= 4) {
            this.callback.onStop();
        }

        if (zzc.a(fragment) >= 5) {
            this.callback.onDestroy();
        }

    }
}
