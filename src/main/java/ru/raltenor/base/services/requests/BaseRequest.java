/*
 * Turns a subclass's annotated fields into an OkHttp request: the class-level Request annotation
 * gives the URL, the method and a demo resource id, Header fields become headers and Param fields
 * become entries of a form-encoded body. getRequest sets the user agent and context, then runs
 * newRequestBuilder, applyHeaders and applyBody in that order. Headers and params both pass
 * through getNameValues, which reads each field's name and case-normalized value through a
 * ValueGetter and expands collections into repeated entries.
 */
package ru.raltenor.base.services.requests;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import okio.Buffer;

import ru.raltenor.base.annotation.AnnotationHandler;
import ru.raltenor.base.annotation.Header;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.Logger;

public abstract class BaseRequest implements Serializable {

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CONTENT_ENCODING_GZIP = "gzip";
    // Cached once per process, see getUserAgent()
    public static String sharedUserAgent;
    /**
     * Header fields are read by applyHeaders: the annotation value is the header name, and the
     * field value, turned into a string, is the header value.
     */
    @Header("Content-Type")
    public String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    /**
     * Filled by getRequest before headers are applied; it has no NothingIfNull, so a null here
     * makes getNameValues throw.
     */
    @Header("User-Agent")
    public String userAgent;
    /**
     * Empty rather than null, so getNameValues sends it as a header with an empty value instead of
     * throwing.
     */
    @Header("Accept-Encoding")
    public String acceptEncoding = "";
    public Context appContext;

    public static Object normalizeCase(final Object value, final CaseSensitive caseSensitive) {
        return normalizeValue(value, caseSensitive);
    }

    /**
     * Null passes through, and any other non-collection is turned into a string and recased; a
     * collection becomes a new list of recased strings with null elements dropped, so ["Ab", null,
     * 5] with UPPER_CASE gives ["AB", "5"].
     */
    public static Object normalizeValue(final Object source, final CaseSensitive caseSensitive) {
        if (source == null) {
            return source;
        }
        if (!(source instanceof Collection)) {
            return changeCase(String.valueOf(source), caseSensitive);
        }
        final Collection collection = (Collection) source;
        final List result = new ArrayList();
        for (Object object : collection) {
            if (object == null) {
                continue;
            }
            result.add(changeCase(String.valueOf(object), caseSensitive));

        }
        return result;
    }

    /**
     * An empty string or a null mode returns the source unchanged; toUpperCase and toLowerCase use
     * the default locale, so "Ab" with LOWER_CASE gives "ab".
     */
    public static String changeCase(final String source, final CaseSensitive caseSensitive) {
        if (TextUtils.isEmpty(source) || caseSensitive == null) {
            return source;
        }
        switch (caseSensitive) {
            case UPPER_CASE:
                return source.toUpperCase();
            case LOWER_CASE:
                return source.toLowerCase();
            case DEFAULT:
            default:
                return source;
        }
    }

