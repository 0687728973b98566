/*
 * Runs the tablet side menu. It builds the menu rows from resource arrays and drops rows whose
 * feature toggle is off. On a tap it creates that section's content fragment, animates the sliding
 * ActionsContentView panel to a width chosen by screen configuration and section, and then swaps
 * the fragment into R.id.fragment_Content once the panel settles. Widths come from a static table
 * keyed first by screen configuration and then by title string id, and a stack of menu states lets
 * other screens push and pop temporary widths. Local broadcasts, registered only between onResume
 * and onPause, let other screens check or click a row, and an argument can start the screen on the
 * mobile-payment path or card-to-card instead of the first row.
 */
package ru.raltenor.ux.tablet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.flutter.embedding.android.FlutterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsTabletFragment;
import ru.raltenor.feature.FeatureToggle;
import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.ux.geopoints.detail.MapUtils;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.ContactsTabletFragment;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentDataChecker;
import ru.raltenor.ux.ib.ConversionSelectFragment;
import ru.raltenor.ux.ib.MyAccountsFragment;
import ru.raltenor.ux.ib.debt.DebtListFragment;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.pay.PayFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayRecFragment;
import ru.raltenor.ux.ib.pay.opers.TypePaySelectRegionFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.settings.CoverSettingsFragment;
import ru.raltenor.ux.ib.sms.SmsListTabletFragment;
import ru.raltenor.ux.travel.TravelFragment;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Menu rows are identified by title string resource ids throughout: in menuItemIds, in the width
 * table, in currentState and selectedItem, and in the broadcast extra.
 */
public class TabletMenuFragment extends BaseFragment {

	public static final String TAG = TabletMenuFragment.class.getSimpleName();
	
	/**
	 * Broadcast action that only marks the matching row and reports the title to the activity. It
	 * changes no content, unlike ACTION_SET_SELECTED_ITEM, which performs a real item click.
	 */
	public static final String ACTION_SET_MENU_SELECTED_ITEM = "action_set_menu_selected_item";
	
	/**
	 * Extra holding a title string resource id; the receiver reads -1 when it is absent.
	 */
	public static final String EXTRA_SELECTED_ITEM_STRING_RESOURCE_ID = "extra_selected_item_string_resource_id";
	
	public static final String ACTION_SET_SELECTED_ITEM = "action_set_selected_item";

	public ListView menuList;

	public BroadcastReceiver receiver;
	
	public static final String ACTION_SELECT_MENU = "ACTION_SELECT_MENU";
	
	public static final String EXTRA_OPTION_ACTION = "extra_option_action";

	/**
	 * Values for initialAction. This one is also reused as the loader id in selectPayItem and is
	 * matched in MenuLoaderCallbacks.
	 */
	public static final int ACTION_SELECT_MENU_PHONEPAY = 10;

	public static final int ACTION_SELECT_MENU_CARD2CARD = 20;

	public static final int REQUEST_CODE_BARCOD = 1;

	/**
	 * Keys of each row map. createMenuAdapter binds IMAGE to R.id.imageView and TEXT to
	 * R.id.textView, and buildMenuItems writes the same literals.
	 */
	public static final String TEXT = "text";

	public static final String IMAGE = "image";

	/**
	 * Stays 0 when the argument is absent, which applyInitialAction treats as "select the default
	 * row".
	 */
	public int initialAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() is dereferenced directly, so the fragment must be created through
		// newInstance or otherwise be given arguments.
		if (getArguments().containsKey(EXTRA_OPTION_ACTION))
		{
			initialAction = getArguments().getInt(EXTRA_OPTION_ACTION);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Posted to the list's queue so the task runs after the configuration change has been
		// dispatched, not inside this callback.
		menuList.post(new ContentRevealTask(this));
	}

	/**
	 * Key for screens that match neither size flag; initMenuWidth maps it to the portrait table.
	 */
	public static final int SCREEN_CONFIGURATION_UNDEFINED = -1;
	
	public static final int SCREEN_CONFIGURATION_SW600_PORTRAIT = 1;
	
	public static final int SCREEN_CONFIGURATION_SW600_LANDSCAPE = 2;
	
	public static final int SCREEN_CONFIGURATION_SW720_PORTRAIT = 3;
	
	public static final int SCREEN_CONFIGURATION_SW720_LANDSCAPE = 4;

	public static final int DEFAULT_POSITION = 0;

	/**
	 * Title id of the state most recently passed to openMenuState. It is 0 until then, which makes
	 * refreshMenuWidth do nothing.
	 */
	public int currentState;
	
	/**
	 * Stack of temporary states pushed by addMenuState; the last element is the state currently
	 * applied.
	 */
	public LinkedList<MenuState> menuStates = new LinkedList<TabletMenuFragment.MenuState>();

	/**
	 * Title id of the last tapped row, set in choiceMenuItem. removeMenuState falls back to it
	 * when the stack empties.
	 */
	public int selectedItem;

	 /**
	  * Static and shared by every instance. It maps a SCREEN_CONFIGURATION_* key to a
	  * SparseIntArray that maps a title id to a dimension resource id.
	  */
	 public static SparseArrayCompat<SparseIntArray> menuWidths;

	 static {
		 CustomIntentService.ReleaseType.RELEASE.name().equals("RELEASE");
		 // Fills the table when the class loads; getMenuWidth rebuilds it if it is later found
		 // empty.
		 initMenuWidth();
	 }

	 // Accessors for the helper classes of this screen
	 public static void accessRefreshMenuWidth(TabletMenuFragment fragment) {
		 fragment.refreshMenuWidth();
	 }

	 public static void accessUpdateActionBar(TabletMenuFragment fragment) {
		 fragment.updateActionBar();
	 }

	 public static ActionsContentView accessFindActionsView(TabletMenuFragment fragment) {
		 return fragment.findActionsView();
	 }

	 public static void accessNotifyAnimationEnd(TabletMenuFragment fragment, Animation.AnimationListener listener) {
		 fragment.notifyAnimationEnd(listener);
	 }

