package unnamed;

import ru.raltenor.io.resp.PushConfirmResponse;

/**
 * Told when a push confirmation succeeded; by default nothing is done.
 */
public interface PushConfirmListener<T extends PushConfirmResponse> {

    default void onPushConfirmed(T response) {
    }
}
