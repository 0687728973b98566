/*
 * A static onPushConfirmed that takes the listener as an explicit first argument and does nothing.
 */
package ru.raltenor.service.push;

import androidx.annotation.NonNull;

import ru.raltenor.io.resp.PushConfirmResponse;

import unnamed.PushConfirmListener;

public abstract class PushConfirmListener$$CC {
            public static void onPushConfirmed(@NonNull PushConfirmListener $this, PushConfirmResponse response) {
        
            }
}
