/*
 * Declares how callers run a request and pass the response to a handler. The overloads differ by
 * handler type and return nothing, the ContentProviderResult array of applied changes, or a
 * Bundle; every failure surfaces as HandlerException.
 */
package ru.raltenor.io;

import android.content.ContentProviderResult;
import android.os.Bundle;

import okhttp3.Request;

/**
 * Executes requests and passes the responses to the given handlers.
 */
public interface Executor {
    /**
     * Takes a bare URL instead of a Request; DemoExecutor turns it into a GET request.
     */
    void execute(String url, JsonHandler handler) throws HandlerException;

    Bundle executeComposite(Request request, CompositeJsonBundleHandler handler) throws HandlerException;

    Bundle execute(String url, JsonBundleStreamHandler handler) throws HandlerException;

    ContentProviderResult[] execute(Request request, JsonHandler handler) throws HandlerException;

    Bundle executeComposite(Request request, CompositeJsonStreamHandler handler) throws HandlerException;

    Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException;

    Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException;

    void execute(Request request, XmlHandler handler) throws HandlerException;
}
