/*
 * Turns a news request described by intent extras into a private-news call. bindExtra writes the
 * news type, an optional date range, a till id and a count. execute reads them back, picks filters
 * by type, builds the request with the session token and device UUID, and runs it through the
 * given Executor with a GetPrivateNewsHandler. The two methods share only the extra keys, so a key
 * renamed in one must be renamed in the other.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPrivateNewsHandler;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.ux.ib.news.NewsType;

/**
 * Executor для запроса частных новостей
 * 
 * @see GetPrivateNewsHandler
 * 
 * Если в intent передан tillId, хендлер создается с флагом false, иначе с true.
 * 
 */
public class PrivateNewsExecutor extends RequestExecutor {

	public static final String TAG = "PrivateNewsExecutor";

	public static final String EXTRA_TILL_ID = "till_id";
	public static final String EXTRA_DATE_FROM = "date_from";
	public static final String EXTRA_DATE_TO = "date_to";
	public static final String EXTRA_NEWS_TYPE = "news_type";
	public static final String EXTRA_SHOW_LAST = "show_last";
	
	public PrivateNewsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	/**
	 * The date range is stored only as a complete pair, and a null tillId or showLast leaves its
	 * key absent, so execute falls back to its own defaults.
	 */
	public static void bindExtra(Intent intent, NewsType type, String dateFrom, String dateTo, Long tillId, Integer showLast) {
		intent.putExtra(EXTRA_NEWS_TYPE, type);
		if(dateFrom != null && dateTo != null) {
			intent.putExtra(EXTRA_DATE_FROM, dateFrom);
			intent.putExtra(EXTRA_DATE_TO, dateTo);
		}
		if(tillId != null)
			intent.putExtra(EXTRA_TILL_ID, tillId);
		if(showLast != null)
			intent.putExtra(EXTRA_SHOW_LAST, showLast);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// The news type extra is required: a switch on a null enum reference throws
		// NullPointerException.
		NewsType newsType = (NewsType) intent.getSerializableExtra(EXTRA_NEWS_TYPE);
		
		Integer showLast = null;
		String dateFrom = null, dateTo = null;
		String actual = null, not_read = null;
		
		switch (newsType) {
			case ALL:
				// Count-based types default to the last 10 items, and the extra overrides this
				// only when present.
				showLast = 10;
				if(intent.hasExtra(EXTRA_SHOW_LAST)) {
					showLast = intent.getIntExtra(EXTRA_SHOW_LAST, 10);
				}
				break;
			case DATE:
				// For DATE both bounds must be present, otherwise both stay null; showLast is
				// never set here, so such a request carries no count either.
				if(intent.hasExtra(EXTRA_DATE_FROM) && intent.hasExtra(EXTRA_DATE_TO)) {
					dateFrom = intent.getStringExtra(EXTRA_DATE_FROM);
					dateTo = intent.getStringExtra(EXTRA_DATE_TO);
				}
				break;
			case ACTUAL:
				actual = RaltenorContract.BaseEntity.TRUE_VALUE;
				showLast = 10;
				if(intent.hasExtra(EXTRA_SHOW_LAST)) {
					showLast = intent.getIntExtra(EXTRA_SHOW_LAST, 10);
				}
				break;
			case NOT_READ:
				not_read = RaltenorContract.BaseEntity.TRUE_VALUE;
				showLast = 10;
				if(intent.hasExtra(EXTRA_SHOW_LAST)) {
					showLast = intent.getIntExtra(EXTRA_SHOW_LAST, 10);
				}
				break;
		}
		
		Long tillId = null;
		// hasExtra is checked first so that an absent till id stays null instead of becoming the
		// 0L default.
		if(intent.hasExtra(EXTRA_TILL_ID)) {
			tillId = intent.getLongExtra(EXTRA_TILL_ID, 0L);
		}
		
		RequestBuilder builder = RequestHelper.newGetPrivateNews(token, showLast, dateFrom, dateTo, tillId, null, actual, not_read);
		builder.addUuid(getDeviceUUID());
		// The handler flag is false when a till id was given and true otherwise.
		GetPrivateNewsHandler handler = new GetPrivateNewsHandler("ru.raltenor.private_news", tillId != null ? false : true);
		executor.execute(builder.build(), handler);
	}

}