    /**
     * addHeader keeps earlier values, so a collection-valued Header field yields one header line
     * per element; an IllegalAccessException from reflection reaches the caller.
     */
    public final void applyHeaders(final okhttp3.Request.Builder builder) throws IllegalAccessException {
        final List<NameValue> headers = getNameValues(ValueGetter.HEADER, Header.class);
        for (NameValue header : headers) {
            builder.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Only POST and DELETE are accepted; builder.build() is called here only for the URL log, and
     * it fails unless newRequestBuilder has already set the URL.
     */
    public final void applyBody(final okhttp3.Request.Builder builder) {
        final RequestBody body = createBody();
        final Method method = getMethod();
        switch (method) {
            case POST:
                builder.post(body);
                break;
            case DELETE:
                builder.delete(body);
                break;
            default:
                throw new UnsupportedOperationException("method unsupported");
        }
        Logger.dWithSleep(method.name() + ".URL", builder.build().url().toString());
        Logger.dWithSleep(method.name() + ".PARAMS", createParamStringFromBody(body));
    }

    /**
     * Adds each Param pair to a form body and skips pairs whose value is null; on an
     * IllegalAccessException it logs and returns null instead of a body.
     */
    public RequestBody createBody() {
        final FormBody.Builder builder = new FormBody.Builder();
        try {
            final List<NameValue> params = getNameValues(ValueGetter.PARAM, Param.class);
            for (NameValue param : params) {
                if (NameValue.extractValue(param) == null) {
                    continue;
                }
                builder.add(NameValue.extractName(param), NameValue.extractValue(param));
            }
            return builder.build();
        } catch (IllegalAccessException e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * Decodes the written bytes with the platform default charset, so a form of a=1 and b=2 logs
     * as a=1&b=2; after an IOException whatever was written is still read, and nothing written
     * gives an empty string.
     */
    public String createParamStringFromBody(final RequestBody body) {
        final Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            Logger.e(e);
        }
        final byte[] bytes = buffer.readByteArray();
        if (ArrayUtils.isEmpty(bytes)) {
            return "";
        }
        return new String(bytes);
    }

    public final okhttp3.Request.Builder newRequestBuilder() {
        final Method method = getMethod();
        switch (method) {
            case DELETE:
            case POST:
                return new okhttp3.Request.Builder().url(getUrl());
        }
        throw new UnsupportedOperationException("Unknown request method " + method);
    }

    /**
     * Returns null when the subclass carries no Request annotation, in which case getUrl,
     * getMethod and getDemoResource throw a NullPointerException.
     */
    public final Request getRequestAnnotation() {
        return getClass().getAnnotation(Request.class);
    }

    public Context getContext() {
        return appContext;
    }

    public int getDemoResource() {
        return getRequestAnnotation().demo();
    }

    /**
     * For each field AnnotationHandler yields, the getter supplies the name and the already
     * recased value. A null value is skipped when the field has NothingIfNull and otherwise throws
     * with the class and field names in the message. A collection adds one pair per non-null
     * element under the same name, so a Param("tag") field holding ["a", "b"] gives tag=a and
     * tag=b.
     */
    public List<NameValue> getNameValues(final ValueGetter getter,
                                         final Class<? extends Annotation> annotation)
            throws IllegalAccessException {
        final List<NameValue> nameValues = new ArrayList<>();
        for (Field field : new AnnotationHandler(this, annotation).getAnnotationFields()) {
            final String name = getter.getValue(field);
            final Object value = getter.getFieldValue(field, this);
            if (value == null) {
                final NothingIfNull nothingIfNull = field.getAnnotation(NothingIfNull.class);
                if (nothingIfNull == null) {
                    String format = getClass().getSimpleName() + "." + name + " parameter value can not be null";
                    throw new UnsupportedOperationException(format);
                }
                continue;
            }
            if (value instanceof Collection) {
                final Collection collection = (Collection) value;
                for (Object object : collection) {
                    if (object == null) continue;
                    nameValues.add(new NameValue(name, String.valueOf(object)));
                }
            } else {
                nameValues.add(new NameValue(name, String.valueOf(value)));
            }
        }
        return nameValues;
    }

    /**
     * The user agent must be set before applyHeaders reads the header field; reflection errors are
     * logged and rethrown unchecked.
     */
    public okhttp3.Request getRequest(final Context context) {
        userAgent = getUserAgent(context);
        appContext = context;
        final okhttp3.Request.Builder builder;
        try {
            builder = newRequestBuilder();
            applyHeaders(builder);
            applyBody(builder);
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new UnsupportedOperationException(e);
        }
        return builder.build();
    }

    public String getUrl() {
        return getRequestAnnotation().url();
    }

    /**
     * Calls createUserAgent only while the static cache is null or empty, so an empty result is
     * retried on the next call.
     */
    public String getUserAgent(Context context) {
        if (TextUtils.isEmpty(sharedUserAgent)) {
            sharedUserAgent = createUserAgent(context);
        }
        return sharedUserAgent;
    }

    public abstract String createUserAgent(final Context context);

    public final Method getMethod() {
        return getRequestAnnotation().method();
    }

    public boolean isDemo() {
        return false;
    }

    public String getDemoContent() throws ReasonException {
        return null;
    }

    public okhttp3.Request getDemoRequest(final Context context) {
        return null;
    }

    public enum Method {POST, DELETE}

    /**
     * Reads one field's outgoing name and value for a single annotation type; PARAM and HEADER
     * differ only in which annotation they read.
     */
    public interface ValueGetter {

        ValueGetter PARAM = new ValueGetter() {
            @Override
            public Object getFieldValue(final Field field, final BaseRequest object)
                    throws IllegalAccessException {
                final Param param = field.getAnnotation(Param.class);
                return normalizeCase(field.get(object), param.caseSensitive());
            }

            @Override
            public String getValue(final Field field) {
                final Param param = field.getAnnotation(Param.class);
                final String value = String.valueOf(param.value());
                // An empty annotation value falls back to the field name, so a bare Param on the
                // field uid sends uid.
                return TextUtils.isEmpty(value) ? field.getName() : value;
            }
        };
        ValueGetter HEADER = new ValueGetter() {
            @Override
            public Object getFieldValue(final Field field, final BaseRequest object)
                    throws IllegalAccessException {
                final Header parameter = field.getAnnotation(Header.class);
                return normalizeCase(field.get(object), parameter.caseSensitive());
            }

            @Override
            public String getValue(final Field field) {
                final Header parameter = field.getAnnotation(Header.class);
                final String value = String.valueOf(parameter.value());
                return TextUtils.isEmpty(value) ? field.getName() : value;
            }
        };

        String getValue(Field field);

        Object getFieldValue(final Field field, final BaseRequest object)
                throws IllegalAccessException;
    }

    public class NameValue {

        public String name;
        public String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public static String extractName(final BaseRequest.NameValue param) {
            return param.name;
        }

        public static String extractValue(final BaseRequest.NameValue param) {
            return param.value;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }
    }
}
