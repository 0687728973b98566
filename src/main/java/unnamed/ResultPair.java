package unnamed;

import android.os.Bundle;

/**
 * Result of a local service task: the status sent to the listener (1 running, 2 finished,
 * 3 error) and the data sent with it.
 */
public class ResultPair {

    public final int resultCode;
    public final Bundle data = new Bundle();

    public ResultPair(int resultCode) {
        this.resultCode = resultCode;
    }
}
