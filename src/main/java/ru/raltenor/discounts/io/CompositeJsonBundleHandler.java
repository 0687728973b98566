/*
 * Base for handlers that turn a JSON string into content-provider operations. A subclass supplies
 * parse, plus parseAndGetBundle for callers that want a Bundle instead. parseAndApply applies the
 * whole list as one batch on authority and logs how long the batch took.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.utils.Logger;
import ru.raltenor.utils.project.ParserUtils;

public abstract class CompositeJsonBundleHandler {
	public static final String TAG = "CompositeJsonBundleHandler";

	public Gson gson;
	
	public final String authority;
	
	public CompositeJsonBundleHandler(String authority) {
		this.authority = authority;
		gson = ParserUtils.newGson();
	}

	public abstract Bundle parseAndGetBundle(String json) throws HandlerException;

	public abstract ArrayList<ContentProviderOperation> parse(String json, ContentResolver resolver) throws HandlerException;

	/**
	 * Parse errors pass through unchanged and a RemoteException becomes a HandlerException. An
	 * OperationApplicationException is rethrown as an unchecked RuntimeException, which a catch of
	 * HandlerException will not see.
	 */
	public ContentProviderResult[] parseAndApply(String json, ContentResolver resolver) throws HandlerException {
		try {
			ArrayList<ContentProviderOperation> operations = parse(json, resolver);
			long beforeApply = System.currentTimeMillis();
			ContentProviderResult[] providerResults = resolver.applyBatch(authority, operations);
			final long afterApply = System.currentTimeMillis();
			Logger.e(TAG, "apply batch took " + (afterApply - beforeApply) + "ms");
			return providerResults;
		} catch (HandlerException handlerException) {
			throw handlerException;
		} catch (RemoteException e) {
			throw new HandlerException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}
}
