/*
 * Builds the navigation-drawer rows and the contact-the-bank chooser. getMenuItems returns an
 * ordered list of MenuItemInfo rows, each with a layout, label, icon, click listener and an
 * enabled flag that is false when the host activity is already the row's target screen; two rows
 * appear only when their feature toggles are on. Most listeners extend
 * OnClickListenerProxyActivity, which first runs ProxyActivity and performs the navigation only
 * when that activity reports back through a ResultReceiver. startActionContactWithBank collects
 * labelled intents in insertion order, shows them in a list dialog and launches the picked one,
 * while LoginIntentCallback rewrites the internet-bank intent's URL with the login once a ticket
 * arrives.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.raltenor.R;
import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.feature.FeatureToggle;
import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.helper.SbpClientHelperKt;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.utils.project.EmailUtils;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.MyAccountsActivity;
import ru.raltenor.ux.ib.accruals.AccrualsActivity;
import ru.raltenor.ux.ib.debt.DebtActivity;
import ru.raltenor.ux.ib.dep.DepTypesActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.documents.DocumentsActivity;
import ru.raltenor.ux.ib.news.NewsActivity;
import ru.raltenor.ux.ib.news.NewsType;
import ru.raltenor.ux.ib.news.PublicNewsActivity;
import ru.raltenor.ux.ib.notifications.NotificationsMenuActivity;
import ru.raltenor.ux.ib.pay.PayActivity;
import ru.raltenor.ux.ib.settings.SettingsActivity;
import ru.raltenor.ux.travel.TravelDashboardActivity;
import ru.raltenor.ux.travel.TravelMenuActivity;

public class MainMenuItems {

	public static final String TAG = "MainMenuItems";

    public static final int REQUEST_CODE_BARCOD = 1;
    
	/**
	 * Returns a new list on every call, and the order rows are added here is the drawer order. The
	 * locals for text, layout, icon, listener and enabled are reused for every row, so each row
	 * must set all it needs before its MenuItemInfo is built. Example: called from PayActivity,
	 * only the payments row gets enabled false and every other row keeps its own check.
	 */
	public static ArrayList<MenuItemInfo> getMenuItems(final FragmentActivity activity) {
		ArrayList<MenuItemInfo> menuItems = new ArrayList<MenuItemInfo>();

		String itemText = activity.getString(R.string.moi_scheta);
		int menuLayoutId = R.layout.list_menu_nav_drawer_menu_item;
		int menuItemIconId = R.drawable.ic_menu_myaccounts;
		// The row is disabled when the drawer is shown on the screen it opens, so the current
		// screen cannot be reopened from its own menu.
		boolean menuItemEnabled = activity instanceof MyAccountsActivity ? false : true;
		View.OnClickListener menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				MyAccountsActivity.start(activity);
			}
		};
		MenuItemInfo menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener,
				menuItemEnabled);
		menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.vklady);
		menuItemIconId = R.drawable.ic_menu_dep;
		// Both the deposit list and the deposit types screens count as this section, so either one
		// disables the row.
		boolean isVkladi = activity instanceof DepsActivity || activity instanceof DepTypesActivity;
		menuItemEnabled = isVkladi ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				DepsActivity.start(activity, false);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.plateji);
		menuItemIconId = R.drawable.ic_menu_payments;
		menuItemEnabled = activity instanceof PayActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				PayActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);
		
		// The row is added only when the accruals toggle is on; with it off the list has one row
		// fewer and the later rows move up.
		boolean isSupportedAccruals = FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.ACCRUALS);
        if (isSupportedAccruals) {
            itemText = activity.getString(R.string.accruals);
            // This row uses the counter layout and is enabled on every screen, including the
            // accruals screen itself.
            menuLayoutId = R.layout.list_menu_accruals_with_counter_nav_drawer_menu_item;
            menuItemIconId = R.drawable.ic_menu_accruals;
            menuItemEnabled = true;
            menuItemClickListener = new OnClickListenerProxyActivity(activity) {
    			@Override
    			public void onClickInProxyActivity() {
    				AccrualsActivity.start(activity);
    			}
    		};
            menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener,
                    menuItemEnabled);
            menuItems.add(menuItemInfo);
        }
        // The plain layout is restored whether or not the accruals row was added, so the rows that
        // follow never inherit the counter layout.
        menuLayoutId = R.layout.list_menu_nav_drawer_menu_item;

		itemText = activity.getString(R.string.zadoljennost);
		menuItemIconId = R.drawable.ic_menu_debt;
		menuItemEnabled = activity instanceof DebtActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				DebtActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.konvertaciya);
		menuItemIconId = R.drawable.ic_menu_convert;
		menuItemEnabled = activity instanceof ConversionSelectActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				ConversionSelectActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		
		// The claims row is gated by its own toggle in the same way as accruals.
		boolean isSupportedDocuments = FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.CLAIMS);
        if (isSupportedDocuments) {
            itemText = activity.getString(R.string.claims);
            menuItemIconId = R.drawable.ic_doc;
            menuItemEnabled = activity instanceof DocumentsActivity ? false : true;
            menuItemClickListener = new OnClickListenerProxyActivity(activity) {
    			@Override
    			public void onClickInProxyActivity() {
    				DocumentsActivity.start(activity);
    			}
    		};
            menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener,
                    menuItemEnabled);
            menuItems.add(menuItemInfo);
        }

		itemText = activity.getString(R.string.ofisy_bankomaty);
		menuItemIconId = R.drawable.ic_menu_atms;
		// The maps and discounts rows open their own screens rather than an activity of this menu,
		// so they are never disabled.
		menuItemEnabled = true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				// The options are built at click time, so the device UUID is read again on each
				// tap.
				RaltenorMaps.Options options = new RaltenorMaps.Options(false,
						"https://www.bank.example/ibMobile/REST/Refs",
						IdUtils.getDeviceUUID(activity),
						new RaltenorMaps.EnababilityOptions.Builder().build(),
						R.color.white
				);
				RaltenorMaps.showMaps(activity, options);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

        itemText = activity.getString(R.string.novosti);
        // News shows a counter and takes the counter layout; the plain layout is set again
        // straight after this row.
        menuLayoutId = R.layout.list_menu_with_counter_nav_drawer_menu_item;
        menuItemIconId = R.drawable.ic_menu_news;
        menuItemEnabled = activity instanceof PublicNewsActivity || activity instanceof NewsActivity ? false : true;
        menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				// Demo mode is resolved through a callback, and a null result counts as not demo,
				// so only an explicit true opens public news. Otherwise the full news list opens
				// with type 2 and all news types.
				ExecutorFactory.isDemoMode(activity, (c, isDemoMode) -> {
					if (isDemoMode != null && isDemoMode) {
						NewsActivity.startPublicNews(activity);
					} else {
						NewsActivity.Params params = new NewsActivity.Params();
						params.type = 2;
						params.newsType = NewsType.ALL;
						NewsActivity.start(activity, params);
					}
				});
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);
        menuLayoutId = R.layout.list_menu_nav_drawer_menu_item;

		itemText = activity.getString(R.string.skidki);
		menuItemIconId = R.drawable.ic_menu_discounts;
		menuItemEnabled = true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				RaltenorDiscounts.Options options = new RaltenorDiscounts.Options(
						false,
						"https://www.bank.example/ibMobile/REST/Refs/discounts/1.0/",
						IdUtils.getDeviceUUID(activity),
						"ru.raltenor.discounts",
						true,
						R.style.Theme_Raltenor_BackWithinMenu_Discounts,
						R.color.white
				);
				RaltenorDiscounts.showDiscounts(activity, options);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.svyazatsya_s_bankom);
		menuItemIconId = R.drawable.ic_menu_contacts;
		menuItemEnabled = true;
		// This listener is a plain OnClickListenerActivity, so the contact dialog opens directly
		// without the ProxyActivity step.
		menuItemClickListener = new OnClickListenerActivity(activity) {
			@Override
			public void onClick(View v) {
				startActionContactWithBank(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

    	itemText = activity.getString(R.string.splanirovat_puteshestvie);
		menuItemIconId = R.drawable.ic_menu_travel;
		menuItemEnabled = activity instanceof TravelMenuActivity || activity instanceof TravelDashboardActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				TravelMenuActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.uvedomleniya);
		menuItemIconId = R.drawable.ic_menu_mail;
		menuItemEnabled = activity instanceof NotificationsMenuActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				NotificationsMenuActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		itemText = activity.getString(R.string.nastroyki);
		menuItemIconId = R.drawable.ic_menu_settings;
		menuItemEnabled = activity instanceof SettingsActivity ? false : true;
		menuItemClickListener = new OnClickListenerProxyActivity(activity) {
			@Override
			public void onClickInProxyActivity() {
				SettingsActivity.start(activity);
			}
		};
		menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

        itemText = activity.getString(R.string.vyhod_lower);
        menuItemIconId = R.drawable.ic_menu_exit;
        menuItemEnabled = true;
        // Logout also skips the proxy step. Only a SessionBaseFragmentActivity can log out; any
        // other host only records an exception in the log.
        menuItemClickListener = new OnClickListenerActivity(activity) {
            @Override
            public void onClick(final View v) {
                if (activity instanceof SessionBaseFragmentActivity) {
                	((SessionBaseFragmentActivity) activity).onLogoutClick(null);
				} else if (activity != null) {
					Logger.e(new RuntimeException("Try logout for activity with class " + this.activity.getLocalClassName()));
				}
            }
        };
        menuItemInfo = new MenuItemInfo(menuLayoutId, itemText, menuItemIconId, menuItemClickListener, menuItemEnabled);
        menuItems.add(menuItemInfo);

		return menuItems;
	}

	/**
	 * Precondition: context must be a FragmentActivity, because it is cast and used to show the
	 * dialog. It returns early when the activity is finishing, so no dialog is attached to a
	 * screen that is closing.
	 */
	public static void startActionContactWithBank(final Context context) {
		final FragmentActivity activity = (FragmentActivity) context;
		if (activity.isFinishing()) {
			return;
		}

		// Insertion order of this map is the row order of the dialog, and the chosen index is
		// mapped back through the same key order. Two entries with the same label would leave one
		// row holding only the last intent.
		final LinkedHashMap<String, Intent> labelsToIntents = new LinkedHashMap<String, Intent>();

		String labelText = context.getString(R.string.telefon_banka_moscow);
		String labelMask = context.getString(R.string.phone_mask_to_show, labelText);
		// The shown label keeps its formatting, while the dial URI gets the number with separators
		// stripped, placed into the call mask.
		Intent intentActionDial = new Intent(Intent.ACTION_DIAL);
		String intentDataString = context.getString(R.string.phone_mask_to_call_to_bank,
				PhoneNumberUtils.stripSeparators(labelText));
		intentActionDial.setData(Uri.parse(intentDataString));
		labelsToIntents.put(labelMask, intentActionDial);

		labelText = context.getString(R.string.telefon_banka);
		labelMask = context.getString(R.string.phone_mask_to_show, labelText);
		intentActionDial = new Intent(Intent.ACTION_DIAL);
		intentDataString = context.getString(R.string.phone_mask_to_call_to_bank,
				PhoneNumberUtils.stripSeparators(labelText));
		intentActionDial.setData(Uri.parse(intentDataString));
		labelsToIntents.put(labelMask, intentActionDial);

		labelText = context.getString(R.string.skype_banka);
		labelMask = context.getString(R.string.skype_mask_to_show, labelText);
		// The launch intent only tests whether that package is installed. If it is, it is replaced
		// by a VIEW intent for the address; if not, null is stored, so the row still appears but
		// selecting it does nothing.
		Intent intentSkype = context.getPackageManager().getLaunchIntentForPackage("com.skype.raider");
		if (intentSkype != null) {
			intentSkype = new Intent(Intent.ACTION_VIEW);
			final String intentDataSpype = context.getString(R.string.skype_mask_to_call_to_bank, labelText);
			intentSkype.setData(Uri.parse(intentDataSpype));
		}
		labelsToIntents.put(labelMask, intentSkype);

		labelText = context.getString(R.string.email_banka);
		labelMask = context.getString(R.string.email_mask_to_show, labelText);
		// Email rows are wrapped in a chooser titled with the email string, and the message
		// carries the device info from EmailUtils.
		Intent intentEmail = EmailUtils.createChooser(context, EmailUtils.createEmailIntent(
				context.getString(R.string.email_banka), "", EmailUtils.getDeviceInfo(context)),
				context.getString(R.string.email));
		labelsToIntents.put(labelMask, intentEmail);

		labelMask = context.getString(R.string.site_banka);
		Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
		intentBrowser.setData(Uri.parse(context.getString(R.string.url_site_home)));
		// The site label is both the chooser title and the map key.
		intentBrowser = Intent.createChooser(intentBrowser, labelMask);
		labelsToIntents.put(labelMask, intentBrowser);

		labelMask = context.getString(R.string.internet_bank);
		Intent intentBrowserIB = new Intent(Intent.ACTION_VIEW);
		intentBrowserIB.setData(Uri.parse(context.getString(R.string.url_site_ibank)));
		// The unwrapped intent is kept as intentIB so the selection handler can lock the same
		// object that the ticket callback locks while rewriting its data.
		final Intent intentIB = intentBrowserIB;
		// The ticket callback adds the login to this intent's URL when the ticket arrives.
		RaltenorContract.Ticket.getTicket(context, new LoginIntentCallback(intentBrowserIB));
		// The ticket request is started before the chooser is built, and its callback may finish
		// later, which is why the launch below is synchronized with it.
		intentBrowserIB = Intent.createChooser(intentBrowserIB, labelMask);
		labelsToIntents.put(labelMask, intentBrowserIB);

		labelText = context.getString(R.string.napisat_otzyv);
		Intent intentFeedBack = EmailUtils.createChooser(context, EmailUtils.createEmailIntent(
				context.getString(R.string.email_banka_android), "", EmailUtils.getDeviceInfo(context)),
				context.getString(R.string.napisat_otzyv));
		// The feedback row is keyed by its plain label text rather than a formatted mask, and it
		// mails a separate address.
		labelsToIntents.put(labelText, intentFeedBack);

		// Labels are copied into an array so the dialog's index can be turned back into a map key.
		final String[] labels = labelsToIntents.keySet().toArray(new String[labelsToIntents.keySet().size()]);
		ListDialogFragment.showDialog(activity, new ListDialogFragment.OnItemSelectListener() {
			@Override
			public void onItemSelect(int index) {
				// Null entries, such as the missing-app case, are skipped silently, and a launch
				// with no receiving activity is logged instead of crashing.
				Intent intent = labelsToIntents.get(labels[index]);
				if (intent != null) {
					try {
						// Every launch locks the internet-bank intent, not just that row's intent,
						// so no launch overlaps the callback's setData.
						synchronized (intentIB) {
							context.startActivity(intent);
						}
					} catch (ActivityNotFoundException e) {
						Logger.e(TAG, "Intent receiver not found: " + intent);
					}
				}
			}
		}, context.getString(R.string.svyazatsya_s_bankom), labels);
	}

	public static void startActionTravel(Activity activity) {
        TravelDashboardActivity.start(activity);
    }
	
	public static void startQrApp(FragmentActivity activity) {
		SbpClientHelperKt.openSbpApp(activity);
	}

	/**
	 * Ticket callback that rewrites the held intent's data to the internet-bank URL with the
	 * resolved login appended.
	 */
	public static class LoginIntentCallback implements RaltenorContract.Ticket.Callback<LoginResponse> {

		public final Intent intent;

		public LoginIntentCallback(final Intent intent) {
			this.intent = intent;
		}

		/**
		 * The login is appended directly to the site string, so a login of "user1" gives the base
		 * address followed by user1, and an empty login leaves the base address alone. The lock
		 * pairs with the one taken around startActivity.
		 */
		@Override
		public void callbackInBackground(Context context, LoginResponse result) {
			final String url = context.getString(R.string.url_site_ibank);
			final String login = resolveLogin(context, result);
			synchronized (intent) {
				intent.setData(Uri.parse(url + login));
			}
		}

		/**
		 * Uses the login from the response when it is non-empty. Otherwise it reads the saved
		 * login from preferences, honouring the save_login flag (true when absent), and falls back
		 * to an empty string. Example: an empty response login with save_login false gives "".
		 */
		public final String resolveLogin(Context context, LoginResponse result) {
			if (!TextUtils.isEmpty(result.login)) {
				return result.login;
			}
			SharedPreferences preferences = PrefsNotClean.getExchanger().getPrefs(context);
			String login = "";
			if (preferences.getBoolean("save_login", true))
				login = preferences.getString("login", "");
			return login;
		}
	}
    
    /**
     * Holder for one drawer row's layout, label, icon, click handler and enabled state, stored
     * exactly as given with no checks.
     */
    public static class MenuItemInfo {
        
        public Integer layoutId;
        
        public String text;
        
        public Integer imageId;
        
        public View.OnClickListener listener;
        
        public Boolean enabled;
        
        public MenuItemInfo(Integer layoutId, String text, Integer imageId, View.OnClickListener listener, Boolean enabled) {
            this.layoutId = layoutId;
            this.text = text;
            this.imageId = imageId;
            this.listener = listener;
            this.enabled = enabled;
        }
        
    }
    
    /**
     * Base listener that keeps the host activity in a field so anonymous subclasses can reach it,
     * as the logout row does for its log message.
     */
    public static abstract class OnClickListenerActivity implements View.OnClickListener {
        
        public FragmentActivity activity;
        
        public OnClickListenerActivity(FragmentActivity a) {
            activity = a;
        }
        
    }
    
    /**
     * Subclasses supply onClickInProxyActivity; onClick is final, so every tap goes through
     * ProxyActivity first.
     */
    public static abstract class OnClickListenerProxyActivity extends OnClickListenerActivity {
        
        public OnClickListenerProxyActivity(FragmentActivity a) {
            super(a);
        }

		
		@Override
		public final void onClick(View v) {
			// The Handler is created on the thread handling the click, so the result is delivered
			// there. The navigation runs for any result code, since the code is not checked.
			ProxyActivity.start(activity, new ResultReceiver(new Handler()) {
				@Override
				public void onReceiveResult(int resultCode, Bundle resultData) {
					onClickInProxyActivity();
				}
			});
		}
		
		abstract public void onClickInProxyActivity();
		
    }
    
}
