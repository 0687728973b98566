/*
 * Fetches an app instance id on a worker thread and always hands a result to the callback. run
 * first runs three checks (zzml.zzb(), the zzas.zzcg flag in zzs(), and zze() on zzr().m() being
 * false); when all pass it logs that consent is denied, clears the id in zze() and zzr().k, and
 * stops. Otherwise it asks the service from zzir.q for the id with the stored request, stores a
 * non-null id in the same two places, then calls zzir.r. The finally block sends the string
 * obtained, possibly null, to the callback.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzml;
import com.google.android.gms.internal.measurement.zzw;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzei;
import com.google.android.gms.measurement.internal.zzir;
import com.google.android.gms.measurement.internal.zzn;

public final class AppInstanceIdRunnable implements Runnable {
    public final zzir appMeasurement;
    public final zzn request;
    public final zzw callback;

    public AppInstanceIdRunnable(zzir appMeasurement, zzn request, zzw callback) {
        this.appMeasurement = appMeasurement;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Starts as null so each early return or RemoteException leads to null in the finally
        // block.
        String string = null;
        try {
            if (zzml.zzb() && this.appMeasurement.zzs().zza(zzas.zzcg) && !this.appMeasurement.zzr().m().zze()) {
                this.appMeasurement.zzq().zzj().zza("Analytics storage consent denied; will not get app instance id");
                this.appMeasurement.zze().j(null);
                this.appMeasurement.zzr().k.zza(null);
                return;
            }
            zzei remoteService = zzir.q(appMeasurement);
            // With no service there is nothing to ask, so the callback receives null.
            if (remoteService == null) {
                this.appMeasurement.zzq().zze().zza("Failed to get app instance id");
                return;
            }
            string = remoteService.zzc(request);
            // A null reply leaves the stored ids unchanged, though the callback still gets null.
            if (string != null) {
                this.appMeasurement.zze().j(string);
                this.appMeasurement.zzr().k.zza(string);
            }
            zzir.r(appMeasurement);
        } catch (RemoteException e) {
            this.appMeasurement.zzq().zze().zza("Failed to get app instance id", e);
        } finally {
            // The callback always receives a result, null when none was obtained.
            this.appMeasurement.zzo().zza(this.callback, string);
        }
    }
}
