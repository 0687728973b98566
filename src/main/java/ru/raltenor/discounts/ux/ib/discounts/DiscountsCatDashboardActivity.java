/*
 * Runs the discount-category screen with a text filter. setupCatScreen sets the layout, attaches a
 * TextWatcherDiscountFilter and keeps it in the filter EditText's tag, then shows
 * DiscountsCatFragment. onCreate builds the filter controller only after that, because its views
 * come from the layout that setupCatScreen sets. Each FilterApplyRunnable made by the watcher
 * looks at the fragment in fragment_Content: on the category list, non-blank text pushes a
 * filtered DiscountsFragment, and on DiscountsFragment the text updates its filter or, when blank,
 * pops back. The helpers are static and take a BaseFragmentActivity, and whether that activity
 * extends the dashboard or the menu base decides which activities are started.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

/**
 * Экран скидок.
 */
public class DiscountsCatDashboardActivity extends DiscountBaseDashboardActivity {

	public static final String TAG = DiscountsCatDashboardActivity.class.getSimpleName();

	/**
	 * Created in onCreate over ll_filter and editText_filter; onBackPressed and the menu handlers
	 * use it.
	 */
	public FilterEditTextController filterController;

	public FilterEditTextController getFilterController() {
		return filterController;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before createFilterController, which looks up views in the layout set here.
		setupCatScreen(this);
		filterController = createFilterController(this);
		createNotificationChannelCloudSync();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, DiscountsCatDashboardActivity.class);
		context.startActivity(intent);
	}

	public void createNotificationChannelCloudSync() {
		// NotificationChannel exists only on API 26 and later, so older devices create no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+
			String channelId = "foregroundServiceNotification";
// The user-visible name of the channel.
			CharSequence name = "Обновление скидок";
// The user-visible description of the channel.
			String description = "Обновление скидок";
			// Runs on every onCreate; re-creating a channel with an existing id keeps that
			// channel, and the platform only updates its name and description.
			createChannel(channelId, name.toString(), description);
		}
	}

	/**
	 * Has no version check of its own, so it may only be called on API 26 or later, as
	 * createNotificationChannelCloudSync does.
	 */
	@SuppressLint("InlinedApi")
	public final void createChannel(String channelId, String name, String description) {
		// Low importance with vibration and badge turned off.
		int importance = NotificationManager.IMPORTANCE_LOW;

		NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
		notificationChannel.setDescription(description);
		notificationChannel.enableVibration(false);
		notificationChannel.setShowBadge(false);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	/**
	 * The activity's content view must already contain ll_filter and editText_filter.
	 */
	public static FilterEditTextController createFilterController(final BaseFragmentActivity activity) {
		LinearLayout ll_filter = (LinearLayout) activity.findViewById(R.id.ll_filter);
		EditText editText_filter = (EditText) activity.findViewById(R.id.editText_filter);
		return new FilterEditTextController(activity, ll_filter, editText_filter);
	}

	/**
	 * Returns false for ids it does not handle, so the caller can fall back to
	 * super.onOptionsItemSelected. The list and map items delegate to helpers that return true.
	 */
	public static boolean handleMenuItem(BaseFragmentActivity activity, FilterEditTextController controller, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.finish();
				return true;
			case R.id.menu_search:
				toggleFilter(controller);
				return true;
			case R.id.menu_list:
				return goBackToList(activity, controller);
			case R.id.menu_map:
				return showMap(activity, controller);
			case R.id.menu_settings:
				DiscountsSelectCardsDashboardActivity.start(activity);
				return true;
		}
		return false;
	}

	/**
	 * While the filter is open, back only closes and clears it. Otherwise the base back handling
	 * runs first, and the search bar is shown again if filtered text remains.
	 */
	@Override
	public void onBackPressed() {
		if(filterController.isVisible()) {
			filterController.hideSearch();
			filterController.clearEditText();
		} else {
			superOnBackPressed();
			if (filterController.hasFilteredText()) {
				filterController.showSearch();
			}
		}
	}

	/**
	 * Returning false tells the framework that no system search was started; the in-screen filter
	 * is toggled instead.
	 */
	@Override
	public boolean onSearchRequested() {
		toggleFilterSearch();
		return false;
	}

	public final void toggleFilterSearch() {
		toggleFilter(filterController);
	}

	/**
	 * Hiding the filter also clears its text; showing it leaves the text untouched.
	 */
	public static void toggleFilter(FilterEditTextController controller) {
		if (controller.isVisible()) {
			controller.hideSearch();
			controller.clearEditText();
		} else {
			controller.showSearch();
		}
	}

	/**
	 * Calls the base back handling to leave the current fragment, then reopens the search bar
	 * without the default argument when filtered text remains.
	 */
	public static boolean goBackToList(final BaseFragmentActivity activity, FilterEditTextController controller) {
		activity.superOnBackPressed();
		if (controller.hasFilteredText()) {
			controller.showSearch(false);
		}
		return true;
	}

	/**
	 * Does nothing unless the location service is connected, yet still returns true, so the menu
	 * item always counts as handled.
	 */
	public static boolean showMap(final BaseFragmentActivity activity, FilterEditTextController controller) {
		if (activity.isLocationServiceConnected()) {
			controller.hideSearch();
			FragmentManager fm = activity.getSupportFragmentManager();
			EditText editText_filter = (EditText) activity.findViewById(R.id.editText_filter);
			FilterArgs args = null;
			// Args are created only for non-blank text, and the untrimmed text is stored: "  pizza
			// " is passed as-is, while "   " gives null args.
			if (!TextUtils.isEmpty(editText_filter.getText().toString().trim())) {
				args = new FilterArgs();
				args.filterText = editText_filter.getText().toString();
			}
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			Fragment fragment = DiscountsMapFragment.newInstance(activity, args);
			fragmentTransaction.replace(R.id.fragment_Content, fragment);
			// On the back stack, so back or the list item returns from the map.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		clearFilterWatcher(this);
		super.onDestroy();
	}

	/**
	 * Removes the watcher that setupCatScreen kept in the tag. The instanceof check also covers a
	 * missing view or a tag of another type.
	 */
	public static void clearFilterWatcher(BaseFragmentActivity activity) {
		EditText editText_filter = (EditText) activity.findViewById(R.id.editText_filter);
		// remove текстватчера
		if (editText_filter != null && editText_filter.getTag() instanceof TextWatcher) {
			editText_filter.removeTextChangedListener((TextWatcher) editText_filter.getTag());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (handleMenuItem(this, filterController, item)) return true;

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Passed to the TextWatcherDiscountFilter constructor in setupCatScreen.
	 */
	public static final int DEFAULT_PHONE_REQUEST_DALEY = 600;

	public static void setupCatScreen(final BaseFragmentActivity activity) {
		activity.setContentView(R.layout.activity_discounts_cat);

		// Установить фильтр
		EditText editText_filter = (EditText) activity.findViewById(R.id.editText_filter);
		// The watcher asks createLastApplyRunnable for a Runnable for a given text; each one is a
		// FilterApplyRunnable bound to this activity.
		TextWatcherDiscountFilter filterWatcher = new TextWatcherDiscountFilter(DEFAULT_PHONE_REQUEST_DALEY) {
			@Override
			public Runnable createLastApplyRunnable(String filterText) {
				return new FilterApplyRunnable(activity, filterText);
			}
		};
		editText_filter.addTextChangedListener(filterWatcher);
		// Kept in the tag so that clearFilterWatcher can find and remove the same watcher later.
		editText_filter.setTag(filterWatcher);

		// фрагмент
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		DiscountsCatFragment.OnItemClickListener listener = new DiscountsCatFragment.OnItemClickListener() {
			@Override
			public void onItemClick(DiscountCatItem discountCatItem) {
				// The activity's base class decides whether the dashboard or the menu variant of
				// the discounts screen opens; an activity with neither base opens nothing.
				if (activity instanceof DiscountBaseDashboardActivity) {
					DiscountsDashboardActivity.start(activity, discountCatItem);
				} else if (activity instanceof DiscountBaseMenuActivity)  {
					DiscountsMenuActivity.start(activity, discountCatItem);
				}
			}
		};
		DiscountsCatFragment fragment = DiscountsCatFragment.newInstance(listener);
		fragmentTransaction.replace(R.id.fragment_Content, fragment);
		fragmentTransaction.commit();
	}

	////////////////////////////////////////////////////////////////////////////////////
	/////// Ф и л ь т р  //////////////////////////////////////////////////////////////

	/** Применяет введённый текст фильтра */
	public static class FilterApplyRunnable implements Runnable {
		/**
		 * Must not be null, because run trims it.
		 */
		public final String filterText;

		public BaseFragmentActivity activity;

		public FilterApplyRunnable(BaseFragmentActivity activity, String filterText) {
			this.activity = activity;
			this.filterText = filterText;
		}

		public static BaseFragmentActivity getActivity(FilterApplyRunnable runnable) {
			return runnable.activity;
		}

		/**
		 * Acts only when fragment_Content holds the category list or a discounts list; any other
		 * fragment, such as the map, is left alone.
		 */
		@Override
		public void run() {
			FragmentManager fm = activity.getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.fragment_Content);
			if (fragment instanceof DiscountsCatFragment) {
				showResults(fm);
			} else if (fragment instanceof DiscountsFragment) {
				applyFilter(fm, (DiscountsFragment) fragment);
			}
		}

		/**
		 * Blank text pops the filtered list to return to the categories. The pop is skipped once
		 * state is saved, because popBackStackImmediate throws at that point. Non-blank text
		 * updates the existing fragment's filter args in place.
		 */
		public final void applyFilter(FragmentManager fm, DiscountsFragment fragment) {
			if (TextUtils.isEmpty(filterText.trim())) {
				if (!fm.isStateSaved()) {
					fm.popBackStackImmediate();
				}
			} else {
				FilterArgs filterArgs = fragment.getFilterArgs();
				filterArgs.filterText = filterText;
				fragment.setFilterArgs(filterArgs);
			}
		}

		/**
		 * Blank text adds nothing. Non-blank text replaces the category list with a
		 * DiscountsFragment filtered by that text and puts it on the back stack, so a later blank
		 * filter can pop it.
		 */
		public final void showResults(FragmentManager fm) {
			if (!TextUtils.isEmpty(filterText.trim())) {
				FragmentTransaction fragmentTransaction = fm.beginTransaction();

				DiscountsFragment.OnItemClickListener onLongItemClickListener = new DiscountsFragment.OnItemClickListener() {
					@Override
					public void onItemClick(Long companyId, Long companyPointId, String applyText) {
						DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
						params.companyPointId = companyPointId;
						params.companyId = companyId;
						// Opened from a filtered search, the details are requested with all of the
						// company's points.
						params.showAllPoints = true;
						if (activity instanceof DiscountBaseDashboardActivity) {
							DiscountsDetailDashboardActivity.start(activity, params);
						} else if (activity instanceof DiscountBaseMenuActivity) {
							DiscountsDetailMenuActivity.start(activity, params);
						}
					}
				};
				FilterArgs filterArgs = new FilterArgs();
				filterArgs.filterText = filterText;
				DiscountsFragment fragment = DiscountsFragment.newInstance(filterArgs, onLongItemClickListener);
				fragmentTransaction.replace(R.id.fragment_Content, fragment);
				fragmentTransaction.addToBackStack(null);
				// commitAllowingStateLoss avoids the exception a plain commit throws when the
				// runnable runs after state is saved.
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

}
