package ru.raltenor.discounts.io;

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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

import ru.raltenor.discounts.io.resp.ErrorCodeHolder;
import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.io.XmlHandler;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.TimeProfiler;

/**
 * Utility {@link Executor} that performs remote requests through an {@link OkHttpClient} and
 * parses the results with the given handlers.
 */
public class RemoteExecutor implements Executor {
    public static final String TAG = RemoteExecutor.class.getSimpleName();
    public final ContentResolver contentResolver;

    public OkHttpClient httpClient;

    /**
     * Upper bound for one cache file. splitBodyToFiles closes a file only after the count goes
     * past it, so a file can exceed this by up to one 4096-byte read, up to 366,595 bytes.
     */
    public static final int MAX_FILE_SIZE = 354 * 1024;

    /**
     * Create an executor for remote requests.
     *
     * @param client          Default HTTP client to use when talking with remote
     *                        server.
     * @param contentResolver {@link ContentResolver} to use when applying batch
     *                        transactions.
     */
    public RemoteExecutor(OkHttpClient client, ContentResolver contentResolver) {
        httpClient = client;

        this.contentResolver = contentResolver;
    }

    @Override
    public void execute(String requestUri, JsonHandler handler) throws HandlerException {
        // The string overloads just build a plain request from the URI and delegate to the Request
        // overloads.
        execute(new Request.Builder().url(requestUri).build(), handler);
    }

    @Override
    public Bundle execute(String requestUri, JsonBundleStreamHandler handler) throws HandlerException {
        return execute(new Request.Builder().url(requestUri).build(), handler);
    }

    /**
     * Executes the request and passes the whole response text to the composite handler.
     *
     * @param request HTTP request to execute.
     * @param handler Handler that knows how to parse the remote response.
     * @return Parsed {@link Bundle}.
     * @throws HandlerException When server or parsing error occurs.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonBundleHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            return parseCompositeBundle(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            // The profiler is stopped on every path, including failures.
            profiler.stop();
        }
    }

    /**
     * Executes the request and streams the response to the composite handler, optionally
     * caching the body in temporary files first.
     *
     * @param request HTTP request to execute.
     * @param handler Handler that knows how to parse the remote response.
     * @return Parsed {@link Bundle}.
     * @throws HandlerException When server or parsing error occurs.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonStreamHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            return parseCompositeStreamBundle(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    @Override
    public Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            return parseJsonStreamBundle(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    @Override
    public Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            return parseJsonBundle(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Executes the request, passing the result through the given {@link JsonHandler}.
     *
     * @param request HTTP request to execute.
     * @param handler Handler that knows how to parse the remote response.
     * @return Any {@link ContentProviderResult} generated by the handler.
     * @throws HandlerException When server or parsing error occurs.
     */
    @Override
    public ContentProviderResult[] execute(Request request, JsonHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            return applyJsonResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Executes the request, passing the result through the given {@link XmlHandler}.
     *
     * @param request HTTP request to execute.
     * @param handler Handler that knows how to parse the remote response.
     * @throws HandlerException When server or parsing error occurs.
     */
    @Override
    public void execute(Request request, XmlHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = executeRequest(request);
            throwIfUnsuccessful(request, resp);

            applyXmlResponse(request, handler, resp);

        } catch (HandlerException e) {
            throw e;
        } catch (IOException e) {
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Throw an exception if the response was not a successful HTTP response code.
     */
    public final void throwIfUnsuccessful(Request request, Response resp) throws HandlerException {
        // Any status outside the 2xx range is turned into a HandlerException carrying an
        // ErrorCodeHolder with code 2 and the response description.
        if (!resp.isSuccessful()) {
            final String errorText = "Unexpected server response " + resp.toString() + " for " + request.toString();
            final ErrorCodeHolder holder = ErrorCodeHolder.createErrorCodeHolder(2, errorText);
            resp.body().close();
            throw new HandlerException(holder);
        }
    }

    /**
     * Parses the remote XML response stream with the given handler.
     */
    public final void applyXmlResponse(Request request, XmlHandler handler, Response resp) throws IOException {
        final InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            // Any pull-parser error is wrapped as a HandlerException naming the request.
            // IOExceptions pass up unchanged for the caller to wrap.
            handler.parseAndApply(ParserUtils.newPullParser(input), contentResolver);
        } catch (XmlPullParserException e) {
            throw new HandlerException("Malformed response for " + request.toString(), e);
        } finally {
            if (input != null) input.close();

            profiler.stop();
        }
    }

    /**
     * Parses the remote JSON response stream and returns the {@link ContentProviderResult} array
     * produced by the handler.
     */
    public final ContentProviderResult[] applyJsonResponse(Request request, JsonHandler handler, Response resp) throws IOException {
        final InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            return handler.parseAndApply(ParserUtils.newJsonReader(input), contentResolver);
        } finally {
            profiler.stop();

            if (input != null) input.close();
        }
    }

    /**
     * Parses the remote JSON response stream and returns the {@link Bundle} produced by
     * {@link JsonBundleStreamHandler}.
     */
    public final Bundle parseJsonStreamBundle(Request request, JsonBundleStreamHandler handler, Response resp) throws IOException {
        final InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
        try {
            return handler.parseAndGetBundle(ParserUtils.newJsonReader(input));
        } finally {
            profiler.stop();

            if (input != null) input.close();
        }
    }

