/*
 * IntentService that runs two local jobs on its worker thread: setting up the discounts state kept
 * in preferences, and clearing the AQuery cache at most about once a week. startInitDiscounts and
 * startClearCache put a Method, a tag id and a MessageBox on the intent. onHandleIntent first
 * sends code 1, then dispatches the method, then sends the ResultPair's code and data, each
 * stamped with the tag id, back through that receiver. The "PREFS" file is shared with
 * RequestExecutor and LSDiscountsHelper.
 */
package ru.raltenor.discounts.service.local;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.androidquery.util.AQUtility;

import ru.raltenor.service.MessageBox;
import ru.raltenor.utils.Logger;
import ru.raltenor.discounts.utils.PrefsExchanger;

import unnamed.InitDiscountsDialog;
import unnamed.ResultPair;
import ru.raltenor.service.local.InitDiscountsResultCallback;

public class LocalService extends IntentService {

	public static final String TAG = LocalService.class.getName();

	public static final String EXTRA_MESSAGE_BOX = "extra_message_box";
	public static final String EXTRA_METHOD = "extra_method";

	public static String DISCOUNTS_UPDATE_TIME;

	public static boolean isActualDiscountsDB(Context c) {
		// Lets callers check the stored version without starting the service.
		LSDiscountsHelper helper = new LSDiscountsHelper(c, getPrefs(c));
		return helper.isActualDiscountsDB();
	}

	public static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences("PREFS",
				Context.MODE_PRIVATE);
	}

	public static void sendWithTag(Context ctx, Intent i, int tagId,
			MessageBox box) {
		i.putExtra("extra_tag_id", tagId);
		// The MessageBox travels as a Parcelable extra, and getReceiver reads it back as a
		// ResultReceiver.
		i.putExtra(EXTRA_MESSAGE_BOX, box);
		ctx.startService(i);
	}

	public static void startClearCache(Context ctx, int tagId, MessageBox box) {
		Intent i = new Intent(ctx, LocalService.class);
		i.putExtra(EXTRA_METHOD, Method.CLEAR_CACHE);
		sendWithTag(ctx, i, tagId, box);
	}

	public static void startInitDiscounts(Context ctx, int tagId, MessageBox box) {
		Intent i = new Intent(ctx, LocalService.class);
		i.putExtra(EXTRA_METHOD, Method.INIT_DISCOUNTS);

        sendWithTag(ctx, i, tagId, box);
    }

    /**
     * Does nothing when there is no Activity.
     */
    public static void startInitDiscountsWithDialog(Activity self, InitDiscountsResultCallback callback) {
        if (self != null) {
            new InitDiscountsDialog(self, callback).initDiscountsWithDialog();
        }
    }

    public final void cleanAqCache() {
        AQUtility.cleanCacheAsync(this);
    }

	public LocalService() {
		super(TAG);
	}

    public final ResultPair runClearCache() {
        // When the cache is not yet due, the job reports success (2) without touching the cache.
        boolean needClearCache = isCacheClearDue();
        if (!needClearCache) {
            return new ResultPair(2);
        }

        try {
            cleanAqCache();
            // The time is saved only after cleanAqCache returns without an exception, so a failed
            // attempt stays due.
            saveCacheClearTime();
        } catch (Exception e) {
            Logger.e(TAG, "Problem in cleanCache", e);
            // A failure becomes code 3, with the exception message as the text
            // LSMessageBox.getMessageFromData returns.
            ResultPair result = new ResultPair(3);
            LSMessageBox.setMessageToData(result.data, e.getMessage());
            return result;
        }

        return new ResultPair(2);
    }

    public final SharedPreferences getPreferences() {
        return getPrefs(this);
    }

    public final Method getMethod(Intent intent) {
        return (Method) intent.getSerializableExtra(EXTRA_METHOD);
    }

    public final ResultReceiver getReceiver(Intent intent) {
        return intent.getParcelableExtra(EXTRA_MESSAGE_BOX);
    }

    public final int getTagId(Intent intent) {
        // Gives -1 when the intent carries no tag id.
        return intent.getIntExtra("extra_tag_id", -1);
    }

    public final ResultPair initDiscounts() {
        SharedPreferences prefs = getPreferences();
        LSDiscountsHelper helper = new LSDiscountsHelper(this, prefs);
        return helper.initDiscounts();
    }

    public final ResultPair dispatch(Method method) {
        switch (method) {
            case INIT_DISCOUNTS:
                return initDiscounts();
            case CLEAR_CACHE:
                return runClearCache();
        }

        throw new UnsupportedOperationException("no such method handler " + method.name());
    }

    public final boolean isCacheClearDue() {
        SharedPreferences prefs = getPreferences();

        // A cache that has never been cleared counts as due.
        if (!prefs.contains("last_time_clear_aq_cache")) {
            return true;
        }

        long saved = prefs.getLong("last_time_clear_aq_cache", 0L);

        // 1000*60*60*24*7 = 604,800,000 ms, which fits in an int, so the int multiplication does
        // not overflow. For example, a clear saved 8 days ago gives 691,200,000 ≥ 604,800,000, so
        // the cache is due.
        final long NEXT_CLEAR_CACHE_TIME = 1000 * 60 * 60 * 24 * 7; //1 week

        return (System.currentTimeMillis() - saved) >= NEXT_CLEAR_CACHE_TIME;
    }

    public final void saveCacheClearTime() {
        SharedPreferences prefs = getPreferences();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_time_clear_aq_cache", System.currentTimeMillis());
        PrefsExchanger.commit(editor);
    }

    public final void sendResult(ResultReceiver r, int tagId, int resultCode, Bundle resultData) {
        // Bundle.EMPTY cannot be changed, so it is replaced with a new Bundle before the tag id is
        // put in; sendOk depends on this.
        if (resultData == null || Bundle.EMPTY == resultData) {
            resultData = new Bundle();
        }

        // LSMessageBox compares this tag id with its own before routing the result.
        resultData.putInt("extra_tag_id", tagId);
        r.send(resultCode, resultData);
    }

    public final void sendResultFrom(ResultReceiver r, int tagId, ResultPair result) {
        sendResult(r, tagId, result.resultCode, result.data);
    }

    public final void sendOk(ResultReceiver r, int tagId) {
        // Code 1 is the running signal, sent with no payload.
        sendResult(r, tagId, 1, Bundle.EMPTY);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service, and there is
        // nothing to do then.
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra(EXTRA_METHOD)) {
            throw new IllegalArgumentException("no such method name");
        }

        Method method = getMethod(intent);

        ResultReceiver receiver = getReceiver(intent);
        int tagId = getTagId(intent);

        // Running is reported before the work starts, so the listener hears about it first and
        // then gets the final finished or error result.
        sendOk(receiver, tagId);

        ResultPair result = dispatch(method);

        sendResultFrom(receiver, tagId, result);
    }

    public enum Method {
        INIT_DISCOUNTS, CLEAR_CACHE;
    }
}
