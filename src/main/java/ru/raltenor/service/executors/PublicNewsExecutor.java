/*
 * Builds and runs a public-news request from intent extras, with the same per-type rules as the
 * private-news executor. It passes no session token and adds an event_ts bound derived from a
 * stored preference. execute first computes a date 90 days before the first launch, then sets
 * filters per news type, adds the device UUID and hands the request to the Executor with a
 * GetPublicNewsHandler.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import java.sql.Timestamp;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPublicNewsHandler;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.ib.news.NewsType;

/**
 * Executor для запроса публичных новостей
 * 
 * @see GetPublicNewsHandler
 * 
 */
public class PublicNewsExecutor extends RequestExecutor {

	public static final String TAG = "PublicNewsExecutor";

	public static final String EXTRA_TILL_ID = "till_id";
	public static final String EXTRA_DATE_FROM = "date_from";
	public static final String EXTRA_DATE_TO = "date_to";
	public static final String EXTRA_NEWS_TYPE = "news_type";
	public static final String EXTRA_SHOW_LAST = "show_last";
	
	public PublicNewsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	/**
	 * Writes the type, the date range only as a complete pair, and showLast only when non-null.
	 */
	public static void bindExtra(Intent intent, NewsType type, String dateFrom, String dateTo, Long tillId, Integer showLast) {
		intent.putExtra(EXTRA_NEWS_TYPE, type);
		if(dateFrom != null && dateTo != null) {
			intent.putExtra(EXTRA_DATE_FROM, dateFrom);
			intent.putExtra(EXTRA_DATE_TO, dateTo);
		}
		if(showLast != null)
			intent.putExtra(EXTRA_SHOW_LAST, showLast);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		NewsType newsType = (NewsType) intent.getSerializableExtra(EXTRA_NEWS_TYPE);
		
		Integer showLast = null;
		String dateFrom = null, dateTo = null, event_ts = null;
		String actual = null, not_read = null;

		// дата за 90 дней до первого запуска приложения
		Long firstTims = getPrefs().getLong("first_start_application", System.currentTimeMillis());
		// firstTims is the stored first-launch time, or the current time when the preference is
		// missing. Ninety days in milliseconds is 60*60*24*1000*90 = 7,776,000,000, which exceeds
		// the int range, so the leading 60L keeps the product in long arithmetic.
		Long event = firstTims - (60L * 60 * 24 * 1000 * 90);
		Timestamp eventTime = new Timestamp(event);
		// The 90-day cutoff is sent as a date string in DateUtils.DDMMYYYY_FORMAT, so only its
		// day, month and year reach the request.
		event_ts = DateUtils.convert(eventTime, DateUtils.DDMMYYYY_FORMAT);
		
		// A null news type throws NullPointerException in this switch, as in the private-news
		// executor.
		switch (newsType) {
			case ALL:
				showLast = 10;
				if(intent.hasExtra(EXTRA_SHOW_LAST)) {
					showLast = intent.getIntExtra(EXTRA_SHOW_LAST, 10);
				}
				break;
			case DATE:
				if(intent.hasExtra(EXTRA_DATE_FROM) && intent.hasExtra(EXTRA_DATE_TO)) {
					dateFrom = intent.getStringExtra(EXTRA_DATE_FROM);
					dateTo = intent.getStringExtra(EXTRA_DATE_TO);
				}
				// A DATE query drops the 90-day bound, so only the explicit range applies, if one
				// was given.
				event_ts = null;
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
		
		// No session token is passed to this request, unlike the private-news request.
		RequestBuilder builder = RequestHelper.newGetPublicNews(showLast, dateFrom, dateTo, null, event_ts, actual, not_read);
		builder.addUuid(getDeviceUUID());
		GetPublicNewsHandler handler = new GetPublicNewsHandler("ru.raltenor.public_news");
		executor.execute(builder.build(), handler);
	}

}
