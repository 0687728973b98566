package ru.raltenor.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TimeProfiler;

/**
 * An abstract handler that parses JSON from a {@link JsonReader}
 * and applies the resulting operations to the local content provider,
 * returning a list of content provider results.
 * @see RemoteExecutor
 */
public abstract class JsonHandler {
    public final String authority;
    public Gson gson;

    /**
     * @param authority content provider authority the batch is applied to
     */
    public JsonHandler(String authority) {
        this.authority = authority;
        // Every handler gets its own Gson from the shared project settings.
        gson = ParserUtils.newGson();
    }

    /**
     * Load contents of a RAW resource to a String.
     *
     * @param context    context used to open the resource
     * @param resourceID id of the raw JSON resource
     */
    public static String loadResourceJson(Context context, int resourceID) throws java.io.IOException {
        // Only the resource stream is closed. The readers wrap it, so closing it is enough to
        // release the resource.
        final InputStream is = context.getResources().openRawResource(resourceID);
        final Writer writer = new StringWriter();

        final char[] buffer = new char[1024 * 4];
        try {
            // The resource is decoded as UTF-8 whatever the platform default charset is.
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        return writer.toString();
    }

    /**
     * Reads one scalar value. Objects, arrays and field names are rejected, so callers must
     * position the reader on a value. Null, end tokens and end of document consume a token and
     * return null.
     */
    public static Object nextParserValue(JsonReader reader) throws IOException {
        Object value = null;
        JsonToken type = reader.peek();
        switch (type) {
            case BOOLEAN:
                value = reader.nextBoolean();
                break;
            case BEGIN_OBJECT:
                throw new IOException("wrong json format near json object");
            case BEGIN_ARRAY:
                throw new IOException("wrong json format near json array");
            case END_OBJECT:
                reader.skipValue();
                break;
            case END_ARRAY:
                reader.skipValue();
                break;
            case NAME:
                // The field name is consumed to build the message, so the reader has moved past
                // it.
                throw new IOException("wrong json format near field "+reader.nextName());
            case STRING:
                value = reader.nextString();
                break;
            case NUMBER:
                // Integers come back as Long. A value such as 1.5 makes nextLong throw without
                // consuming it, so the fallback reads it as a Double.
                try {
                    //Long
                    value = reader.nextLong();
                } catch (Exception e) {
                    //Double
                    value = reader.nextDouble();
                }
                break;
            case NULL:
                reader.skipValue();
                break;
            case END_DOCUMENT:
                reader.skipValue();
                break;

        }
        return value;
    }

    /**
     * Entry point JSON handler.
     *
     * @param resolver the content resolver
     * @throws HandlerException if a problem occurred while parsing or storing parsed data
     */
    public ContentProviderResult[] parseAndApply(JsonReader reader, ContentResolver resolver) throws HandlerException {
        try {
            TimeProfiler parseTimeProfiler = new TimeProfiler("parse", true);
            ArrayList<ContentProviderOperation> batch = parse(reader, resolver);
            parseTimeProfiler.stop();
            TimeProfiler applyBatchTimeProfiler = new TimeProfiler("resolver.applyBatch", true);
            ContentProviderResult[] contentProviderResults = resolver.applyBatch(authority, batch);
            applyBatchTimeProfiler.stop();
            return contentProviderResults;
        } catch (RemoteException e) {
            // Remote failures become a checked HandlerException. An operation failure inside the
            // batch is rethrown unchecked, so callers catching HandlerException will not see it.
            throw new HandlerException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * Parse the JSON from the given reader.
     *
     * @param resolver the content resolver
     * @return array of {@link ContentProviderOperation} containing list of
     * the updates that should be made to update the local content provider
     * @throws HandlerException if the JSON is in some way malformed
     */
    public abstract ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException;

}
