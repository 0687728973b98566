package ru.raltenor.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

/**
 * An abstract handler for back-end communication using JSON.
 */
public abstract class CompositeJsonBundleHandler {

    public static final String TAG = "CompositeJsonBundleHandler";

    public final String mAuthority;

    public Gson gson;

    /**
     * Builds a handler capable of parsing a specific back-end data format into
     * {@link ContentProviderOperation} objects that can then be executed as a
     * batch by providing via {@link #parse(String, ContentResolver)}.
     *
     * @param authority
     *            The content authority we are parsing for.
     */
    public CompositeJsonBundleHandler(String authority) {
        mAuthority = authority;
        // Every handler gets its own Gson from ParserUtils, so subclasses share one configuration.
        gson = ParserUtils.newGson();
    }

    /**
     * Parse the given string containing a JSON response, and return a Bundle with result.
     */
    public abstract Bundle parseAndGetBundle(String jsonStuff) throws HandlerException;

    /**
     * Parse the given JSON string into a set of
     * {@link ContentProviderOperation} objects.
     */
    public abstract ArrayList<ContentProviderOperation> parse(String jsonStuff,
            ContentResolver resolver) throws HandlerException;

    /**
     * Parse the given response, applying any generated
     * {@link ContentProviderOperation} as a batch.
     */
    public ContentProviderResult[] parseAndApply(String responseBody, ContentResolver resolver)
            throws HandlerException {
        try {
            ArrayList<ContentProviderOperation> operations = parse(responseBody, resolver);
            // Apply the resulting operations as a batch.
            long timeStart = System.currentTimeMillis();
            // All operations go to one content provider call under mAuthority, so the provider
            // applies them together in list order; the elapsed time is logged at error level.
            ContentProviderResult[] providerResults = resolver.applyBatch(mAuthority,
                    operations);
            Logger.e(TAG, "apply batch took " + (System.currentTimeMillis() - timeStart) + "ms");
            return providerResults;
        } catch (HandlerException e) {
            throw e;
        } catch (RemoteException e) {
            // A RemoteException means the provider process failed; callers see it as a
            // HandlerException like a parse failure.
            throw new HandlerException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            // A rejected operation in the batch is not declared by this method, so it surfaces as
            // an unchecked exception instead.
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

}