    /**
     * Reads the whole body into a String before parsing. Memory use therefore grows with the
     * response size.
     */
    public final Bundle parseJsonBundle(Request request, JsonBundleHandler handler, Response resp) throws IOException {
        final InputStream input = resp.body().byteStream();
        final Bundle bundle;
        try {
            // Reading the body and parsing are profiled separately.
            TimeProfiler profiler = new TimeProfiler("ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            final String str = ParserUtils.inputStreamToString(input);
            profiler.stop();
            profiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            bundle = handler.parseAndGetBundle(str);
            profiler.stop();
        } finally {
            if (input != null) input.close();
        }
        return bundle;
    }

    public final Bundle parseCompositeBundle(Request request, CompositeJsonBundleHandler handler, Response resp) throws IOException {
        final InputStream input = resp.body().byteStream();
        final Bundle bundle;
        try {
            TimeProfiler profiler = new TimeProfiler("ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            final String str = ParserUtils.inputStreamToString(input);
            profiler.stop();
            // The same text is parsed twice: once to apply changes through the ContentResolver and
            // once to build the returned Bundle. Applying comes first, so if applying throws, no
            // Bundle is built.
            handler.parseAndApply(str, contentResolver);
            profiler = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            bundle = handler.parseAndGetBundle(str);
            profiler.stop();
            // Requests a collection once both parses of the possibly large string are finished.
            System.gc();
        } finally {
            if (input != null) input.close();
        }
        return bundle;
    }

    public final Bundle parseCompositeStreamBundle(Request request, CompositeJsonStreamHandler handler, Response resp) throws IOException {
        final InputStream input;

        final ArrayList<File> saveToRemove;
        // When caching, the whole body is first written to disk in chunks and then read back as
        // one stream. The parser therefore never reads straight from the network.
        if (handler.isCacheToFile()) {
            saveToRemove = splitBodyToFiles(request, resp, handler.getCacheDir());
            input = new FilesInputStream(saveToRemove);
        } else {
            input = resp.body().byteStream();
            saveToRemove = null;
        }
        final TimeProfiler profiler = new TimeProfiler("handler.parseAndApply(" + request.url().toString() + ")", true);

        try {
            return handler.parseAndApply(ParserUtils.newJsonReader(input), contentResolver);
        } catch (IOException e) {
            // Only the file-backed stream can report which chunk was being read when parsing
            // failed. The plain body stream has nothing comparable to report.
            if (input instanceof FilesInputStream) {
                final FilesInputStream stream = (FilesInputStream) input;
                final String message = "The problem: " + stream.getCurrentFileDescription();
                Logger.i(TAG, message);
            }
            throw e;
        } finally {
            if (input != null) {
                input.close();
            }
            // Chunk files are removed on success and on failure alike. They live only as long as
            // this call.
            if (saveToRemove != null) {
                for (File file : saveToRemove) {
                    file.delete();
                }
            }
            profiler.stop();
        }
    }

    // Copies the response body into temporary files of roughly MAX_FILE_SIZE bytes each.
    public final ArrayList<File> splitBodyToFiles(Request req, Response resp, File cacheDir) throws IOException {
        final ArrayList<File> files = new ArrayList<File>();
        InputStream input = null;
        OutputStream out = null;
        try {
            input = resp.body().byteStream();

            // Parsed again through Uri so the last path segment can be taken from the URL text.
            final String suffix = Uri.parse(req.url().toString()).getLastPathSegment();
            int read;
            int cur = 0;
            int fileIndex = 0;
            final byte buf[] = new byte[4096];

            // The loop stops on a read of 0 as well as -1. A body of zero bytes creates no files
            // and yields an empty list.
            while ((read = input.read(buf)) > 0) {
                if (out == null) {
                    // Each chunk takes the last URL path segment plus its index as the name
                    // prefix. File.createTempFile needs a prefix of at least three characters, so
                    // a short or missing segment can make it throw.
                    File file = File.createTempFile(suffix + fileIndex, null, cacheDir);
                    files.add(file);
                    out = new FileOutputStream(file);
                    fileIndex++;
                }
                out.write(buf, 0, read);
                cur += read;
                // The comparison is strictly greater, so a chunk closes only once it passes
                // MAX_FILE_SIZE, not when it reaches it. The next loop pass then opens a new file.
                if (cur > MAX_FILE_SIZE) {
                    out.flush();
                    out.close();
                    out = null;
                    cur = 0;
                }
            }
            return files;
        } finally {
            if (out != null) {
                out.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Runs the call synchronously on the calling thread, so this must not be called from the main
     * thread. The caller owns the returned Response; its body is closed only by the parse helpers.
     */
    public final Response executeRequest(Request request) throws IOException {
        final TimeProfiler profiler = new TimeProfiler("mHttpClient.execute(" + request.url().toString() + ")", true);
        final Response response = httpClient.newCall(request).execute();
        profiler.stop();

        return response;
    }

}
