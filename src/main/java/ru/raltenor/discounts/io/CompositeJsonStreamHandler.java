/*
 * Base for handlers that read a JSON stream and produce a result Bundle plus an optional list of
 * content-provider operations. parseAndApply runs the subclass's parse, applies the batch on
 * getAuthority when one is present, logs the time taken and returns the Bundle. The cache fields
 * only hold settings for subclasses; nextParserValue reads one scalar value.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.raltenor.utils.Logger;

public abstract class CompositeJsonStreamHandler {
	public static final String TAG = "CompositeJsonStreamHandler";

	public final String authority;
	public boolean cacheToFile = false;
	public File cacheDir;

	public CompositeJsonStreamHandler(String authority) {
		this.authority = authority;
	}

	public String getAuthority() {
		return authority;
	}

	public abstract ArgumentsAndBatchOperations parse(JsonReader reader, ContentResolver resolver) throws HandlerException, RemoteException, OperationApplicationException;

	public Bundle parseAndApply(JsonReader reader, ContentResolver resolver) throws HandlerException {
		try {
			ArgumentsAndBatchOperations operations = parse(reader, resolver);
			// A null list skips the apply; an empty list is still passed to applyBatch.
			if (operations.batchOperations != null) {
				long beforeApply = System.currentTimeMillis();
				resolver.applyBatch(getAuthority(), operations.batchOperations);
				final long afterApply = System.currentTimeMillis();
				Logger.e(TAG, "apply batch took " + (afterApply - beforeApply) + "ms");
			}
			// May be null if parse left resultArguments unset.
			return operations.resultArguments;
		} catch (HandlerException handlerException) {
			throw handlerException;
		} catch (RemoteException e) {
			throw new HandlerException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}

	public boolean isCacheToFile() {
		return cacheToFile;
	}

	/**
	 * Ties the flag to the directory: null turns caching off, while setCacheDir changes the
	 * directory without touching the flag.
	 */
	public void setCacheToFile(File cacheDir) {
		this.cacheToFile = cacheDir != null;
		this.cacheDir = cacheDir;
	}

	public File getCacheDir() {
		return cacheDir;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * Returns a String, Boolean, Long or Double for a scalar token. Numbers try nextLong first, so
	 * 42 becomes Long 42, while 4.2 fails that and is read as Double 4.2. Objects, arrays and
	 * field names throw, and a JSON null is skipped and gives null.
	 */
	public Object nextParserValue(JsonReader reader) throws IOException {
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

	public static class ArgumentsAndBatchOperations {
		public Bundle resultArguments;
		public ArrayList<ContentProviderOperation> batchOperations;
	}
}
