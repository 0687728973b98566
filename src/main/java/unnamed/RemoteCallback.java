package unnamed;

import android.os.Bundle;

/**
 * Receiver of the service statuses of a request (1 running, 2 finished, 3 error), see
 * ru.raltenor.discounts.ux.base.BaseFragmentMessageBox.MessageBoxImpl.
 */
public interface RemoteCallback {

    /**
     * Messages are delivered only while this is true.
     */
    boolean isAdded();

    void onRemoteRunning(int reqId, Bundle b);

    void onRemoteFinished(int reqId, Bundle b);

    void onRemoteError(int reqId, Bundle b);

    /**
     * Shared error handling, called before {@link #onRemoteError(int, Bundle)}.
     */
    void handleRemoteError(Bundle b);
}
