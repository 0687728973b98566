package unnamed;

import ru.raltenor.base.services.RemoteListener;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

/**
 * One request waiting in the queue of base.services.RemoteService: what to send, how to handle the
 * answer and where to report it.
 */
public class QueuedRequest {

    public final BaseRequest request;
    public final ResponseHandler handler;
    public final RemoteListener remoteListener;

    public QueuedRequest(BaseRequest request, ResponseHandler handler, RemoteListener remoteListener) {
        this.request = request;
        this.handler = handler;
        this.remoteListener = remoteListener;
    }

    @Override
    public String toString() {
        return "QueuedRequest{" + (request == null ? null : request.getClass().getSimpleName())
                + ", " + (handler == null ? null : handler.getClass().getSimpleName()) + "}";
    }
}
