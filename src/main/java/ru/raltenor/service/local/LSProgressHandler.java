/*
 * Callback that receives each progress message, which may be null, from LSBroadcastReceiver.
 */
package ru.raltenor.service.local;

public interface LSProgressHandler {

    void onProgress(String message);
}
