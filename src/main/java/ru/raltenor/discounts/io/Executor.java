/*
 * Contract for feeding an OkHttp request or a local file URI to a handler. The return type depends
 * on the handler: a Bundle for bundle, stream and composite handlers, and provider results for a
 * JsonHandler fed by a request. XML and local JsonHandler runs return nothing.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderResult;
import android.os.Bundle;

import okhttp3.Request;

import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.io.XmlHandler;

public interface Executor {

	public Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException;

	public Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException;

	public Bundle execute(String localFileUri, JsonBundleStreamHandler handler) throws HandlerException;

	public void execute(String localFileUri, JsonHandler handler) throws HandlerException;

	public ContentProviderResult[] execute(Request request, JsonHandler handler) throws HandlerException;

	public void execute(Request request, XmlHandler handler) throws HandlerException;

	public Bundle executeComposite(Request request, CompositeJsonStreamHandler compositeHandler) throws HandlerException;

	public Bundle executeComposite(Request request, CompositeJsonBundleHandler compositeHandler) throws HandlerException;
}
