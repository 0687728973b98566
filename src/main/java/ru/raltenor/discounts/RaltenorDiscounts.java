/*
 * Configures the discounts module through static fields and opens its screen. showDiscounts calls
 * initDiscounts first, which publishes the content authority, base URL, theme, icon color and uid.
 * It then records the update time and screen style, and only after that checks the local database.
 * A fresh database opens the screen at once; otherwise LocalService initialises it behind a dialog
 * and then opens the screen or shows the error. Options mixes per-instance fields with static
 * ones, so building an Options also changes app-wide state.
 */
package ru.raltenor.discounts;

import android.content.res.Resources;

import androidx.annotation.ColorRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.service.local.InitDiscountsResultCallback;
import ru.raltenor.discounts.service.local.LocalService;
import ru.raltenor.discounts.utils.AlertDialogUtils;
import ru.raltenor.discounts.ux.base.BaseVisibleFragmentActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsCatDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletActivity;

public final class RaltenorDiscounts {
	public static boolean isInitialised;

	public static void openDiscounts(FragmentActivity activity) {
		openDiscountsScreen(activity);
	}

	/**
	 * The tablet layout is chosen when either the sw600 or the sw720 bool resource is true;
	 * otherwise the phone dashboard starts.
	 */
	public static void openDiscountsScreen(FragmentActivity activity) {
		boolean isTablet = false;
		Resources resources = activity.getResources();
		if (resources.getBoolean(R.bool.screen_size_sw600) || resources.getBoolean(R.bool.screen_size_sw720)) {
			isTablet = true;
		}
		if (isTablet) {
			DiscountsTabletActivity.start(activity);
		} else {
			DiscountsCatDashboardActivity.start(activity);
		}
	}

	/**
	 * The success callback goes through openDiscounts, which only delegates to
	 * openDiscountsScreen, so tablet detection runs there as well.
	 */
	public static void showDiscounts(final FragmentActivity activity, Options options) {
		initDiscounts(options);

		// Null when the Options constructor used takes no update time.
		LocalService.DISCOUNTS_UPDATE_TIME = options.discountsUpdateTime;

		Options.screenStyle = options.styleResId;

		if (LocalService.isActualDiscountsDB(activity)) {
			openDiscountsScreen(activity);
		} else {
			LocalService.startInitDiscountsWithDialog(activity, new InitDiscountsResultCallback() {
				@Override
				public void onSuccess() {
					openDiscounts(activity);
				}

				@Override
				public void onError(String errorText) {
					AlertDialogUtils.showError(activity, errorText);
				}
			});
		}
	}

	/**
	 * Sets isInitialised but does not touch Options.screenStyle; only showDiscounts assigns that.
	 */
	public static void initDiscounts(Options options) {
		DiscountsProvider.setContentAuthority(options.contentAuthority);
		RequestHelper.BASE_URL = options.baseUrl;
		isInitialised = true;

		BaseVisibleFragmentActivity.styleResId = options.styleResId;

		Options.iconColor = options.iconColorResId;
		Options.applicationUid = options.uid;
	}

	public static class Options {
		/**
		 * Static, so each constructor below overwrites one value shared by all Options instances.
		 */
		public static boolean DEBUG;

		public String baseUrl;
		public String contentAuthority;
		public int styleResId;
		public String discountsUpdateTime;

		/**
		 * Static copy of uid, filled by initDiscounts.
		 */
		public static String applicationUid;

		/**
		 * Written only by showDiscounts, from styleResId.
		 */
		public static int screenStyle;

		@ColorRes
		public static int iconColor = R.color.icon_default_color;

		/**
		 * False by default
		 */
		public static boolean cardFilterEnabled;

		@ColorRes
		public final int iconColorResId;

		public final String uid;

		/**
		 * Uses the default ActionBar theme and the default icon color.
		 */
		public Options(boolean debug, String baseUrl, String uid, String contentAuthority) {
			this(debug, baseUrl, uid, contentAuthority, R.style.Theme_Raltenor_ActionBar, R.color.icon_default_color);
		}

		/**
		 * Only the constructors taking cardFilterEnabled write that static flag; the others leave
		 * whatever value an earlier Options set.
		 */
		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, boolean cardFilterEnabled, @StyleRes int styleResId) {
			this(debug, baseUrl, uid, contentAuthority, cardFilterEnabled, styleResId, R.color.icon_default_color);
		}

		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, @StyleRes int styleResId) {
			this(debug, baseUrl, uid, contentAuthority, styleResId, R.color.icon_default_color);
		}

		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, @StyleRes int styleResId, @ColorRes int iconColorRes) {
			this.DEBUG = debug;
			this.uid = uid;
			this.baseUrl = baseUrl;
			this.contentAuthority = contentAuthority;
			this.styleResId = styleResId;
			this.iconColorResId = iconColorRes;
		}


		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, boolean cardFilterEnabled, @StyleRes int styleResId, @ColorRes int iconColorRes) {
			this.DEBUG = debug;
			this.cardFilterEnabled = cardFilterEnabled;
			this.uid = uid;
			this.baseUrl = baseUrl;
			this.contentAuthority = contentAuthority;
			this.styleResId = styleResId;
			this.iconColorResId = iconColorRes;
		}

		/**
		 * Leaves cardFilterEnabled untouched and stores discountsUpdateTime, which showDiscounts
		 * hands to LocalService.
		 */
		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, String discountsUpdateTime, int cacheTime, @StyleRes int styleResId, @ColorRes int iconColorRes) {
			this.DEBUG = debug;
			this.uid = uid;
			this.baseUrl = baseUrl;
			this.contentAuthority = contentAuthority;
			this.discountsUpdateTime = discountsUpdateTime;
			this.styleResId = styleResId;
			this.iconColorResId = iconColorRes;
		}

		public Options(boolean debug, String baseUrl, String uid, String contentAuthority, String discountsUpdateTime, int cacheTime, @StyleRes int styleResId) {
			this.DEBUG = debug;
			this.uid = uid;
			this.baseUrl = baseUrl;
			this.contentAuthority = contentAuthority;
			this.discountsUpdateTime = discountsUpdateTime;
			this.styleResId = styleResId;
			this.iconColorResId = R.color.icon_default_color;
		}
	}
}
