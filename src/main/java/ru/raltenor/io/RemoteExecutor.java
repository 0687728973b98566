/*
 * Runs OkHttp requests synchronously and hands each successful response body to a handler, which
 * builds a Bundle, applies content provider operations through the stored ContentResolver, or
 * both. Each public execute method keeps the same order: executeRequest, then checkSuccessful,
 * which rejects non-2xx responses before any parsing, then the parse method that matches the
 * handler type. The parse methods take over the response body and close its stream when they
 * finish, and the callers wrap IO failures into HandlerException. Large composite responses can
 * first be spooled into temp files of about MAX_FILE_SIZE each and replayed through
 * FilesInputStream.
 */
package ru.raltenor.io;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParserException;

import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TimeProfiler;

/**
 * Executes HTTP requests against a remote server, then parses the returned
 * response using a given handler. Syncing local data is handled by
 * the content provider operations raised from the parser.
 */
public class RemoteExecutor implements Executor {
    public static final String TAG = "RemoteExecutor";
    public final ContentResolver contentResolver;

    /**
     * Client used to execute HTTP requests.
     */
    public OkHttpClient okHttpClient;

    /**
     * Threshold for starting a new temp file: 354 * 1024 = 362,496 bytes. A file is closed only
     * after a write pushes it past this limit, so it may hold up to one 4096-byte buffer more.
     */
    public static final int MAX_FILE_SIZE = 354 * 1024;

    public RemoteExecutor(OkHttpClient okHttpClient, ContentResolver contentResolver) {
        this.okHttpClient = okHttpClient;
        this.contentResolver = contentResolver;
    }

    /**
     * Writes the response body into temp files in the given directory,
     * starting a new file once the current one exceeds {@link #MAX_FILE_SIZE}.
     */
    public final ArrayList<File> downloadToFiles(Request request, Response response, File cacheDir) throws IOException {
        // Files are kept in the order written, so reading them back to back restores the body byte
        // for byte.
        ArrayList<File> result = new ArrayList<>();

        OutputStream os = null;
        InputStream input = null;
        try {
            final ResponseBody responseBody = response.body();
            input = responseBody.byteStream();

            final int BUFFER_SIZE = 4 * 1024;
            int n, currentFileLength = 0, currentFileIndex = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The temp file prefix is the last URL path segment plus a running index, e.g. a URL
            // ending in /items gives prefixes items0, items1 and so on.
            String fileName = Uri.parse(request.url().toString()).getLastPathSegment();
            while ((n = input.read(buffer)) > 0) {
                // A file is created only when data arrives, so an empty body yields an empty list
                // and no empty trailing file is left.
                if (os == null) {
                    File file = File.createTempFile(fileName + currentFileIndex, null, cacheDir);
                    result.add(file);
                    os = new FileOutputStream(file);
                    currentFileIndex++;
                }
                os.write(buffer, 0, n);

                currentFileLength += n;

                // Example: after 88 full 4096-byte reads the count is 360,448, still under the
                // limit; the 89th read brings it to 364,544, so this file closes and the next read
                // opens a new one.
                if (currentFileLength > MAX_FILE_SIZE) {
                    os.flush();
                    os.close();
                    os = null;
                    currentFileLength = 0;
                }
            }
        } finally {
            // After this the response body is consumed and closed, and callers work only from the
            // returned files.
            if (input != null) {
                input.close();
            }
            // Only a file still open on exit is closed here; files that crossed the limit were
            // already closed in the loop.
            if (os != null) {
                os.close();
            }
        }

        return result;
    }

    /**
     * Executes the request and parses the response into a bundle with the given {@link JsonBundleHandler}.
     */
    @Override
    public Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException {
        // The profiler is stopped in finally, so failed calls are timed too.
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        Bundle bundle = null;
        try {
            // Non-2xx responses stop here with a HandlerException that carries the HTTP status, so
            // only successful bodies reach the parser.
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            bundle = parseBundle(request, handler, response);
        } catch (HandlerException e) {
            // HandlerException extends IOException, so this branch has to come first for it to be
            // passed on unwrapped instead of being caught and wrapped again below.
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            // Any other IO failure, from the network or from reading the body, is logged and then
            // wrapped with the request for context.
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }
        return bundle;
    }

    /**
     * Executes the request and parses the response stream into a bundle with the given {@link JsonBundleStreamHandler}.
     */
    @Override
    public Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException {
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        Bundle bundle = null;
        try {
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            // Same flow as the string-based variant, but the handler reads the body as a stream,
            // so the response is not buffered whole into a string.
            bundle = parseStreamBundle(request, handler, response);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }
        return bundle;
    }

