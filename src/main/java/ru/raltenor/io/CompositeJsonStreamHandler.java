package ru.raltenor.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.raltenor.utils.project.Logger;

/**
 * An abstract handler for back-end communication using JSON.
 */
public abstract class CompositeJsonStreamHandler {

    public static final String TAG = "CompositeJsonStreamHandler";

    public final String authority;

    public File cacheDir;

    public boolean cacheToFile = false;

    /**
     * Builds a handler capable of parsing a specific back-end data format into
     * {@link ContentProviderOperation} objects that can then be executed as a
     * batch by providing via {@link #parse(JsonReader, ContentResolver)}.
     * 
     * @param authority
     *            The content authority we are parsing for.
     */
    public CompositeJsonStreamHandler(String authority) {
        this.authority = authority;
    }

    /**
     * Parse the given JSON stream into a set of
     * {@link ContentProviderOperation} objects and result arguments.
     */
    public abstract ArgumentsAndBatchOperations parse(JsonReader reader,
            ContentResolver resolver) throws HandlerException, RemoteException,
            OperationApplicationException;

    /**
     * Parse the given response, applying any generated
     * {@link ContentProviderOperation} as a batch.
     */
    public Bundle parseAndApply(final JsonReader reader, final ContentResolver resolver)
            throws HandlerException {
        try {
            ArgumentsAndBatchOperations outputs = parse(reader, resolver);
            // A null operations list means there is nothing to store; only the arguments are
            // returned.
            if (outputs.batchOperations != null) {
                // Apply the resulting operations as a batch.
                final long timeStart = System.currentTimeMillis();
                resolver.applyBatch(getAuthority(), outputs.batchOperations);
                Logger.e(TAG,
                        "apply batch took " + (System.currentTimeMillis() - timeStart) + "ms");
            }
            // May be null if the subclass set no arguments, even when a batch was applied.
            return outputs.resultArguments;
        } catch (HandlerException e) {
            throw e;
        } catch (RemoteException e) {
            throw new HandlerException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    public Object nextParserValue(final JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case STRING:
                return reader.nextString();
            case NUMBER:
                // nextLong fails for values such as 2.5 or 1e40; the reader does not consume the
                // token then, so nextDouble can still read it.
                try {
                    return reader.nextLong();
                } catch (Exception e) {
                    return reader.nextDouble();
                }
            case BOOLEAN:
                return reader.nextBoolean();
            // Hitting a field name, array or object means the caller expected a scalar; the name
            // is consumed to put it in the message.
            case NAME:
                throw new IOException("wrong json format near field " + reader.nextName());
            case BEGIN_ARRAY:
                throw new IOException("wrong json format near json array");
            case BEGIN_OBJECT:
                throw new IOException("wrong json format near json object");
            // Reaches here for NULL, which is consumed and returned as null, and for end tokens,
            // where skipValue fails.
            default:
                reader.skipValue();
                return null;
        }
    }

    public String getAuthority() {
        return authority;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public boolean isCacheToFile() {
        return cacheToFile;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * A null directory turns file caching off; otherwise caching is on and uses that directory.
     */
    public void setCacheToFile(File cacheDir) {
        cacheToFile = cacheDir != null;
        this.cacheDir = cacheDir;
    }

    /**
     * parse output: the batch to apply, which may be null, and the Bundle returned to the caller.
     */
    public static class ArgumentsAndBatchOperations {
        public ArrayList<ContentProviderOperation> batchOperations;
        public Bundle resultArguments;
    }

}
