package ru.raltenor.io;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Executes handler actions against the given {@link Resources}
 * and {@link ContentResolver}. Parsed data is extracted using the given
 * handler and then applied against the {@link ContentResolver}.
 */
public class LocalExecutor {
    /**
     * Runs the same handlers as the remote path, but reads from packaged resources and assets.
     */
    public Resources resources;
    public ContentResolver contentResolver;

    public LocalExecutor(Resources res, ContentResolver resolver) {
        resources = res;
        contentResolver = resolver;
    }

    /**
     * Parse a local XML resource using the given
     * {@link XmlHandler} and apply using {@link ContentResolver}.
     */
    public void execute(int xmlRes, XmlHandler handler) throws HandlerException {
        // The parser is always closed, even if the handler throws.
        final XmlResourceParser parser = resources.getXml(xmlRes);
        try {
            handler.parseAndApply(parser, contentResolver);
        } finally {
            parser.close();
        }
    }

    /**
     * Parse a local JSON resource using the given
     * {@link JsonHandler} and apply using {@link ContentResolver}.
     */
    public ContentProviderResult[] execute(int jsonRes, JsonHandler handler) throws IOException {

        InputStream input = resources.openRawResource(jsonRes);
        InputStreamReader streamReader = new InputStreamReader(input);
        // Closing the JsonReader also closes the reader and the resource stream it wraps. The
        // platform default charset is used for decoding.
        JsonReader reader = new JsonReader(streamReader);
        try {
            return handler.parseAndApply(reader, contentResolver);
        } finally {
            reader.close();
        }
    }

    /**
     * Parse a local JSON resource using the given
     * {@link CompositeJsonBundleHandler} and return the bundle result.
     */
    public Bundle execute(int jsonRes, CompositeJsonBundleHandler handler) throws IOException {
        // The whole resource is read into a string, so it can be parsed twice: once to apply and
        // once to build the bundle.
        Bundle bundle;
        InputStream input = resources.openRawResource(jsonRes);
        String jsonBuffer = ParserUtils.inputStreamToString(input);
        try {
            // The apply runs before the bundle is built. If the apply throws, no bundle is
            // returned.
            handler.parseAndApply(jsonBuffer, contentResolver);
            bundle = handler.parseAndGetBundle(jsonBuffer);
            System.gc();
        } finally {
            input.close();
        }

        return bundle;
    }

    /**
     * Parse a local JSON resource using the given
     * {@link CompositeJsonStreamHandler} and return the bundle result.
     */
    public Bundle execute(int jsonRes, CompositeJsonStreamHandler handler) throws IOException {
        InputStream input = resources.openRawResource(jsonRes);
        final Bundle bundle;
        // Only the raw stream is closed. The JsonReader is left to be collected.
        try {
            InputStreamReader streamReader = new InputStreamReader(input);
            bundle = handler.parseAndApply(new JsonReader(streamReader), contentResolver);
        } finally {
            input.close();
        }
        return bundle;
    }

    /**
     * Reads several resources in order as one concatenated JSON stream, so together they must form
     * a single valid document.
     */
    public Bundle execute(int[] jsonRes, CompositeJsonStreamHandler handler) throws IOException {
        FilesInputStream input = new FilesInputStream(resources, null, jsonRes);
        final Bundle bundle;
        try {
            InputStreamReader streamReader = new InputStreamReader(input);
            bundle = handler.parseAndApply(new JsonReader(streamReader), contentResolver);
        } finally {
            input.close();
        }
        return bundle;
    }

    /**
     * Parse a JSON asset file using the given
     * {@link CompositeJsonBundleHandler} and return the bundle result.
     */
    public Bundle execute(String assetsJsonFile, CompositeJsonBundleHandler handler) throws IOException {
        Bundle bundle;
        AssetManager assets = resources.getAssets();
        InputStream input = assets.open(assetsJsonFile);
        String jsonBuffer = ParserUtils.inputStreamToString(input);
        try {
            handler.parseAndApply(jsonBuffer, contentResolver);
            bundle = handler.parseAndGetBundle(jsonBuffer);
            System.gc();
        } finally {
            input.close();
        }

        return bundle;
    }
}
