/*
 * Runs a two-pane tablet discounts screen: the left pane holds a category list, filtered discount
 * lists or detail views, and the main pane holds a map, and both are swapped with fragment
 * transactions on the activity's manager. Static helpers send local broadcasts that ActionReceiver
 * turns into left-pane changes or map actions; it is registered in onResume and unregistered in
 * onPause. Text typed in the filter field reaches FilterTextRunnable through
 * TextWatcherDiscountFilter, and BackStackListener rebuilds the search field's visibility and the
 * map's FilterArgs after every back-stack change. Remote request callbacks, keyed by the three tag
 * constants, drive the refresh animations and the update dialog.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.service.RemoteRequest;
import ru.raltenor.discounts.ui.AlertDialogFragment;
import ru.raltenor.discounts.ui.edittext.ClearableEditText;
import ru.raltenor.discounts.utils.AlertDialogUtils;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;

public class DiscountsTabletFragment extends BaseFragment
{
	/**
	 * Extra keys shared by the static senders and ActionReceiver; a sender leaves a key out when
	 * its value is null or empty, and the receiver checks for its presence.
	 */
	public static final String EXTRA_COMPANY_IDS = "extra_company_ids";
	public static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";
	public static final String EXTRA_COMPANY_POINT_ID = "extra_company_point_id";
	public static final String EXTRA_COMPANY_NAME = "extra_company_name";

	public static final String TAG = DiscountsTabletFragment.class.getSimpleName();

	/**
	 * Request tags handed to RemoteRequest and switched on in onRemoteRunning, onRemoteFinished
	 * and onRemoteError, where any other value throws UnsupportedOperationException. The FORCE tag
	 * differs only in showUpdateResult, which reports that there are no updates just for it.
	 */
	public static final int TAG_CHECK_DISCOUNTS_UPDATE = 1;
	public static final int TAG_DISCOUNTS_UPDATE = 2;
	public static final int TAG_CHECK_DISCOUNTS_UPDATE_FORCE = 3;

	public static final int TIMEOUT_BEFORE_UPDATE_DISCOUNTS = 500;

	/**
	 * Non-null only while added to the filter field; the null checks in attachTextWatcher and
	 * detachTextWatcher keep it from being added twice or removed when absent.
	 */
	public TextWatcherDiscountFilter textWatcher;
	/**
	 * Replaced by a fresh ActionReceiver on each onResume and unregistered in onPause, so
	 * broadcasts are handled only while the fragment is resumed.
	 */
	public BroadcastReceiver broadcastReceiver;

	public static final String ACTION_SHOW_COMPANY_POINT = "action_show_company_point";
	public static final String ACTION_UPDATE_SELECTED_CARDS = "action_update_selected_cards";
	public static final String ACTION_SHOW_BALLOON_OF_COMPANY_POINT = "action_show_balloon_of_company_point";
	/**
	 * Kept in the fragment rather than the view so that onViewCreated can restore the filter
	 * field's visibility after the view is rebuilt.
	 */
	public boolean searchVisible = true;
	/**
	 * Set by the first startUpdateCheck call; onViewCreated runs again whenever the view is
	 * recreated, and this flag stops the check from repeating for the same instance.
	 */
	public boolean updateStarted = false;

	/**
	 * The receiver forwards the id to the main pane only when it is a DiscountsMapFragment; with
	 * no resumed instance registered, the broadcast has no effect.
	 */
	public static void showBalloonOfCompanyPoint(Context context, long companyPointId)
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
		intent.putExtra(EXTRA_COMPANY_POINT_ID, companyPointId);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Only non-empty values are attached. If both arrays are empty, the receiver shows a
	 * point-not-found toast and leaves the panes alone.
	 */
	public static void showInfoInList(Context context,
	                                  long[] companyIds,
	                                  long[] companyPointIds,
	                                  String companyName)
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_SHOW_COMPANY_POINT);
		if (!ArrayUtils.isEmpty(companyPointIds))
		{
			intent.putExtra(EXTRA_COMPANY_POINT_IDS, companyPointIds);
		}
		if (!TextUtils.isEmpty(companyName))
		{
			intent.putExtra(EXTRA_COMPANY_NAME, companyName);
		}
		if (!ArrayUtils.isEmpty(companyIds))
		{
			intent.putExtra(EXTRA_COMPANY_IDS, companyIds);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Each resumed instance's receiver asks both panes to refresh if they implement
	 * UpdateSelectedCards.
	 */
	public static void updateSelectedCardsInAllFragments(Context context)
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(ACTION_UPDATE_SELECTED_CARDS);
		localBroadcastManager.sendBroadcast(intent);
	}

	public static DiscountsTabletFragment newInstance()
	{
		DiscountsTabletFragment result = new DiscountsTabletFragment();
		Bundle bundle = new Bundle();
		result.setArguments(bundle);
		return result;
	}

	public static void showMainFragmentsOf(DiscountsTabletFragment fragment)
	{
		fragment.showMainFragments();
	}

	/**
	 * Fills both panes in one transaction: the category list with a listener that opens category
	 * lists, and the map with empty FilterArgs. It is posted to the UI thread so it can be called
	 * from other threads. commitAllowingStateLoss lets it run after state is saved without
	 * throwing; it does nothing when the fragment has no activity.
	 */
	public final void showMainFragments()
	{
		if(getActivity() == null)
		{
			return;
		}
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				Fragment leftFragment = DiscountsCatFragment.newInstance(createCatItemClickListener());
				transaction.replace(R.id.fl_leftContent, leftFragment);

				FilterArgs filterArgs = new FilterArgs();
				Fragment mainFragment = DiscountsMapFragment.newInstance(getActivity(), filterArgs);
				transaction.replace(R.id.fl_mainContent, mainFragment);
				transaction.commitAllowingStateLoss();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so the settings item is inflated and then toggled in onPostPrepareOptionsMenu.
		setHasOptionsMenu(true);
		setHasRecreateViewOnConfigurationChange(true);
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.ib_menu_settings, menu);
		super.onCreateActionBarOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_discountstablet, container, false);
	}

	@Override
	public void onDestroyView()
	{
		// Runs before super so that findTextFilter still finds the field; dropping the watcher
		// here lets attachTextWatcher add a fresh one to the rebuilt view.
		detachTextWatcher();

		super.onDestroyView();
	}

	/**
	 * Chains the update download. The dialog's onSuccess asks RemoteRequest to stop, passing a
	 * cancel message box built on this object. When that box reports onCancel, the stored update
	 * time is read asynchronously, and backgroundResult starts the discounts download with that
	 * time.
	 */
	public class UpdateDialogCallback implements
			AlertDialogFragment.OnSuccessListener,
			PrefsExchanger.ExchangerCallback<String>,
			CancelMessageBoxesController.CancelCallback
	{
		@Override
		public void onSuccess()
		{
			RemoteRequest.stopWithCallback(getActivity(),
					createCancelMessageBox(UpdateDialogCallback.this));
		}

		@Override
		public void onCancel()
		{
			readUpdateTime(UpdateDialogCallback.this);
		}

		@Override
		public void backgroundResult(String result)
		{
			startDiscountsUpdate(result);
		}

		public final void readUpdateTime(PrefsExchanger.ExchangerCallback<String> callback)
		{
			// The stored value for the key is delivered to the callback's backgroundResult.
			PrefsMain.getExchanger().readStringAsync(getActivity(),
					"discounts_update_time", callback);
		}

		public final void startDiscountsUpdate(String discountsUpdateTime)
		{
			// Uses TAG_DISCOUNTS_UPDATE, so the remote callbacks show the progress-bar animation
			// rather than the refresh-button one.
			RemoteRequest.startGetDiscounts(getActivity(), getMessageBox(), TAG_DISCOUNTS_UPDATE,
					discountsUpdateTime);
		}
	}


	/**
	 * Returns null before the view exists or after it is destroyed; callers that dereference the
	 * result need a live view.
	 */
	public final ClearableEditText findTextFilter()
	{
		if(getView() == null)
		{
			return null;
		}
		return (ClearableEditText) getView().findViewById(R.id.cet_textFilter);
	}

	/**
	 * Built by the text watcher for the latest filter text. It acts according to the type of the
	 * current left pane, so typing from the category list and typing within a list take different
	 * paths.
	 */
	public class FilterTextRunnable implements Runnable
	{
		public String filterText;

		public FilterTextRunnable(String filterText)
		{
			this.filterText = filterText;
		}

		/**
		 * From the category list, empty text only clears the map filter. Any other text pushes a
		 * text-filtered DiscountsFragment onto the back stack with the search title, and filters
		 * the map with the same args.
		 */
		public final void openFilteredList(FragmentManager fm)
		{
			if (TextUtils.isEmpty(filterText))
			{
				goneOtherItems(null);
			}
			else
			{
				DiscountsFragment.OnItemClickListener clickListener = createDiscountItemClickListener();

				FilterArgs filterArgs = new FilterArgs();
				filterArgs.filterText = filterText;

				DiscountsFragment fragment = DiscountsFragment.newInstance(filterArgs, clickListener);
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.fl_leftContent, fragment);
				transaction.addToBackStack(null);
				transaction.setBreadCrumbShortTitle(R.string.poisk);
				transaction.commit();

				goneOtherItems(filterArgs);
			}
		}

		/**
		 * Pops only when exactly one back-stack entry exists and state is not saved, because
		 * popBackStackImmediate throws after state is saved. In every other case the text is
		 * written into the existing fragment's FilterArgs with no new transaction, so further
		 * typing never adds back-stack entries.
		 */
		public final void updateFilteredList(FragmentManager fm, DiscountsFragment fragment)
		{
			// когда нет текста , очищаем backstack, showAll
			if (TextUtils.isEmpty(filterText) && fm.getBackStackEntryCount() == 1 && !fm.isStateSaved())
			{
				fm.popBackStackImmediate();
				goneOtherItems(null);
			}
			else
			{
				FilterArgs filterArgs = fragment.getFilterArgs();
				filterArgs.filterText = filterText;

				fragment.setFilterArgs(filterArgs);

				goneOtherItems(filterArgs);
			}
		}

		@Override
		public void run()
		{
			// The runnable may run after the fragment has left its activity; these checks turn
			// that case into a no-op.
			if(getActivity() != null && isAttached() && isAdded())
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment leftFragment = fm.findFragmentById(R.id.fl_leftContent);
				// Other left-pane types, such as detail views, ignore the filter text.
				if (leftFragment instanceof DiscountsCatFragment)
				{
					openFilteredList(fm);
				}
				else if (leftFragment instanceof DiscountsFragment)
				{
					updateFilteredList(fm, (DiscountsFragment) leftFragment);
				}
			}
		}
	}

	/**
	 * The anonymous subclass supplies a FilterTextRunnable for each text;
	 * TextWatcherDiscountFilter decides when that runnable is run.
	 */
	public final void attachTextWatcher()
	{
		if (textWatcher == null && findTextFilter() != null)
		{
			textWatcher = new TextWatcherDiscountFilter()
			{
				@Override
				public Runnable createLastApplyRunnable(String filterText)
				{
					return new FilterTextRunnable(filterText);
				}
			};
			findTextFilter().addTextChangedListener(textWatcher);
		}
	}

	public final void detachTextWatcher()
	{
		if (textWatcher != null && findTextFilter() != null)
		{
			findTextFilter().removeTextChangedListener(textWatcher);
			textWatcher = null;
		}
	}

	/**
	 * Requires a live view, since the field returned by findTextFilter is used without a null
	 * check.
	 */
	public final void setSearchVisible(boolean visible)
	{
		searchVisible = visible;
		if (visible)
		{
			findTextFilter().setVisibility(View.VISIBLE);
		}
		else
		{
			findTextFilter().setVisibility(View.GONE);
		}
	}

	/**
	 * Removes both pane fragments in one transaction so they do not stay in the activity after
	 * this host leaves. The commit is skipped while the activity is finishing, and any exception
	 * it throws is logged instead of propagated.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		final FragmentActivity activity = getActivity();
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment left = fm.findFragmentById(R.id.fl_leftContent);
		Fragment main = fm.findFragmentById(R.id.fl_mainContent);
		if (left != null || main != null)
		{
			FragmentTransaction transaction = fm.beginTransaction();
			if (left != null)
			{
				transaction.remove(left);
			}
			if (main != null)
			{
				transaction.remove(main);
			}
			try
			{
				if(getActivity() != null && !getActivity().isFinishing())
				{
					transaction.commitAllowingStateLoss();
				}
			}
			catch (Exception e)
			{
				Logger.e(e);
			}
		}
	}

	/**
	 * Null args means no filtering. The args are forwarded only when the main pane is the map; any
	 * other main fragment is left alone.
	 */
	public final void goneOtherItems(FilterArgs args)
	{
		Fragment fragment = getActivity().getSupportFragmentManager()
				.findFragmentById(
						R.id.fl_mainContent);
		if (fragment instanceof DiscountsMapFragment)
		{
			((DiscountsMapFragment) fragment).goneOtherItems(args);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Mirrors onResume, so the back-stack listener and the receiver are active only between
		// resume and pause.
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(
				backStackListener);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.menu_settings);
		if(item != null)
		{
			// Shown or hidden from a global options flag each time the menu is prepared.
			item.setVisible(RaltenorDiscounts.Options.cardFilterEnabled);
		}
		super.onPostPrepareOptionsMenu(menu);
	}

	@Override
	public void onRemoteError(int type, Bundle bundle)
	{
		// Resets the same UI as onRemoteFinished but shows no update result.
		switch (type)
		{
			case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
			case TAG_CHECK_DISCOUNTS_UPDATE:
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				setVisibilityRefreshButton(true);
				break;

			case TAG_DISCOUNTS_UPDATE:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;

			default:
				throw new UnsupportedOperationException("no such tag with id=" + type);
		}
	}

	/**
	 * After any push or pop, reads the fragment now in the left pane and sets the search field's
	 * visibility and the map filter to match it.
	 */
	public class BackStackListener implements FragmentManager.OnBackStackChangedListener {
		@Override
		public void onBackStackChanged()
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment left = fm.findFragmentById(R.id.fl_leftContent);
			if (left instanceof DiscountsCatFragment)
			{
				setSearchVisible(true);
				// Because the watcher is attached to this field, clearing the text also notifies
				// it; with the category list in place, its runnable only clears the map filter.
				findTextFilter().setText("");
				findTextFilter().clearFocus();
				goneOtherItems(null);

			}
			else if (left instanceof DiscountsFragment)
			{
				// Search stays visible only when the list is the single back-stack entry, as with
				// a search or category list opened from the categories. Non-empty typed text then
				// replaces the filter text in the args sent to the map.
				setSearchVisible(fm.getBackStackEntryCount() == 1);
				DiscountsFragment discountsFragment = (DiscountsFragment) left;
				FilterArgs filterArgs = discountsFragment.getFilterArgs();
				if (findTextFilter().getVisibility() == View.VISIBLE)
				{
					String current = findTextFilter().getText().toString();
					if (!TextUtils.isEmpty(current))
					{
						filterArgs.filterText = current;
					}
				}

				goneOtherItems(filterArgs);
			}
			else if (left instanceof DiscountsDetailFragment)
			{
				setSearchVisible(false);
				FilterArgs filterArgs = new FilterArgs();
				DiscountsDetailFragment df = (DiscountsDetailFragment) left;
				DiscountsDetailFragment.Params params = df.getParams();
				// showAllPoints is true when the detail was opened from a list, and the map is
				// then filtered by company only. It is false when opened for one point, and the
				// map is then also narrowed to that point id.
				if (params.companyPointId != null && !params.showAllPoints)
				{
					filterArgs.companyPointIds = new Long[]{params.companyPointId};
				}
				if (params.companyId != null)
				{
					filterArgs.companyIds = new Long[] {params.companyId};
				}
				filterArgs.discountCatId = params.categoryId;
				goneOtherItems(filterArgs);
			}
			else if (left instanceof AllPointsFragment)
			{
				setSearchVisible(false);
				FilterArgs filterArgs = new FilterArgs();
				AllPointsFragment df = (AllPointsFragment) left;
				if (df.getCompanyId() != null)
				{
					filterArgs.companyIds = new Long[]{df.getCompanyId()};
				}
				goneOtherItems(filterArgs);
			}
			else if (left instanceof DetailsPointFragment)
			{
				setSearchVisible(false);
				FilterArgs filterArgs = new FilterArgs();
				DetailsPointFragment df = (DetailsPointFragment) left;
				if (df.getCompanyPointItem() != null)
				{
					filterArgs.companyPointIds = new Long[]{df.getCompanyPointItem().id};
				}
				goneOtherItems(filterArgs);
			}
		}
	}

	/**
	 * Implemented by pane fragments that should refresh when ACTION_UPDATE_SELECTED_CARDS arrives.
	 */
	public interface UpdateSelectedCards {
		void updateSelectedCards();
	}

	@Override
	public void onRemoteFinished(int type, Bundle bundle)
	{
		switch (type)
		{
			case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
			case TAG_CHECK_DISCOUNTS_UPDATE:
				// Check requests stop the custom-view animation, rebuild the menu so the refresh
				// button returns, and then report the result.
				stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				setVisibilityRefreshButton(true);
				showUpdateResult(type, bundle);
				break;
				
			case TAG_DISCOUNTS_UPDATE:
				stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
				
			default:
				throw new UnsupportedOperationException("no such tag with id=" + type);
		}
	}

	@Override
	public void onRemoteRunning(int type, Bundle bundle)
	{
		switch (type)
		{
			case TAG_CHECK_DISCOUNTS_UPDATE_FORCE:
			case TAG_CHECK_DISCOUNTS_UPDATE:
				// The refresh button is hidden through a menu rebuild while the check runs, and
				// restored when the check finishes or fails.
				startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
				setVisibilityRefreshButton(false);
				break;

			case TAG_DISCOUNTS_UPDATE:
				startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				break;
				
			default:
				throw new UnsupportedOperationException("no such tag with id=" + type);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().getSupportFragmentManager()
				.addOnBackStackChangedListener(backStackListener);
		// A new receiver is created on each resume, listening for the three actions the static
		// helpers send.
		broadcastReceiver = new ActionReceiver();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter(ACTION_SHOW_COMPANY_POINT);
		intentFilter.addAction(ACTION_UPDATE_SELECTED_CARDS);
		intentFilter.addAction(ACTION_SHOW_BALLOON_OF_COMPANY_POINT);
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Attaches the watcher before restoring visibility, then starts the update check, which
		// runs only once per instance.
		attachTextWatcher();
		setSearchVisible(searchVisible);
		startUpdateCheck();
	}

	// The refresh button state is picked up when the options menu is rebuilt.
	public void setVisibilityRefreshButton(boolean visible)
	{
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Runs DbCheckTask with the activity; updateStarted is never reset here, so later calls return
	 * at once.
	 */
	public final void startUpdateCheck()
	{
		if (updateStarted)
		{
			return;
		}
		updateStarted = true;
		DbCheckTask dbCheckTask = new DbCheckTask(this);
		dbCheckTask.execute(getActivity());
	}

	/**
	 * Reads the serialized response from the finished request's bundle. An update counts only when
	 * checkResult is true and updateSize is set. For example, 5242880 bytes / 1048576 = 5.0, which
	 * cleanNumberDouble formats into the message. The confirm dialog then uses
	 * UpdateDialogCallback. With no update, only a forced check shows the no-updates dialog; a
	 * plain check stays silent.
	 */
	public final void showUpdateResult(int tag, Bundle bundle)
	{
		CheckUpdateResponse checkUpdateResponse = (CheckUpdateResponse)
				bundle.getSerializable("extra_results");
		boolean hasUpdate = false;
		if (checkUpdateResponse.checkResult != null && checkUpdateResponse.checkResult)
		{
			if (checkUpdateResponse.updateSize != null)
			{
				hasUpdate = true;

				double siSize = checkUpdateResponse.updateSize / (1024. * 1024.);
				String updateSize = cleanNumberDouble(siSize);

				String msg = getString(R.string.skachat_obnovleniya_x_mb, updateSize);
				UpdateDialogCallback updateDialogCallback = new UpdateDialogCallback();
				AlertDialogUtils.show(
						getActivity(),
						getString(R.string.skidki), msg, updateDialogCallback,
						AlertDialogFragment.OnCancelListener.EMPTY);
			}
		}
		if (!hasUpdate && tag == TAG_CHECK_DISCOUNTS_UPDATE_FORCE)
		{
			String msg = getString(R.string.net_dostupnih_obnovleniy);
			AlertDialogUtils.show(getActivity(),
					getString(R.string.skidki),
					msg);
		}
	}

	/**
	 * Opens a detail view with showAllPoints true and pushes it onto the back stack with the
	 * company name as breadcrumb; BackStackListener then filters the map by company.
	 */
	public final DiscountsFragment.OnItemClickListener createDiscountItemClickListener()
	{
		return new DiscountsFragment.OnItemClickListener()
		{
			@Override
			public void onItemClick(final Long companyId, final Long companyPointId,
			                        final String companyName)
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				DiscountsDetailFragment.Params detailParams =
						new DiscountsDetailFragment.Params();
				detailParams.showAllPoints = true;
				detailParams.companyPointId = companyPointId;
				detailParams.companyId = companyId;
				detailParams.companyName = companyName;

				Fragment leftFragment = DiscountsDetailFragment.newInstance(
						detailParams);

				transaction.replace(
						R.id.fl_leftContent, leftFragment);

				transaction.addToBackStack(null);
				transaction.setBreadCrumbShortTitle(companyName);

				transaction.commit();
			}
		};
	}

	/**
	 * Pushes a DiscountsFragment filtered by the tapped category's id, titled with its name; its
	 * items open details through createDiscountItemClickListener.
	 */
	public final DiscountsCatFragment.OnItemClickListener createCatItemClickListener() {
		return new DiscountsCatFragment.OnItemClickListener() {
			@Override
			public void onItemClick(final DiscountCatItem cat)
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				DiscountsFragment.OnItemClickListener clickListener =
						createDiscountItemClickListener();

				FilterArgs filterArgs = new FilterArgs();
				filterArgs.discountCatId = cat.id;
				DiscountsFragment leftFragment = DiscountsFragment.newInstance(
						filterArgs,
						clickListener);
				transaction.replace(
						R.id.fl_leftContent, leftFragment);
				transaction.addToBackStack(null);
				transaction.setBreadCrumbShortTitle(cat.name);
				transaction.commit();
			}
		};
	}

	/**
	 * A single instance, so the same reference is added in onResume and removed in onPause.
	 */
	public FragmentManager.OnBackStackChangedListener backStackListener = new BackStackListener();

	public class ActionReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Unknown actions fall through without effect.
			String action = intent.getAction();
			if (ACTION_SHOW_COMPANY_POINT.equals(action))
			{
				handleShowCompanyPoint(context, intent);
			}
			else if (ACTION_UPDATE_SELECTED_CARDS.equals(action))
			{
				updateSelectedCardsInFragments();
			}
			else if (ACTION_SHOW_BALLOON_OF_COMPANY_POINT.equals(action))
			{
				// A missing extra gives -1, which is still forwarded to the map.
				long companyPointId = intent.getLongExtra(EXTRA_COMPANY_POINT_ID, -1);
				showBalloonOfPoint(companyPointId);
			}
		}

		/**
		 * When both id arrays are null or empty, a toast replaces navigation. Otherwise both
		 * arrays, which may be null, and the optional name go to showCompanyPoints.
		 */
		public final void handleShowCompanyPoint(Context context, Intent intent)
		{
			long[] companyIds = getCompanyIds(intent);
			long[] companyPointIds = getCompanyPointIds(intent);
			if (ArrayUtils.isEmpty(companyIds) && ArrayUtils.isEmpty(companyPointIds))
			{
				showPointNotFound(context);
				return;
			}
			String companyName = getCompanyName(intent);
			showCompanyPoints(companyIds, companyPointIds, companyName);
		}

		public final String getCompanyName(Intent intent)
		{
			// Returns null when the sender left the name out because it was empty.
			return !intent.hasExtra(EXTRA_COMPANY_NAME) ?
					null :
					intent.getStringExtra(EXTRA_COMPANY_NAME);
		}

		public final long[] getCompanyIds(Intent intent)
		{
			return
					intent.getLongArrayExtra(EXTRA_COMPANY_IDS);
		}

		public final long[] getCompanyPointIds(Intent intent)
		{
			return !intent.hasExtra(EXTRA_COMPANY_POINT_IDS) ?
					null :
					intent.getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
		}

		public final void showPointNotFound(Context context)
		{
			Toast.makeText(context, R.string.torgovaya_tochka_ne_naydena,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Acts only when the main pane is the map; otherwise the id is dropped.
	 */
	public final void showBalloonOfPoint(long companyPointId)
	{
		Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);
		if (mainFragment instanceof DiscountsMapFragment)
		{
			((DiscountsMapFragment)mainFragment).showBalloonOfCompanyPoint(companyPointId);
		}
	}


	public final void showCompanyPoints(long[] companyIds, long[] companyPointIds, String companyName)
	{
		// Posted to the UI thread because it commits a fragment transaction.
		getActivity().runOnUiThread(new ShowCompanyPointRunnable(companyIds, companyPointIds,
				companyName));
	}

	public final void updateSelectedCardsInFragments()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Both panes are checked; each fragment that implements UpdateSelectedCards
				// refreshes itself.
				int[] ids = new int[]{R.id.fl_leftContent, R.id.fl_mainContent};
				for (int id : ids)
				{
					Fragment fragment = fm.findFragmentById(id);
					if (fragment instanceof UpdateSelectedCards)
					{
						((UpdateSelectedCards) fragment).updateSelectedCards();
					}
				}
			}
		});
	}

	/**
	 * Replaces the left pane with a detail or list for the broadcast ids and adds a back-stack
	 * entry. A null fragment from chooseFragment means that view is already on screen, so nothing
	 * is committed.
	 */
	public class ShowCompanyPointRunnable implements Runnable
	{

		public final long[] companyPointIds;
		public final long[] companyIds;
		public final String companyName;

		public ShowCompanyPointRunnable(long[] companyIds, long[] companyPointIds,
		                                String companyName)
		{
			this.companyPointIds = companyPointIds;
			this.companyIds = companyIds;
			this.companyName = companyName;
		}

		@Override
		public void run()
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = chooseFragment();
			if (fragment == null)
			{
				return;
			}
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fl_leftContent, fragment);
			transaction.addToBackStack(null);
			transaction.setBreadCrumbShortTitle(getBreadCrumbTitle());
			transaction.commit();
		}

		/**
		 * A non-empty name wins. Otherwise the count comes from the point ids, or else from the
		 * company ids. For example, three point ids and no name give count 3 for the plural
		 * string, and no ids give 0.
		 */
		public final String getBreadCrumbTitle()
		{
			boolean hasName = !TextUtils.isEmpty(companyName);

			if (hasName)
			{
				return companyName;
			}

			int count = 0;

			if (companyPointIds != null && companyPointIds.length > 0)
			{
				count = companyPointIds.length;
			}
			else if (companyIds != null && companyIds.length > 0)
			{
				count = companyIds.length;
			}

			return getResources().getQuantityString(R.plurals.x_tochek, count, count);
		}

		/**
		 * Exactly one point id leads to a detail view. Several point ids, or company ids alone,
		 * lead to a list.
		 */
		public final Fragment chooseFragment()
		{
			final boolean hasPointId = !ArrayUtils.isEmpty(companyPointIds) &&
					companyPointIds.length == 1;

			if (hasPointId)
			{
				return buildDetailFragment();
			}

			return buildDiscountsFragment();
		}

		/**
		 * Indexing companyPointIds[0] relies on chooseFragment calling this only with exactly one
		 * id. Returns null when the left pane already shows a detail for the same point, so
		 * repeated broadcasts do not stack duplicate entries. The name is set after that check
		 * because it plays no part in the comparison.
		 */
		public final DiscountsDetailFragment buildDetailFragment()
		{
			Fragment fragment = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.fl_leftContent);

			DiscountsDetailFragment.Params params =
					new DiscountsDetailFragment.Params();
			params.companyPointId = companyPointIds[0];
			if (!ArrayUtils.isEmpty(companyIds))
			{
				params.companyId = companyIds[0];
			}
			params.showAllPoints = false;

			if (fragment instanceof DiscountsDetailFragment)
			{
				DiscountsDetailFragment discountDetail =
						(DiscountsDetailFragment) fragment;
				if (params.companyPointId.equals(discountDetail.getParams().companyPointId))
				{
					return null;
				}
			}

			params.companyName = companyName;

			return DiscountsDetailFragment.newInstance(params);
		}

		/**
		 * Empty arrays leave the FilterArgs fields unset. The primitive ids are boxed so they can
		 * be compared with the Long arrays stored in the current list's args.
		 */
		public final DiscountsFragment buildDiscountsFragment()
		{
			Fragment fragment = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.fl_leftContent);

			FilterArgs filterArgs = new FilterArgs();
			if (!ArrayUtils.isEmpty(companyIds))
			{
				filterArgs.companyIds = ArrayUtils.toObject(companyIds);
			}

			if (!ArrayUtils.isEmpty(companyPointIds))
			{
				filterArgs.companyPointIds = ArrayUtils.toObject(companyPointIds);
			}

			if (fragment instanceof DiscountsFragment)
			{
				DiscountsFragment discountsFragment = (DiscountsFragment) fragment;

				Long[] existsCompanyIds = discountsFragment.getFilterArgs().companyIds;
				// Both arrays must match to skip: the requested list is then already on screen.
				Long[] existsPointIds = discountsFragment.getFilterArgs().companyPointIds;
				if (ArrayUtils.equalsWithoutSort(filterArgs.companyIds, existsCompanyIds)
						&& ArrayUtils.equalsWithoutSort(filterArgs.companyPointIds, existsPointIds))
				{
					return null;
				}
			}


			// A new item listener is attached, so items in this list open details in the same way
			// as category lists.
			return DiscountsFragment.newInstance(filterArgs, createDiscountItemClickListener());
		}
	}
}
