/*
 * Captures the arguments for one lookup and replays them on run. run passes the shared
 * AtomicReference, the name, origin and includeInternal flag to zza on owner.zzy.zzv(), with null
 * where the constructor's first string would go. run returns nothing, so the holder is the only
 * object it shares with the caller.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzhb;

import java.util.concurrent.atomic.AtomicReference;

public final class GetUserPropertiesRunnable implements Runnable {
    public final zzhb owner;
    public final AtomicReference resultHolder;
    public final String name;
    public final String origin;
    public final boolean includeInternal;

    // The first string argument is not used.
    public GetUserPropertiesRunnable(zzhb owner, AtomicReference resultHolder, String ignoredValue, String name, String origin, boolean includeInternal) {
        this.owner = owner;
        this.resultHolder = resultHolder;
        this.name = name;
        this.origin = origin;
        this.includeInternal = includeInternal;
    }

    @Override
    public final void run() {
        this.owner.zzy.zzv().zza(this.resultHolder, null, this.name, this.origin, this.includeInternal);
    }
}
