/*
 * Registration step that hands the Api client and TaskCompletionSource to the object returned by
 * RegistrationMethods.Builder.a(builder) and calls its accept. Holder, features, autoResolve and
 * version go unchanged to RegisterListenerMethod.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRegistrationMethod extends RegisterListenerMethod {

    public final RegistrationMethods.Builder builder;

    public ListenerRegistrationMethod(RegistrationMethods.Builder builder, ListenerHolder holder, Feature[] features, boolean autoResolve, int version) {
        super(holder, features, autoResolve, version);
        this.builder = builder;
    }

    @Override
    public final void registerListener(Api.AnyClient client, TaskCompletionSource sink) throws RemoteException {
        // The accept target is fetched from the builder on each registration rather than stored in
        // this object.
        RegistrationMethods.Builder.a(builder).accept(client, sink);
    }

}