	 public static void accessCheckListItem(TabletMenuFragment fragment, int position) {
		 fragment.checkListItem(position);
	 }

	 public static List<Integer> accessMenuItemIds(TabletMenuFragment fragment) {
		 return fragment.menuItemIds;
	 }

	 /**
	  * Returns the value it stored so callers can assign and use it in one expression.
	  */
	 public static int accessSetSelectedItem(TabletMenuFragment fragment, int selectedItem) {
		 fragment.selectedItem = selectedItem;
		 return selectedItem;
	 }

	 public static void accessRunOnUiThread(TabletMenuFragment fragment, Runnable runnable) {
		 fragment.runOnUiThread(runnable);
	 }

	 public static void accessReplaceContentFragment(TabletMenuFragment fragment, Fragment contentFragment) {
		 fragment.replaceContentFragment(contentFragment);
	 }

	 public static long accessGetColumnLong(TabletMenuFragment fragment, Cursor cursor, String columnName) {
		 return fragment.getColumnLong(cursor, columnName);
	 }

	 public static boolean accessIsDefaultSpacing(TabletMenuFragment fragment) {
		 return fragment.isDefaultSpacing();
	 }

	 public static int accessFindItemPosition(TabletMenuFragment fragment, int itemTitleResource) {
		 return fragment.findItemPosition(itemTitleResource);
	 }

	 public static int accessDefaultPosition() {
		 return DEFAULT_POSITION;
	 }

	 public static void accessSelectListItem(TabletMenuFragment fragment, int position) {
		 fragment.selectListItem(position);
	 }

	 public static void accessNotifyChangeMenuItem(TabletMenuFragment fragment, int titleResId) {
		 fragment.notifyChangeMenuItem(titleResId);
	 }

	 public static void accessOpenMenuState(TabletMenuFragment fragment, int selectedItem, Animation.AnimationListener listener) {
		 fragment.openMenuState(selectedItem, listener);
	 }

	 public static ListView accessMenuList(TabletMenuFragment fragment) {
		 return fragment.menuList;
	 }

	 public static int accessInitialAction(TabletMenuFragment fragment) {
		 return fragment.initialAction;
	 }
	 
