/*
 * Returns a RemoteExecutor built on the given OkHttp client and content resolver.
 */
package ru.raltenor.discounts.io;

import android.content.ContentResolver;

import okhttp3.OkHttpClient;

public class ExecutorFactory {

    public static Executor createRemoteExecutor(OkHttpClient client, ContentResolver resolver) {
        return new RemoteExecutor(client, resolver);
    }

}
