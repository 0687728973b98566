/*
 * Builds and sends an operations-list request from the extras of an Intent, then stores the parsed
 * reply in the results bundle. The static bindExtra overloads write the same keys that execute
 * reads, so a caller fills an Intent with one of them and execute later turns those extras into
 * request parameters. Operations are selected either by a show-last count or by a date range. Card
 * ids can come from a list, a single id, or both.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetOpersListHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OperListExecutor extends RequestExecutor {
    public static final String TAG = "OperListExecutor";

    /**
     * These keys are shared by the bindExtra overloads and execute; renaming one side alone
     * silently drops that parameter from the request.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_IDS = "ids";
    public static final String EXTRA_CARD_ID = "card_id";
    public static final String EXTRA_SHOW_LAST = "show_last";
    public static final String EXTRA_DATE_FROM = "date_from";
    public static final String EXTRA_DATE_TO = "date_to";

    public OperListExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newGetOperList(token);

        builder.addUuid(getDeviceUUID());

        final String account = intent.getStringExtra(EXTRA_ACCOUNT);
        builder.addAccount(account);

        // A show-last count takes priority: when that extra is present the date extras are
        // ignored, even if the seven-argument bindExtra stored both.
        if (intent.hasExtra(EXTRA_SHOW_LAST)) {
            // The default 10 applies only if the stored value is not an int, because presence was
            // already checked above.
            final int showLast = intent.getIntExtra(EXTRA_SHOW_LAST, 10);
            builder.addShowLast(String.valueOf(showLast));
        } else {
            final String date_from = intent.getStringExtra(EXTRA_DATE_FROM);
            builder.addDate_from(date_from);
            final String date_to = intent.getStringExtra(EXTRA_DATE_TO);
            builder.addDate_to(date_to);
        }

        // Both sources append through addCardId, so they add up; ids ["1","2"] plus card_id "42"
        // yields three card ids in that order.
        if (intent.hasExtra(EXTRA_IDS)) {
            final ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
            for (final String id : ids) {
                builder.addCardId(id);
            }
        }

        if (intent.hasExtra(EXTRA_CARD_ID)) {
            // bindExtra stores the card id as a String via String.valueOf, so it must be read back
            // with getStringExtra rather than as a long.
            final String cardId = intent.getStringExtra(EXTRA_CARD_ID);
            builder.addCardId(cardId);
        }

        final GetOpersListHandler handler = new GetOpersListHandler("ru.raltenor", account);
        // The composite reply is nested under "extra_results" instead of merged into results, so
        // readers must unwrap it from that key.
        final Bundle res = executor.executeComposite(builder.build(), handler);
        results.putBundle("extra_results", res);
    }

    public static void bindExtra(
        final Intent intent,
        final String account,
        final String dateFrom,
        final String dateTo
    ) {
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DATE_FROM, dateFrom);
        intent.putExtra(EXTRA_DATE_TO, dateTo);
    }

    public static void bindExtra(
        final Intent intent,
        final String account,
        final String dateFrom,
        final String dateTo,
        final ArrayList<String> ids,
        final Long cardID,
        final Integer showLast
    ) {
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DATE_FROM, dateFrom);
        intent.putExtra(EXTRA_DATE_TO, dateTo);
        if (ids != null) {
            intent.putExtra(EXTRA_IDS, ids);
        }
        if (cardID != null) {
            intent.putExtra(EXTRA_CARD_ID, String.valueOf(cardID));
        }
        if (showLast != null) {
            intent.putExtra(EXTRA_SHOW_LAST, showLast);
        }
    }

    public static void bindExtra(
        final Intent intent,
        final String account,
        final int showLast
    ) {
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_SHOW_LAST, showLast);
    }
}