    /**
     * Executes the request, applies the response with the given {@link CompositeJsonBundleHandler} and returns a bundle.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonBundleHandler handler) throws HandlerException {
        // Same request, check and error wrapping as execute, with a composite handler that both
        // writes to the provider and returns a bundle.
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        Bundle bundle = null;
        try {
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            bundle = parseCompositeBundle(request, handler, response);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }

        return bundle;

    }

    /**
     * Executes the request, applies the response stream with the given {@link CompositeJsonStreamHandler} and returns a bundle.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonStreamHandler handler) throws HandlerException {
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        Bundle bundle = null;
        try {
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            // Whether the body is spooled to temp files first is decided by the handler inside
            // parseCompositeStreamBundle.
            bundle = parseCompositeStreamBundle(request, handler, response);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }

        return bundle;

    }

    /**
     * Executes the request and passes the XML response to the given {@link XmlHandler}
     * to populate the local content provider.
     */
    @Override
    public void execute(Request request, XmlHandler handler) throws HandlerException {
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            parseAndApplyXml(request, handler, response);
        } catch (HandlerException e) {
            // Unlike the JSON variants, failures here are passed on without logging.
            throw e;
        } catch (IOException e) {
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }
    }

    /**
     * Executes the request and passes the JSON response to the given {@link JsonHandler}
     * to populate the local content provider.
     */
    @Override
    public ContentProviderResult[] execute(Request request, JsonHandler handler) throws HandlerException {
        TimeProfiler executeTimeProfiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        ContentProviderResult[] results = null;
        try {
            Response response = executeRequest(request);
            checkSuccessful(request, response);
            // Holds the results of the batch the handler applied, one per operation it produced.
            results = parseAndApplyJson(request, handler, response);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            executeTimeProfiler.stop();
        }

        return results;
    }

    /**
     * Executes a GET request for the given URL and passes the JSON response
     * to the given {@link JsonHandler}.
     */
    @Override
    public void execute(String uri, JsonHandler handler) throws HandlerException {
        // Request.Builder defaults to GET; the batch results returned by the Request overload are
        // dropped here.
        execute(new Request.Builder().url(uri).build(), handler);
    }

    /**
     * Executes a GET request for the given URL and parses the JSON response
     * into a {@link Bundle} with the given {@link JsonBundleStreamHandler}.
     */
    @Override
    public Bundle execute(String uri, JsonBundleStreamHandler handler) throws HandlerException {
        // GET variant that returns the bundle built by the stream handler.
        return execute(new Request.Builder().url(uri).build(), handler);
    }

    public final void checkSuccessful(Request request, Response response) throws HandlerException {
        // OkHttp's isSuccessful covers status codes 200 through 299.
        if (!response.isSuccessful()) {
            String message = "Unexpected server response " + response.toString() + " for " + request.toString();
            // The holder records the message, the code 2 passed here and the HTTP status, which
            // callers reach through getErrorCodeHolder.
            ErrorCodeHolder errorCodeHolder = ErrorCodeHolder.createErrorCodeHolder(Integer.valueOf(2), message);
            errorCodeHolder.httpStatus = response.code();
            // The body is closed before throwing because no parse method will run to consume and
            // close it.
            response.body().close();
            throw new HandlerException(errorCodeHolder);
        }
    }

    /**
     * Perform the server request and return the response.
     */
    public final Response executeRequest(Request request) throws IOException {
        TimeProfiler executeMethodTimeProfiler = new TimeProfiler("mHttpClient.execute(" + request.url().toString() + ")", true);
        // call.execute blocks the calling thread; the body is streamed afterwards by one of the
        // parse methods.
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        executeMethodTimeProfiler.stop();
        return response;
    }

    /**
     * Parse the XML response and apply changes to the local content provider.
     */
    public final void parseAndApplyXml(Request request, XmlHandler handler, Response response) throws IOException {
        InputStream input = null;

        final ResponseBody body = response.body();
        input = body.byteStream();
        TimeProfiler parserUtilsTimeProfiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            // The pull parser reads the raw body stream; XmlPullParserException is not an
            // IOException, so it is rewrapped as HandlerException.
            handler.parseAndApply(ParserUtils.newPullParser(input), contentResolver);
        } catch (XmlPullParserException e) {
            throw new HandlerException("Malformed response for " + request.toString(), e);
        } finally {
            // The body stream is closed on success and failure alike, which releases the response.
            if (input != null) {
                input.close();
            }
            parserUtilsTimeProfiler.stop();
        }
    }

    /**
     * Parse the JSON response and apply changes to the local content provider.
     */
    public final ContentProviderResult[] parseAndApplyJson(Request request, JsonHandler handler, Response response) throws IOException {
        InputStream input = null;

        final ResponseBody responseBody = response.body();
        input = responseBody.byteStream();
        TimeProfiler parserUtilsTimeProfiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            // The handler parses and applies its batch through this class's ContentResolver, and
            // the stream is closed afterwards whatever the outcome.
            return handler.parseAndApply(ParserUtils.newJsonReader(input), contentResolver);

        } finally {
            parserUtilsTimeProfiler.stop();
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Parse the JSON response stream into a bundle.
     */
    public final Bundle parseStreamBundle(Request request, JsonBundleStreamHandler handler, Response response) throws IOException {
        InputStream input = null;
        final ResponseBody responseBody = response.body();
        input = responseBody.byteStream();
        TimeProfiler parserUtilsTimeProfiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
        try {
            // Only builds a bundle from the stream; nothing is written to the content provider
            // here.
            return handler.parseAndGetBundle(ParserUtils.newJsonReader(input));
        } finally {
            parserUtilsTimeProfiler.stop();
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Read the response into a string and parse it into a bundle.
     */
    public final Bundle parseBundle(Request request, JsonBundleHandler handler, Response response) throws IOException {
        InputStream input = null;
        try {
            final ResponseBody responseBody = response.body();
            input = responseBody.byteStream();
            TimeProfiler parserUtilsTimeProfiler = new TimeProfiler("ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            // The whole body is buffered in memory as a string before parsing, so memory use grows
            // with response size.
            String jsonBuffer = ParserUtils.inputStreamToString(input);
            parserUtilsTimeProfiler.stop();
            TimeProfiler parseAndGetBundleProfiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            Bundle bundle = handler.parseAndGetBundle(jsonBuffer);
            parseAndGetBundleProfiler.stop();
            return bundle;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Read the response into a string, apply changes to the local content provider and return a bundle.
     */
    public final Bundle parseCompositeBundle(Request request, CompositeJsonBundleHandler handler, Response response) throws IOException {
        InputStream input = null;
        Bundle bundle;
        try {
            final ResponseBody responseBody = response.body();
            input = responseBody.byteStream();
            TimeProfiler parserUtilsTimeProfiler = new TimeProfiler("ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            String jsonBuffer = ParserUtils.inputStreamToString(input);
            parserUtilsTimeProfiler.stop();
            // The same buffered string is parsed twice, first to apply operations to the provider
            // and then to build the bundle, so the bundle is built only after the apply step
            // returns.
            handler.parseAndApply(jsonBuffer, contentResolver);
            TimeProfiler parseAndGetBundleProfiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            bundle = handler.parseAndGetBundle(jsonBuffer);
            parseAndGetBundleProfiler.stop();
            // Asks the VM to reclaim the large string buffer and parse garbage before returning.
            System.gc();
        } finally {
            if (input != null) {
                input.close();
            }
        }
        return bundle;
    }

    /**
     * Parse the response stream (optionally cached to temp files first),
     * apply changes to the local content provider and return a bundle.
     */
    public final Bundle parseCompositeStreamBundle(Request request, CompositeJsonStreamHandler handler, Response response) throws IOException {
        InputStream input = null;
        FilesInputStream filesInputStream = null;
        ArrayList<File> files = null;
        // The handler chooses between spooling to temp files and parsing straight from the network
        // stream.
        final boolean cacheToFile = handler.isCacheToFile();
        if (cacheToFile) {
            // The whole body is downloaded and its network stream closed before parsing starts,
            // and the files are then replayed in order as one stream.
            files = downloadToFiles(request, response, handler.getCacheDir());
            filesInputStream = new FilesInputStream(files);
            input = filesInputStream;
        } else {
            final ResponseBody responseBody = response.body();
            input = responseBody.byteStream();
        }

        TimeProfiler parseAndApplyProfiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            return handler.parseAndApply(ParserUtils.newJsonReader(input), contentResolver);
        } catch (IOException e) {
            if (filesInputStream != null) {
                // Names the temp file being read when the failure happened, e.g. "File:1/3" with
                // its path and length, to help find the failing part of the body.
                Logger.i(TAG, "The problem: " + filesInputStream.getCurrentFileDescription());
            }

            throw e;
        } finally {
            // Closes either the network stream or, through FilesInputStream, the temp file
            // currently open.
            if (input != null) {
                input.close();
            }

            // Temp files are deleted after parsing, on success and on failure.
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            parseAndApplyProfiler.stop();
        }
    }
}