	 /**
	  * option is ACTION_SELECT_MENU_PHONEPAY, ACTION_SELECT_MENU_CARD2CARD, or any other value for
	  * the default first row.
	  */
	 public static TabletMenuFragment newInstance(int option) {
		TabletMenuFragment fragment = new TabletMenuFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_OPTION_ACTION, option);
		fragment.setArguments(args);
		return fragment;
	 }
	 
	 /**
	  * Goes through LocalBroadcastManager, so only an instance between onResume and onPause
	  * receives it. The row is checked and the activity notified, but no fragment is switched.
	  */
	 public static void sendMenuSelectItem(final Context context, final int resourceId)
	 {
			final LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(context);
			final Intent broadcastIntent = new Intent(ACTION_SET_MENU_SELECTED_ITEM);

			broadcastIntent.putExtra(EXTRA_SELECTED_ITEM_STRING_RESOURCE_ID, resourceId);

			broadcastManager.sendBroadcast(broadcastIntent);
	 }

	 /**
	  * The receiver turns this into performItemClick, so the content changes and the unsaved-data
	  * prompt may appear.
	  */
	 public static void sendSelectItem(final Context context, final int resourceId)
	 {
			final LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(context);
			final Intent broadcastIntent = new Intent(ACTION_SET_SELECTED_ITEM);

			broadcastIntent.putExtra(EXTRA_SELECTED_ITEM_STRING_RESOURCE_ID, resourceId);

			broadcastManager.sendBroadcast(broadcastIntent);
	 }
	 
	 public ActionsContentView actionsView;
	
	 public List<Integer> menuItemIds = new ArrayList<Integer>();

	/**
	 * Looks the panel up in the activity layout on first use and caches it, so it needs an
	 * attached activity the first time.
	 */
	public final ActionsContentView findActionsView()
	{
		if (actionsView == null)
		{
			actionsView = (ActionsContentView) 
					getActivity().findViewById(R.id.actionsContentView);
		}
		return actionsView;
	}

	/**
	 * Defers the content swap until the panel animation has finished. titleResId is what the
	 * activity is told and can differ from the row, for example vybor_kursa for the konvertaciya
	 * row.
	 */
	public class FragmentSwitchListener implements Animation.AnimationListener
	{
		public final int titleResId;
		
		public Fragment fragment;

		public FragmentSwitchListener(final Fragment fragment, final int titleResId)
		{
			this.fragment = fragment;
			this.titleResId = titleResId;
		}

		@Override
		public void onAnimationEnd(final Animation animation)
		{
			// The fragment is swapped before the activity is told the new title, so the title
			// update runs against the new content.
			replaceContentFragment(fragment);
			notifyChangeMenuItem(titleResId);
			// animation is null when this is fired through notifyAnimationEnd. For a real
			// animation the listener is detached so the swap cannot run twice.
			if (animation!= null)
				animation.setAnimationListener(null);
		}

		@Override
		public void onAnimationRepeat(final Animation animation)
		{
		}

		@Override
		public void onAnimationStart(final Animation animation)
		{
		}
		
	}

	/**
	 * Optional contract of the host activity for receiving the title id of the section being
	 * shown.
	 */
	public static interface ChangeMenuItemsCallback
	{
		void changeMenuItem(int titleResId);
	}

	/**
	 * Does nothing when the fragment is detached (getActivity() is null, so instanceof fails) or
	 * when the activity does not implement the callback.
	 */
	public final void notifyChangeMenuItem(final int titleResId)
	{
		if (getActivity() instanceof ChangeMenuItemsCallback)
		{
			final ChangeMenuItemsCallback callback = (ChangeMenuItemsCallback) getActivity();
			callback.changeMenuItem(titleResId);
		}
	}
	
	public static class MenuState
	{
		public int menuStateId;

		public MenuState(final int id)
		{
			TabletMenuFragment.MenuState.this.menuStateId = id;
		}
	}

	/**
	 * Matches on display text rather than ids, so a row is hidden only when its text equals
	 * R.string.accruals or R.string.claims and that toggle is off. Every other row is kept.
	 * buildMenuItems calls this in two loops that must agree row for row.
	 */
	public final boolean isItemAvailable(final String title)
	{
		if (title.equals(getString(R.string.accruals)))
		{
			return FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.ACCRUALS);
		}
		else if (title.equals(getString(R.string.claims)))
		{
			return FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.CLAIMS);
		}
		return true;
	}

	
	/**
	 * Holds the position of the last row that actually opened a section. It stays -1 until one of
	 * the switch cases sets it, and the cancel path restores it.
	 */
	public class MenuItemClickListener implements AdapterView.OnItemClickListener {
		
		public final TabletMenuFragment fragment = TabletMenuFragment.this;
		
		public int selectedPosition = -1;
		
		/**
		 * Asks before leaving a form with entered data. Leaving runs the normal choice. Staying
		 * re-checks the previous row, because the ListView has already moved its check mark to the
		 * tapped row.
		 */
		public final void confirmLeaveMenu(final int position, final long id,
				final FragmentManager fragmentManager) {
			final AlertDialogFragment.OnSuccessListener onSuccessListener = new AlertDialogFragment.OnSuccessListener() {
				@Override
				public void onSuccess() {
					choiceMenuItem(position, id);
				}
			};
			final AlertDialogFragment.OnCancelListener onCancelListener = new AlertDialogFragment.OnCancelListener() {
				@Override
				public void onCancel() {
					// With selectedPosition still -1, checkListItem ignores the call and the
					// tapped row stays checked.
					checkListItem(selectedPosition);
				}
			};
			final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
			builder.setTitle(getString(R.string.nekotorie_polya_formi_bili_zapolneni));
			builder.setMessage(getString(R.string.pokinut_razdel_));
			builder.setSuccessListener(getString(R.string.pokinut),
					onSuccessListener);
			builder.setCancelListener(getString(R.string.ostatsya),
					onCancelListener);
			builder.setShowCancelButton(true);
			builder.setShowSuccessButton(true);
			final AlertDialogFragment dialogFragment = builder.build();
			dialogFragment.show(fragmentManager, "HasDataAlertDialogFragment");
		}
		
		/**
		 * Only content fragments implementing BaseFragmentDataChecker can block navigation, and
		 * only when hasData() returns true.
		 */
		public final boolean checkFragmentData(final Fragment currentFragment) {
			
			if (currentFragment == null)
				return false;

			return	(currentFragment instanceof BaseFragmentDataChecker) &&
					((BaseFragmentDataChecker) currentFragment).hasData();
		}
		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// Reads the fragment now in the content container before anything is replaced, so the
			// check applies to the section being left.
			final FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			final Fragment currentFragment = fragmentManager
					.findFragmentById(R.id.fragment_Content);
			final boolean hasData = checkFragmentData(currentFragment);

			if (hasData) {
				confirmLeaveMenu(position, id, fragmentManager);
			} else {
				choiceMenuItem(position, id);		
			}
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * position indexes menuItemIds, which holds the same filtered rows as the adapter. Most
		 * cases build the section fragment and hand it to openMenuState wrapped in
		 * FragmentSwitchListener, so it appears only after the width animation. A title id without
		 * a case throws.
		 */
		public void choiceMenuItem(final int position, final long id) {
			int titleId = menuItemIds.get(position);
			selectedItem = titleId;
			((TabletSessionActivity) requireActivity()).invalidateFlutterFragment();
			switch (titleId)
			{
			case R.string.claims:
				FlutterFragment claims = PageRouterKt.openPageFragmentByUrl(FlutterPage.DOCUMENTS);
				((TabletSessionActivity) requireActivity()).setFlutterFragment(claims);
				// The width state key and the reported title are both the row's own id here.
				openMenuState(titleId, new FragmentSwitchListener(claims, titleId));
				selectedPosition = position;
				break;
			case R.string.accruals:
				FlutterFragment accruals = PageRouterKt.openPageFragmentByUrl(FlutterPage.ACCRUALS);
				((TabletSessionActivity) requireActivity()).setFlutterFragment(accruals);
				openMenuState(titleId, new FragmentSwitchListener(accruals, titleId));
				selectedPosition = position;
				break;
			case R.string.moi_scheta:
				final MyAccountsFragment myAccountsFragment = MyAccountsFragment
						.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(myAccountsFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.plateji:
				final Fragment payFragment = PayFragment.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(payFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.vklady:
				final DepsFragment depsFragment = DepsFragment.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(depsFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.zadoljennost:
				final DebtListFragment debtFragment = DebtListFragment
						.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(debtFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.novosti:
				// Set before the asynchronous check. NewsTypeCallback receives this listener and
				// the title id, and no openMenuState call is made in this case.
				selectedPosition = position;
				ExecutorFactory.isDemoMode(getActivity(), new NewsTypeCallback(this, titleId));
				break;
			case R.string.skidki:
				// The discounts module is initialised on every tap of this row, before its
				// fragment is created.
				RaltenorDiscounts.initDiscounts(new RaltenorDiscounts.Options(false, "https://bank.example/ibMobile/REST/Refs/discounts/1.0/", IdUtils.getDeviceUUID(getContext()), "ru.raltenor.discounts", true, R.style.Theme_Raltenor_BackWithinMenu_Discounts));
				final DiscountsTabletFragment discountsFragment = DiscountsTabletFragment
						.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(discountsFragment, titleId));
				selectedPosition = position;
			    break;
			case R.string.konvertaciya:
				final ConversionSelectFragment converterFragment = ConversionSelectFragment
						.newInstance(ConversionSelectFragment.createAccountChecker());
				// The width state is keyed by the row id, but the activity is told vybor_kursa as
				// the title.
				openMenuState(titleId, new FragmentSwitchListener(converterFragment, R.string.vybor_kursa));
				selectedPosition = position;
				break;
			case R.string.bankomati_i_office:
				RaltenorMaps.Options options = new RaltenorMaps.Options(false, "https://bank.example/ibMobile/REST/Refs",
						IdUtils.getDeviceUUID(getContext()), new RaltenorMaps.EnababilityOptions.Builder().build(), R.color.white);
				// The maps module is initialised with the activity before MapUtils builds the
				// fragment for it.
				RaltenorMaps.initialize(getActivity(), options);
				final Fragment mapFragment = MapUtils.newGeoPointFragment(getActivity());
				openMenuState(titleId, new FragmentSwitchListener(mapFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.puteshestviya:
				final TravelFragment travelFragment = TravelFragment
						.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(travelFragment, R.string.splanirovat_puteshestvie));
				selectedPosition = position;
				break;
			case R.string.svyazatsya_s_bankom:
				final Fragment contactsfragment = ContactsTabletFragment.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(contactsfragment, titleId));
				selectedPosition = position;
				break;
			case R.string.uvedomleniya:
				final SmsListTabletFragment smsFragment = SmsListTabletFragment.newInstance(null, null, true);
				openMenuState(titleId, new FragmentSwitchListener(smsFragment, R.string.poslednie));
				selectedPosition = position;
				break;
			case R.string.nastroyki:
				final CoverSettingsFragment coverSettingsFragment = CoverSettingsFragment.newInstance();
				openMenuState(titleId, new FragmentSwitchListener(coverSettingsFragment, titleId));
				selectedPosition = position;
				break;
			case R.string.vyhod_upper:
				final Activity activity = getActivity();
				// Logout applies only when the host is TabletSessionActivity.
				if (activity instanceof TabletSessionActivity)
					((TabletSessionActivity)activity).doLogout();
				// No section is opened and selectedPosition is not changed, so the check mark
				// returns to the previously opened row.
				menuList.clearChoices();
				menuList.setItemChecked(selectedPosition, true);
				break;
			default:
				throw new UnsupportedOperationException(
						"The handler for listItem with id=" + titleId + " not found");
			}
		}
	}
	 
	 /**
	  * The portrait table maps every key to tab_closed_menu_width. The landscape table maps most
	  * keys to tab_opened_menu_width, but uses tab_closed_menu_width for bankomati_i_office,
	  * novosti, skidki, nastroyki_limitov, shabloni, s_karty_na_kartu, uslugi_mobilnoy_svyazi and
	  * vibor_regiona. Keys such as s_karty_na_kartu, uslugi_mobilnoy_svyazi and vibor_regiona are
	  * states opened from code rather than from rows. Any title missing here makes openMenuState
	  * throw.
	  */
	 public static void initMenuWidth()
	 {
		 // Device medium size, portrait mode
		 menuWidths = new SparseArrayCompat<SparseIntArray>();
		 menuWidths.clear();
		  
		 SparseIntArray arrayPortrait = new SparseIntArray();
		 
		 // SparseIntArray.append keeps keys sorted even if the resource ids arrive out of order,
		 // because it falls back to put.
		 arrayPortrait.append(R.string.moi_scheta, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.claims, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.vklady, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.plateji, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.accruals, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.zadoljennost, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.konvertaciya, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.bankomati_i_office, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.novosti, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.skidki, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.svyazatsya_s_bankom, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.puteshestviya, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.uvedomleniya, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.nastroyki, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.vyhod_upper, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.vyhod_lower, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.nastroyki_limitov, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.shabloni, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.s_karty_na_kartu, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.uslugi_mobilnoy_svyazi, R.dimen.tab_closed_menu_width);
		 arrayPortrait.append(R.string.vibor_regiona, R.dimen.tab_closed_menu_width);
		  
		 // The same portrait instance is stored under SW600 portrait, SW720 portrait and
		 // UNDEFINED, so editing one of its entries changes all three configurations.
		 menuWidths.append(SCREEN_CONFIGURATION_SW600_PORTRAIT, arrayPortrait); 
		  
		  
		 // Device medium size, landscape mode
		 SparseIntArray arrayLandscape = new SparseIntArray();
		  
		 arrayLandscape.append(R.string.moi_scheta, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.claims, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.vklady, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.plateji, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.accruals, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.zadoljennost, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.konvertaciya, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.bankomati_i_office, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.novosti, R.dimen.tab_closed_menu_width);
		// Like bankomati_i_office and novosti, this row keeps the closed width in landscape as
		// well.
		arrayLandscape.append(R.string.skidki, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.svyazatsya_s_bankom, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.puteshestviya, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.uvedomleniya, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.nastroyki, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.vyhod_upper, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.vyhod_lower, R.dimen.tab_opened_menu_width);
		 arrayLandscape.append(R.string.nastroyki_limitov, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.shabloni, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.s_karty_na_kartu, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.uslugi_mobilnoy_svyazi, R.dimen.tab_closed_menu_width);
		 arrayLandscape.append(R.string.vibor_regiona, R.dimen.tab_closed_menu_width);
		 
		 // The landscape instance is likewise shared with SW720 landscape.
		 menuWidths.append(SCREEN_CONFIGURATION_SW600_LANDSCAPE, arrayLandscape);
		  
		  
		 // Device large size, portrait mode 
		 menuWidths.append(SCREEN_CONFIGURATION_SW720_PORTRAIT, arrayPortrait);
		  
		  
		 // Device large size, landscape mode
		 menuWidths.append(SCREEN_CONFIGURATION_SW720_LANDSCAPE, arrayLandscape);
		  
		 // Default value for unrecognized device size
		 menuWidths.append(SCREEN_CONFIGURATION_UNDEFINED, arrayPortrait);
		  
		 } 
	
	/**
	 * Inflates R.layout.list_menu_item_tablet per row; needs an attached activity for its context,
	 * so it is created only from onActivityCreated.
	 */
	public class MenuAdapter extends SimpleAdapter
	{

		public MenuAdapter(final List<Map<String, ?>> data,
				final String[] from, final int[] to) {
			super(getActivity(), data, R.layout.list_menu_item_tablet, from, to);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
	
	/**
	 * IMAGE values are drawable ids (Integer) and TEXT values are Strings. Returning false for any
	 * other view id leaves binding to SimpleAdapter's default handling.
	 */
	public static class MenuViewBinder implements SimpleAdapter.ViewBinder
	{

		@Override
		public boolean setViewValue(final View view, final Object data,
				final String textRepresentation) {
			switch (view.getId()) {
			case R.id.imageView:
				((ImageView) view).setImageResource((Integer) data);
				return true;
			case R.id.textView:
				((TextView) view).setText((String) data);
				return true;
			default:
				return false;
			}
		}
		
	}
	
	/**
	 * Posted after performItemClick so the clicked row also shows the pressed look; a null view is
	 * ignored.
	 */
	public static class ViewPressRunnable implements Runnable
	{
		
		public final View view;

		public ViewPressRunnable(final View view)
		{
			this.view = view;
		}

		@Override
		public void run() {
			if (view != null) {
				view.setPressed(true);
			}
		}
	}
	
	/**
	 * Negative positions, such as the -1 from findItemPosition for an unknown id, are ignored.
	 * Checking is posted so it runs after any pending list update.
	 */
	public final void checkListItem(final int selectedPosition)
	{
		if (selectedPosition >=0 && menuList != null)
		{
			menuList.post(new Runnable() {
				public void run() {
					menuList.setItemChecked(selectedPosition, true);
				}
			});
		}
		
	}
	/**
	 * Does nothing if the activity is gone or finishing. Otherwise it records the state and looks
	 * up its width. For example, plateji on an sw600 landscape screen gives tab_opened_menu_width,
	 * which is passed on for animation. SparseIntArray.get returns 0 for an unknown title, so an
	 * unregistered id ends in IllegalStateException.
	 */
	public final void openMenuState(final int selectedItem, final Animation.AnimationListener listener)
	{
		if (getActivity() == null || getActivity().isFinishing())
			return;

		// Stored before the lookup, so refreshMenuWidth later re-applies this state after a
		// configuration change.
		currentState = selectedItem;

		int screenConfiguration = screenConfiguration();

		// The table has an entry for each of the five keys screenConfiguration can return, so this
		// lookup finds a table for any of them.
		SparseIntArray menuArray = getMenuWidth().get(
				screenConfiguration);
		int widthRes = menuArray.get(selectedItem);
		
		if (widthRes > 0)
		{
			animateToMenuWidth(widthRes, listener);
		}
		else
		{
			throw new IllegalStateException("Menu state["+ selectedItem + "] not registered");
		}

	}
	
	/**
	 * Converts the dimension to pixels (truncated to int). If the actions panel is open, the width
	 * is applied directly; otherwise the panel is first opened.
	 */
	public final void animateToMenuWidth(final int contentWidthRes, final Animation.AnimationListener listener) {
		final int contentWidth = (int) getResources().getDimension(
				contentWidthRes);
		
		if (findActionsView().isActionsShown())
		{
			applyWidthAndShowContent(listener, contentWidth);
		}
		else
		{
			showActionsWidth(listener, contentWidth);
		}
	}

	/**
	 * The width already matches: the listener fires at once and the swap happens without
	 * animation. Otherwise the fade is zeroed during the move and restored afterwards.
	 */
	public final void showActionsWidth(final Animation.AnimationListener listener, final int contentWidth) {
		if (findActionsView().getActionsSpacingWidth() == contentWidth)
		{
			notifyAnimationEnd(listener);
			return;
		}

		final int fadeValue = findActionsView().getFadeValue();
		
		findActionsView().setFadeValue(0);
		
		// Growing the spacing: the panel is opened, and when its state changes the new width is
		// applied, content is shown again, the fade is restored and the swap and action bar update
		// follow.
		if (findActionsView().getActionsSpacingWidth() < contentWidth)
		{

			final ActionsContentView.OnActionsContentListener stateListener = new ActionsContentView.OnActionsContentListener()
			{
				@Override
				public void onContentStateChanged(
						final ActionsContentView actionsContentView,
						final boolean inAction) {
					// If the fragment has been detached by the time the panel settles, no further
					// work is done.
					if (!isAdded())
						return;

					// Unregistered first so later state changes of the shared view do not re-run
					// this sequence.
					actionsContentView.setOnActionsContentListener(null);
					actionsContentView.setActionsSpacingWidth(contentWidth);
					actionsContentView.showContent();
					actionsContentView.setFadeValue(fadeValue);
					notifyAnimationEnd(listener);
					updateActionBar();
				}

				@Override
				public void onContentStateInAction(
						final ActionsContentView actionsContentView,
						final boolean inAction) {
				}
			};

			findActionsView().setOnActionsContentListener(stateListener);

			findActionsView().showActions();

		}
		else
		{

			// Shrinking the spacing: the fling duration is set to 1 for this move, and the
			// original duration is handed to the listener together with the saved fade value.
			final int flingLength = findActionsView().getFlingDuration();
			final ActionsContentView.OnActionsContentListener stateListener = new ActionsContentListener(this, fadeValue, listener, contentWidth, flingLength);


			findActionsView().setOnActionsContentListener(stateListener);
			findActionsView().setFlingDuration(1);
			findActionsView().showActions();
		}
	}

	/**
	 * Calls onAnimationEnd with a null animation, which FragmentSwitchListener accepts.
	 */
	public final void notifyAnimationEnd(final Animation.AnimationListener listener) {
		if (listener == null)
			return;
		
		listener.onAnimationEnd(null);
	}

	/**
	 * The width is applied immediately. With a null listener content is not shown and the panel
	 * state is left as it is. With a listener, content is shown and the listener fires once the
	 * panel reports the state change.
	 */
	public final void applyWidthAndShowContent(final Animation.AnimationListener listener,
			final int contentWidth) {
		if (findActionsView().getActionsSpacingWidth() != contentWidth)
		{
			findActionsView().setActionsSpacingWidth(contentWidth);
		}
		if (listener != null)
		{
			findActionsView().setOnActionsContentListener(new ActionsContentView.OnActionsContentListener() {
				
				@Override
				public void onContentStateInAction(
						final ActionsContentView actionsContentView,
						final boolean inAction) {
				}
				
				@Override
				public void onContentStateChanged(
						ActionsContentView actionsContentView, boolean inAction) {
					// Unregistered before notifying so the next state change of the view does not
					// repeat the swap.
					findActionsView().setOnActionsContentListener(null);
					notifyAnimationEnd(listener);
					updateActionBar();
				}
			});
			findActionsView().showContent();
		}
	}

	// Re-applies the width of the current menu state
	public final void refreshMenuWidth()
	{
		// currentState is 0 before any state has been opened, so there is nothing to re-apply.
		if (currentState <= 0)
			return;

		int widthRes = getMenuWidth().get(screenConfiguration()).get(currentState);
		int contentWidth = (int) getResources().getDimension(widthRes);
		findActionsView().setActionsSpacingWidth(contentWidth);
		// When the panel is closed, the width is also re-animated with no listener, so no fragment
		// is swapped.
		if (!findActionsView().isActionsShown())
		{
			animateToMenuWidth(widthRes, null);
		}
	}

	/**
	 * The home/up affordance is enabled only while the panel spacing differs from its default
	 * spacing. The host must be a BaseFragmentActivity with a support action bar.
	 */
	public final void updateActionBar()
	{
		if (!isAdded())
			return;
		
		ActionBar supportActionBar = ((BaseFragmentActivity)getActivity()).getSupportActionBar();
		boolean isDefaultSpacing = isDefaultSpacing();
		supportActionBar.setDisplayHomeAsUpEnabled(!isDefaultSpacing);
		supportActionBar.setHomeButtonEnabled(!isDefaultSpacing);
	}

	public final boolean isDefaultSpacing() {
		return findActionsView().getActionsSpacingWidth() == findActionsView().getSpacingWidth();
	}

	/**
	 * The sw600 flag is tested first, so it decides the result when both size flags are true. If
	 * neither is true, UNDEFINED is returned and gets portrait widths.
	 */
	public final int screenConfiguration()
	{
		if (isScreenSize(R.bool.screen_size_sw600))
		{
			if (isLandscape())
				return SCREEN_CONFIGURATION_SW600_LANDSCAPE;
			else
				return SCREEN_CONFIGURATION_SW600_PORTRAIT;
		}
		else if (isScreenSize(R.bool.screen_size_sw720))
		{
			if (isLandscape())
				return SCREEN_CONFIGURATION_SW720_LANDSCAPE;
			else
				return SCREEN_CONFIGURATION_SW720_PORTRAIT;
		}
		else
		{
			return SCREEN_CONFIGURATION_UNDEFINED;
		}
	}
	
	/**
	 * Rebuilds the static table when it is missing or has been emptied, then returns the shared
	 * instance.
	 */
	public static SparseArrayCompat<SparseIntArray> getMenuWidth()
	{
		if (menuWidths == null || menuWidths.size() == 0)
			initMenuWidth();	
		return menuWidths;
	}

	/**
	 * Posted to the list so it runs after setup. The title is reported before the state opens, and
	 * no list row is checked because s_karty_na_kartu is only a state key.
	 */
	public final void selectCardToCard() {
		menuList.post(new Runnable() {
			
			@Override
			public void run() {
				notifyChangeMenuItem(R.string.s_karty_na_kartu);

				final Fragment cardToCardFragment = CardToCardFragment
						.newInstance();
				openMenuState(R.string.s_karty_na_kartu, new FragmentSwitchListener(cardToCardFragment, R.string.s_karty_na_kartu));

			}
		});
	}

	/**
	 * The position is resolved now, from menuItemIds filled when the adapter was built. The posted
	 * step checks the plateji row and restarts the loader under initialAction's id, which
	 * MenuLoaderCallbacks matches for the phone-payment path.
	 */
	public final void selectPayItem() {
		int payItemPosition = findItemPosition(R.string.plateji);
		menuList.post(new Runnable() {

			@Override
			public void run() {
				if (!isAdded())
					return;

				menuList.setItemChecked(payItemPosition, true);

				getLoaderManager().restartLoader(
						initialAction, Bundle.EMPTY,
						new MenuLoaderCallbacks());				
			}
		});

	}

	/**
	 * The two special actions run on every creation. The default row is clicked only on a fresh
	 * start, so a restored screen is not overwritten by a click on row 0.
	 */
	public final void applyInitialAction(Bundle savedInstanceState) {
		switch (initialAction)
		{
			case ACTION_SELECT_MENU_PHONEPAY:
				selectPayItem();
				break;
			case ACTION_SELECT_MENU_CARD2CARD:
				selectCardToCard();
				break;
			default:
				if (savedInstanceState == null)
					selectDefaultItem();
		}
	}
	
	/**
	 * Returns -1 for a non-positive resource id, for example the -1 default of a missing broadcast
	 * extra. The position is the row shown, after feature filtering.
	 */
	public final int findItemPosition(final int itemTitleResource)
	{
		if (itemTitleResource > 0)
			return menuItemIds.indexOf(itemTitleResource);
		return -1;
	}
		
	/**
	 * Scans a typed array for the resource id and returns its index, or -1 if it is absent. The
	 * finally block recycles the array on both the found and not-found returns.
	 */
	public final int findResourcePosition(final int titleArrayResource,
			final int itemTitleResource) {
		TypedArray typedArray = null;
		try {
			typedArray = getResources()
					.obtainTypedArray(titleArrayResource);
			for (int ii = 0; ii < typedArray.length(); ii++) {
				int resId = typedArray.getResourceId(ii, -1);
				if (resId == itemTitleResource) {
					return ii;
				}
			}
			return -1;
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}
	
	/**
	 * Reports false before the panel has been looked up, without triggering the lookup.
	 */
	public boolean isMenuShown() {
		if (actionsView == null)
			return false;
		
		return actionsView.isActionsShown();
	}
	
	/**
	 * Tapping the fragment's root view opens or closes the actions panel, but only when the
	 * spacing is not the default one.
	 */
	public class ContentToggleClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View view) {
			if (isDefaultSpacing())
				return;

			if (findActionsView().isActionsShown())
			{
				findActionsView().showContent();
			}
			else
			{
				findActionsView().showActions();
			}				
		}

	}
	public void closeMenu()
	{
		findActionsView().showContent();
	}
	
	/**
	 * Only the list reference and root click handling are set here; the adapter waits for
	 * onActivityCreated because MenuAdapter needs the activity.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.fragment_tabletmenu,
				container, false);
		menuList = (ListView) contentView.findViewById(R.id.lv_tabletMenu);
		contentView.setOnClickListener(new ContentToggleClickListener());
		return contentView;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before applyInitialAction, because building it fills menuItemIds,
		// which row lookups and clicks depend on.
		menuList.setAdapter(createMenuAdapter());
		menuList.setOnItemClickListener(new MenuItemClickListener());
		
		applyInitialAction(savedInstanceState);
		
		updateActionBar();
	}

	
	/**
	 * Posted so the list has child views by the time the first row is clicked.
	 */
	public final void selectDefaultItem() {
		menuList.post(new Runnable() {
			
			@Override
			public void run() {
				selectListItem(DEFAULT_POSITION);
			}
		});
		
	}

	/**
	 * getChildAt counts visible children, so it finds the row only when that row is on screen, and
	 * matches the adapter position only while the list is scrolled to the top. With no child view,
	 * for example position -1, nothing happens. The click goes through MenuItemClickListener,
	 * including its unsaved-data prompt.
	 */
	public final void selectListItem(int position) {
		if (menuList == null)
			return;
				
		menuList.clearChoices();
		
		long itemIdAtPosition = menuList.getItemIdAtPosition(position);
		View itemView = menuList.getChildAt(position);
		if (itemView != null)
		{
			menuList.performItemClick(itemView, position, itemIdAtPosition);
			itemView.post(new ViewPressRunnable(itemView));
		}
	}

	/**
	 * Ties the row map keys to view ids and installs MenuViewBinder for the icon and text fields.
	 */
	public final SimpleAdapter createMenuAdapter() {
		String[] from = {IMAGE, TEXT};
		int[] to = {R.id.imageView, R.id.textView};
		MenuAdapter adapter = new MenuAdapter(buildMenuItems(), from, to);
		adapter.setViewBinder(new MenuViewBinder());
		return adapter;
	}

	/**
	 * Handles only the ACTION_SELECT_MENU_PHONEPAY id; for any other id onCreateLoader returns
	 * null.
	 */
	public class MenuLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
			switch (id) {
			case ACTION_SELECT_MENU_PHONEPAY:
				return buildCatLoader();

			default:
				return null;
			}
		}

		public final CursorLoader buildCatLoader() {
			// Selects the category row whose name equals "mobile", binding the value as a
			// selection argument rather than concatenating it.
			final String[] selectionArgs = {"mobile"};
			return RecProvider.Cat.buildCatRegLoader(getActivity(), null, null,
					"cat.name = ? ", selectionArgs, null, TabletMenuFragment.this);
		}

		@Override
		public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
			switch (loader.getId()) {
			
			case ACTION_SELECT_MENU_PHONEPAY:
				loadLastRegion(cursor);
				break;
				
			default:
				break;
			}
			
		}

		@Override
		public void onLoaderReset(final Loader<Cursor> loader) {
			
		}
		
		/**
		 * An empty cursor ends the flow with no navigation. Otherwise the first row's cat_id is
		 * kept, and the saved "last_selected_region" is read asynchronously with -1 as its
		 * default.
		 */
		public final void loadLastRegion(final Cursor cursor) {
			if (!cursor.moveToFirst())
				return;

			final long catId = getColumnLong(cursor, "cat_id");
			
			final PrefsExchanger.ExchangerCallback<Integer> callback = new PrefsExchanger.ExchangerCallback<Integer>() {
				
				@Override
				public void backgroundResult(Integer regionId) {
					// The result comes back through the exchanger callback and is moved to the UI
					// thread by dispatchSavedRegion before any view is touched.
					dispatchSavedRegion(regionId, catId);
				}
			};
			PrefsNotClean.getExchanger().readIntAsync(getActivity(), "last_selected_region", -1, callback);
		}

		public final void dispatchSavedRegion(final Integer regionId, final long catId) {
			// If the fragment has been detached, runOnUiThread drops the step and nothing is
			// shown.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectSavedRegion(regionId, catId);
				}
			});
		}

		public final void selectSavedRegion(final Integer regionId, final long catId) {
			// A stored region (0 or more) opens the mobile-payment form directly. The -1 default
			// means none was saved, so the region picker opens instead.
			if (regionId >= 0)
			{
				menuList.post(new Runnable()
				{

					@Override
					public void run() {
						showMobilePayFragment(regionId, catId);
					}});
			}
			else
			{
				showRegionSelection();
			}
		}

		/**
		 * Opens the uslugi_mobilnoy_svyazi width state and shows the payment form for that region
		 * and category once the panel settles.
		 */
		public final void showMobilePayFragment(final Integer regionId, final long catId) {
			final String catTitle = getString(R.string.uslugi_mobilnoy_svyazi);
			final TypePayRecFragment mobilePayFragment = TypePayRecFragment.newInstance(regionId,
					catId, catTitle);
			final FragmentSwitchListener listener = new FragmentSwitchListener(mobilePayFragment, R.string.uslugi_mobilnoy_svyazi);
			openMenuState(R.string.uslugi_mobilnoy_svyazi, listener);
		}

		/**
		 * Opens the vibor_regiona width state and shows the region picker once the panel settles.
		 */
		public final void showRegionSelection() {
			final Fragment selectRegionFragment = TypePaySelectRegionFragment.newInstance();
			openMenuState(R.string.vibor_regiona, new FragmentSwitchListener(selectRegionFragment, R.string.vibor_regiona));
		}
		
	}
	
	/**
	 * Silently drops the runnable when the fragment has no activity.
	 */
	public final void runOnUiThread(final Runnable runnable) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(runnable);
	}
	
	/**
	 * Skips when detached or finishing. The whole back stack is popped first, so screens pushed on
	 * top of the previous section are discarded. commitAllowingStateLoss lets a swap that lands
	 * after state saving go through instead of throwing.
	 */
	public final void replaceContentFragment(final Fragment fragment) {
		if (getActivity() == null || getActivity().isFinishing() || !isAdded())
			return;

		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.popBackStackImmediate(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		final Fragment f = fragmentManager
				.findFragmentById(R.id.fragment_Content);
		// The content is not replaced when a fragment of the same class, other than an embedded
		// page, is already shown. For example, tapping the current item again keeps the existing
		// instance and its state.
		if (f != null && f.getClass().isInstance(fragment) && !(fragment instanceof FlutterFragment)) {
			return;
		}
		final FragmentTransaction ft = fragmentManager
				.beginTransaction();
		ft.replace(R.id.fragment_Content, fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Clears menuItemIds first so rebuilding does not append duplicates. Titles, icons and ids are
	 * read by the same index, and ids come from the title array itself, giving string resource
	 * ids. Both loops apply the same filter. For example, with titles [moi_scheta, claims,
	 * plateji] and claims switched off, there are two rows and menuItemIds holds the moi_scheta
	 * and plateji ids, so position 1 maps to plateji.
	 */
	public final List<Map<String, ?>> buildMenuItems() {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		menuItemIds.clear();
		final String[] itemTitles = getResources().getStringArray(R.array.menu_items_text);
		final TypedArray itemIcons = getResources().obtainTypedArray(R.array.menu_items_icons);
		final TypedArray itemIds = getResources().obtainTypedArray(R.array.menu_items_text);
		for (int ii = 0; ii < itemTitles.length; ii++) {
			if (isItemAvailable(itemTitles[ii])) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", itemIcons.getResourceId(ii, -1));
				map.put("text", itemTitles[ii]);
				items.add(map);
			}
		}
		for (int ii = 0; ii < itemIds.length(); ii++) {
			if (isItemAvailable(itemTitles[ii]))
				menuItemIds.add(itemIds.getResourceId(ii, -1));
		}
		
		itemIcons.recycle();
		itemIds.recycle();
		return items;
	}

	@Override
	public void onRemoteRunning(int requestCode, Bundle extras) {
	}

	@Override
	public void onRemoteFinished(int requestCode, Bundle extras) {
	}

	@Override
	public void onRemoteError(int requestCode, Bundle extras) {
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Pairs with the registration in onResume, so broadcasts are only handled while the
		// fragment is resumed.
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// A new receiver is created on each resume, and onPause unregisters that same instance.
		receiver = new MenuItemReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SET_SELECTED_ITEM);
		filter.addAction(ACTION_SET_MENU_SELECTED_ITEM);
		broadcastManager.registerReceiver(receiver, filter);
	}
	
	/**
	 * Dispatches on the intent action to one of the two handlers; other actions are ignored.
	 */
	public class MenuItemReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if(ACTION_SET_SELECTED_ITEM.equals(intent.getAction())) {
				handleSelectItem(intent);
			}
			else if (ACTION_SET_MENU_SELECTED_ITEM.equals(intent.getAction()))	{
				handleMenuSelectItem(intent);
			}
		}

		/**
		 * Missing extras give -1. checkListItem then ignores the position, but the raw id is still
		 * passed to the activity.
		 */
		public final void handleMenuSelectItem(final Intent intent) {
			final int resourceId = intent.getIntExtra(EXTRA_SELECTED_ITEM_STRING_RESOURCE_ID, -1);
			checkListItem(findItemPosition(resourceId));
			notifyChangeMenuItem(resourceId);
		}
	
		/**
		 * An unknown id gives position -1, and selectListItem then finds no child view and does
		 * nothing. The click is posted so it runs after the current broadcast delivery.
		 */
		public final void handleSelectItem(Intent intent) {
			if (menuList == null)
				return;
			
			final int resourceId = intent.getIntExtra(EXTRA_SELECTED_ITEM_STRING_RESOURCE_ID, -1);
 			final int position = findItemPosition(resourceId);
 
				 menuList.post(new Runnable() {
					 
				 @Override
				 public void run() {
					 selectListItem(position);					
				 }});
		}
	}
	
	/**
	 * Pushes the state and applies its width without swapping any fragment, since the listener is
	 * null.
	 */
	public void addMenuState(int selectedItem)
	{
	    menuStates.add(new MenuState(selectedItem));
	    openMenuState(selectedItem, null);
	}
	
	public void removeMenuState(int selectedItem)
	{
		// фрагмент отсоединен от Activity
		if (!isAdded())
			return;
	    		    
	    // The enum name comparison holds, so this returns whenever the stack is empty, before
	    // getLast could throw.
	    if ("RELEASE".equals(CustomIntentService.ReleaseType.RELEASE.name()) && menuStates.isEmpty())
	    {
	    	return;
	    }
	    
	    // Removing a state that is not on top: the oldest matching entry is deleted and the
	    // current width stays as it is. For example, with a stack of [A, B], removing A leaves [B]
	    // and B's width remains.
	    if (menuStates.getLast().menuStateId != selectedItem)
	    {
		    for (Iterator<MenuState> iter = menuStates.iterator(); iter.hasNext(); ) 
		    {
		        MenuState next = iter.next();
				if (selectedItem != next.menuStateId) 
				{
		            continue;
		        }
		        iter.remove();	
		        break;
		    }
		    return;
	    }
	    
	    // Removing the top state: the new top is reopened, so with [A, B], removing B reopens A.
	    // If the stack is now empty, the last tapped row's id is used; that is 0 before any row
	    // was chosen, and openMenuState rejects ids missing from the width table.
	    menuStates.removeLast();

	    if (!menuStates.isEmpty())
	        openMenuState(menuStates.getLast().menuStateId, null);
	    else
	        openMenuState(this.selectedItem, null);
	}

}
