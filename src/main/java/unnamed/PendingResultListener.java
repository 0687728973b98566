/*
 * Completes a TaskCompletionSource from a PendingResult's status callback. A successful status
 * leads to reading the result and setting its converted value; any other status leads to setting
 * the exception that exceptionMapper.zaa builds from that status.
 */
package unnamed;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

public final class PendingResultListener implements PendingResult.StatusListener {
    public final PendingResult pendingResult;
    public final TaskCompletionSource taskSource;
    public final PendingResultUtil.ResultConverter converter;
    public final PendingResultUtil.zaa exceptionMapper;

    public PendingResultListener(PendingResult pendingResult, TaskCompletionSource taskSource, PendingResultUtil.ResultConverter converter, PendingResultUtil.zaa exceptionMapper) {
        this.pendingResult = pendingResult;
        this.taskSource = taskSource;
        this.converter = converter;
        this.exceptionMapper = exceptionMapper;
    }

    @Override
    public final void onComplete(Status status) {
        if (status.isSuccess()) {
            // The status callback runs once the result is ready, so awaiting with a 0 ms timeout
            // reads it without waiting.
            Result result = this.pendingResult.await(0L, TimeUnit.MILLISECONDS);
            taskSource.setResult(converter.convert(result));
        } else {
            taskSource.setException(exceptionMapper.zaa(status));
        }
    }
}
