/*
 * Takes results delivered to this receiver and defers each one through a BarrierHandler built on
 * the given Handler, so subclasses see them via onReceiveMessage with the tag id taken from the
 * result bundle. deactivate and activate flip the activated flag and freeze or unfreeze that
 * barrier handler, which every incoming result passes through.
 */
package ru.raltenor.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import ru.raltenor.utils.project.BarrierHandler;

public abstract class MessageBox extends ResultReceiver {

    public static final String EXTRA_TAG_ID = "extra_tag_id";

    public static final String EXTRA_THROWABLE = "extra_throwable";

    public static final int STATUS_RUNNING = 1;

    public static final int STATUS_FINISHED = 2;

    public static final int STATUS_ERROR = 3;

    public final BarrierHandler barrierHandler;

    public boolean activated = true;

    public MessageBox(Handler handler) {
        super(handler);
        barrierHandler = new BarrierHandler(handler);
    }

    public void activate() {
        this.activated = true;
        barrierHandler.unfreeze();
    }

    public void deactivate() {
        this.activated = false;
        barrierHandler.freeze();
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results are never handled inline; each is wrapped in a ResultTask and posted through the
        // barrier handler.
        barrierHandler.post(new ResultTask(resultCode, resultData));
    }

    public class ResultTask implements Runnable {

        public final int resultCode;

        public final Bundle resultData;

        public ResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            // Bundle.getInt yields 0 when EXTRA_TAG_ID is absent, and a null resultData throws
            // NullPointerException here.
            final int tagId = resultData.getInt(EXTRA_TAG_ID);
            onReceiveMessage(tagId, resultCode, resultData);
        }

    }

    public abstract void onReceiveMessage(int tagId, int resultCode, Bundle resultData);

}
