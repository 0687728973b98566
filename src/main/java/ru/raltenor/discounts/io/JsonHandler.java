/*
 * Base for handlers that parse a JsonReader into content-provider operations and apply them as one
 * batch on authority. parseAndApply times parse and applyBatch separately with TimeProfiler.
 * loadResourceJson reads a raw resource into a string. The static nextParserValue reads one scalar
 * with the same rules as CompositeJsonStreamHandler's instance method.
 */
package ru.raltenor.discounts.io;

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
import ru.raltenor.discounts.utils.TimeProfiler;

public abstract class JsonHandler {
	public final String authority;
	public Gson gson;

	/**
	 * Decodes the raw resource as UTF-8 in 4096-char chunks into a StringWriter. The finally
	 * closes the input stream even when decoding fails, and an empty resource gives an empty
	 * string.
	 */
	public static String loadResourceJson(Context ctx, int resId) throws IOException {
		InputStream inputStream = ctx.getResources().openRawResource(resId);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024 * 4];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			inputStream.close();
		}
		String jsonString = writer.toString();
		return jsonString;
	}

	public JsonHandler(String authority) {
		this.authority = authority;
		// Each handler gets its own Gson from ParserUtils.
		gson = ParserUtils.newGson();
	}

	public String getAuthority() {
		return authority;
	}

	public abstract ArrayList<ContentProviderOperation> parse(JsonReader reader, ContentResolver resolver) throws HandlerException;

	/**
	 * Same exception mapping as the composite handlers: HandlerException passes through,
	 * RemoteException is wrapped, and OperationApplicationException surfaces as an unchecked
	 * RuntimeException.
	 */
	public ContentProviderResult[] parseAndApply(JsonReader reader, ContentResolver resolver) throws HandlerException {
		try {
			TimeProfiler timer = new TimeProfiler("parse", true);
			ArrayList<ContentProviderOperation> operations = parse(reader, resolver);
			timer.stop();
			TimeProfiler timer2 = new TimeProfiler("resolver.applyBatch", true);
			ContentProviderResult[] contentProviderResults = resolver.applyBatch(authority, operations);
			timer2.stop();
			return contentProviderResults;
		} catch (HandlerException handlerException) {
			throw handlerException;
		} catch (RemoteException e) {
			throw new HandlerException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}

	/**
	 * Static, so parsers can call it without a handler. For example, 7 yields Long 7, 7.5 yields
	 * Double 7.5, and a JSON null yields null after being skipped.
	 */
	public static Object nextParserValue(JsonReader reader) throws IOException {
		final Object nextValue;
		final JsonToken token = reader.peek();
		switch (token) {
			case BEGIN_OBJECT:
				throw new IOException("wrong json format near json object");
			case BEGIN_ARRAY:
				throw new IOException("wrong json format near json array");
			case STRING:
				nextValue = reader.nextString();
				break;
			case NUMBER:
				Object number;
				try {
					number = reader.nextLong();
				} catch (Exception e) {
					number = reader.nextDouble();
				}
				nextValue = number;
				break;
			case BOOLEAN:
				nextValue = reader.nextBoolean();
				break;
			case NAME:
				throw new IOException("wrong json format near field " + reader.nextName());
			default:
				reader.skipValue();
				nextValue = null;
				break;
		}
		return nextValue;
	}

}
