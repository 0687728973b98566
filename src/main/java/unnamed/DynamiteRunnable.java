/*
 * Carries a callback, name and origin to a later point; run passes all three to zza on the object
 * from service.a.zzv() and does nothing else.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzw;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class DynamiteRunnable implements Runnable {
    public final AppMeasurementDynamiteService service;
    public final zzw callback;
    public final String name;
    public final String origin;

    public DynamiteRunnable(AppMeasurementDynamiteService service, zzw callback, String name, String origin) {
        this.service = service;
        this.callback = callback;
        this.name = name;
        this.origin = origin;
    }

    @Override
    public final void run() {
        // No checks here, so null fields are passed on as they are.
        this.service.a.zzv().zza(this.callback, this.name, this.origin);
    }
}
