package ru.raltenor.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An abstract handler that parses XML from an {@link XmlPullParser} and applies the resulting
 * operations to the local content provider as one batch. The XML twin of {@link JsonHandler}.
 * @see RemoteExecutor
 * @see LocalExecutor
 */
public abstract class XmlHandler {
    public final String authority;

    /**
     * @param authority content provider authority the batch is applied to
     */
    public XmlHandler(String authority) {
        this.authority = authority;
    }

    /**
     * Parse the given {@link XmlPullParser}, turning into a series of
     * {@link ContentProviderOperation} that are immediately applied using the
     * given {@link ContentResolver}.
     *
     * @throws HandlerException if a problem occurred while parsing or storing parsed data
     */
    public void parseAndApply(XmlPullParser parser, ContentResolver resolver) throws HandlerException {
        try {
            final ArrayList<ContentProviderOperation> batch = parse(parser, resolver);
            resolver.applyBatch(authority, batch);
        } catch (HandlerException e) {
            throw e;
        } catch (XmlPullParserException e) {
            throw new HandlerException("Problem parsing XML response", e);
        } catch (IOException e) {
            throw new HandlerException("Problem reading response", e);
        } catch (RemoteException e) {
            // Failures in the provider itself are treated as parse failures.
            throw new HandlerException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * Parse the given {@link XmlPullParser}, returning a set of
     * {@link ContentProviderOperation} that will bring the
     * {@link android.content.ContentProvider} into sync with the parsed data.
     */
    public abstract ArrayList<ContentProviderOperation> parse(XmlPullParser parser, ContentResolver resolver)
            throws XmlPullParserException, IOException;
}
