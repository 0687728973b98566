/*
 * Runs the dashboard screen. onCreate sets up the layout, the action bar and the version label,
 * and records the first launch time. Each onResume reads the init-cache flag and either sends the
 * user to LoadingActivity or, at most once per launch intent, starts an app-version check. The
 * section click handlers look up a SectionsState from JSON kept in the "PREFS" shared preferences
 * and hand the wanted action to handleSectionState, which runs it, runs it after a confirming
 * dialog, or only shows a message. When no states are stored, every section opens directly.
 */
package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.io.resp.SectionsState;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.service.PingService;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsMain;
import ru.raltenor.utils.project.PrefsOptions;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.MainMenuItems;
import ru.raltenor.ux.ib.news.PublicNewsActivity;
import ru.raltenor.ux.tablet.TabletMenuFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

public class DashboardActivity extends BaseFragmentActivity {

    public static final String TAG = DashboardActivity.class.getSimpleName();

    /**
     * A boolean extra; when true, the first resume that finds the cache ready runs
     * checkAppVersion.
     */
    public static final String EXTRA_CHECK_VERSION = "extra_check_version";

    public TextView versionView;

    /**
     * Starts the dashboard from any Context; readCheckVersionExtra later reads the flag and clears
     * it.
     */
    public static void start(Context context, boolean isCheckVersion) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra(EXTRA_CHECK_VERSION, isCheckVersion);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // When the layout holds the login fragment, the action bar is hidden entirely; otherwise
        // it shows the custom header.
        if (isLoginFragmentMissing()) {
            setupActionBarHeader();
        } else {
            getSupportActionBar().hide();
        }

        PingService.stopService();

        versionView = (TextView) findViewById(R.id.version);
        versionView.setText(getString(R.string.version, "2.9.239"));

        SharedPreferences preferences = getSharedPreferences("PREFS",
                Context.MODE_PRIVATE);
        // The default 0 means no timestamp is stored, so the current time is written only on the
        // first launch and later launches keep it. commit writes synchronously.
        Long firstStartApplication = preferences.getLong("first_start_application", 0);
        if (firstStartApplication == 0) {
            preferences.edit()
                    .putLong("first_start_application", System.currentTimeMillis())
                    .commit();
        }
    }

    public final boolean isLoginFragmentMissing() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_login) == null;
    }

    /**
     * Inflated with no parent because setCustomView supplies its own layout params; the menu and
     * logout buttons are hidden on this screen.
     */
    public final View createCustomHeader() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.custom_dashboard_header, null);
        headerView.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        headerView.findViewById(R.id.actionbar_logout).setVisibility(View.GONE);
        return headerView;
    }

    public final void setupActionBarHeader() {
        configureActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT
                , ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        getSupportActionBar().setCustomView(createCustomHeader(), layout);
    }

    /**
     * Turns off the home, title and up items so that only the custom view shows.
     */
    public final void configureActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);
        // Only request code 100 leads to a message; any other result is left to the base class.
        if (isUpdateRequestCode(requestCode)) {
            showExtraMessage(data);
        }
    }

    public final boolean isUpdateRequestCode(int requestCode) {
        return 100 == requestCode;
    }

    /**
     * Display msg to user if necessary.
     *
     * @param data intent returned from activity with extra msg
     */
    public final void showExtraMessage(Intent data) {
        final String msg = TabletSessionActivity.getExtraMessageToShow(data);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Posting to a Handler delays the dialog until after the current result delivery has
        // finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.app_name);
                AlertDialogUtils.show(getActivity(), title, msg);
            }
        });
    }

    /**
     * Runs on every onResume. A null or true flag counts as ready, and only an explicit false
     * sends the user to LoadingActivity. Both outcomes move to the UI thread with runOnUiThread
     * before touching the activity.
     */
    public final void checkInitCacheStatus() {
        PrefsOptions.getInitCacheStatus(this, new PrefsExchanger.ExchangerCallback<Boolean>() {
            @Override
            public void backgroundResult(Boolean isInitialized) {
                if (isInitialized == null || isInitialized) {
                    onCacheReady();
                    return;
                }
                startLoading();
            }

            public final void onCacheReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCheckVersionFlagSet(DashboardActivity.this)) {
                            return;
                        }
                        runCheckVersion(DashboardActivity.this);
                    }
                });
            }

            public final void startLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent loader = new Intent(DashboardActivity.this, LoadingActivity.class);
                        startActivity(loader);
                        // finish removes the dashboard, so the loader replaces it instead of
                        // stacking on top of it.
                        finish();
                    }
                });
            }
        });
    }

    public static boolean isCheckVersionFlagSet(DashboardActivity dashboardActivity) {
        return dashboardActivity.readCheckVersionExtra();
    }

    /**
     * Returns the flag at most once per intent, because the extra is removed after it is read and
     * later onResume calls find nothing. A finishing activity reads false and leaves the extra in
     * place.
     */
    public final boolean readCheckVersionExtra() {
        boolean isCheckVersion = false;
        Intent intent = getIntent();
        if (!isFinishing() && intent != null && intent.hasExtra(EXTRA_CHECK_VERSION)) {
            isCheckVersion = intent.getBooleanExtra(EXTRA_CHECK_VERSION, false);
            intent.removeExtra(EXTRA_CHECK_VERSION);
        }
        return isCheckVersion;
    }

    public static void runCheckVersion(DashboardActivity dashboardActivity) {
        dashboardActivity.checkAppVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkInitCacheStatus();
    }

    /**
     * Loads the main prefs asynchronously; CheckVersionPrefsExchangerCallback receives them
     * together with this activity.
     */
    public final void checkAppVersion() {
        PrefsMain.getExchanger().getPrefsAsync(this, new CheckVersionPrefsExchangerCallback(this));
    }

    /**
     * All section handlers follow this pattern: with no stored states the section opens at once,
     * otherwise handleSectionState decides.
     */
    public void onAtmClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_OFFICES_AND_ATMS);
        if (state == null) {
            openMaps();
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    runOpenMaps(DashboardActivity.this);
                }
            });
        }
    }

    /**
     * The two branches differ: with no stored states the internet bank opens MenuActivity, while
     * the handleSectionState path opens LoginActivity.
     */
    public void onIbClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_INTERNET_BANK);
        if (state == null) {
            openMenuActivity();
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    LoginActivity.start(DashboardActivity.this);
                }
            });
        }
    }

    public final void openMenuActivity() {
        MenuActivity.start(this, null, null);
    }

    public void onNewsClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_NEWS);
        if (state == null) {
            PublicNewsActivity.start(this);
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    PublicNewsActivity.start(DashboardActivity.this);
                }
            });
        }
    }

    /**
     * With no stored states, discounts open through v.post, which defers them until after the
     * current click event. With a state, the action runs inside handleSectionState.
     */
    public void onDiscountsClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_DISCOUNTS);
        if (state == null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    runOpenDiscounts(DashboardActivity.this);
                }
            });
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    runOpenDiscounts(DashboardActivity.this);
                }
            });
        }
    }

    public void onCallClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_RELATIONSHIP_WITH_BANK);
        if (state == null) {
            MainMenuItems.startActionContactWithBank(this);
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    MainMenuItems.startActionContactWithBank(DashboardActivity.this);
                }
            });
        }
    }

    /**
     * The express payment handlers ignore section states and always open the dialog with their
     * menu action.
     */
    public void onPayPhoneClick(View v) {
        ExpressPayDialogFragment.showDialog(getActivity(), TabletMenuFragment.ACTION_SELECT_MENU_PHONEPAY);
    }

    public void onCardToCardClick(View v) {
        ExpressPayDialogFragment.showDialog(getActivity(), TabletMenuFragment.ACTION_SELECT_MENU_CARD2CARD);
    }

    public void onTravelClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_TRAVEL);
        if (state == null) {
            MainMenuItems.startActionTravel(this);
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    MainMenuItems.startActionTravel(DashboardActivity.this);
                }
            });
        }
    }

    public void onQrAppClick(View v) {
        SectionsState state = getSectionState(SectionsState.SECTION_QR);
        if (state == null) {
            MainMenuItems.startQrApp(this);
        } else {
            handleSectionState(state, new Runnable() {
                @Override
                public void run() {
                    MainMenuItems.startQrApp(DashboardActivity.this);
                }
            });
        }
    }

    public static void runOpenDiscounts(DashboardActivity dashboardActivity) {
        dashboardActivity.openDiscounts();
    }

    public static void runOpenMaps(DashboardActivity dashboardActivity) {
        dashboardActivity.openMaps();
    }

    public final void openDiscounts() {
        showDiscounts();
    }

    public final void showDiscounts() {
        RaltenorDiscounts.Options options = new RaltenorDiscounts.Options(false, "https://www.bank.example/ibMobile/REST/Refs/discounts/1.0/", IdUtils.getDeviceUUID(this), "ru.raltenor.discounts", true, R.style.Theme_Raltenor_BackWithinMenu_Discounts, R.color.white);
        RaltenorDiscounts.showDiscounts(getActivity(), options);
    }

    public final void openMaps() {
        RaltenorMaps.Options build = new RaltenorMaps.Options(false, "https://www.bank.example/ibMobile/REST/Refs", IdUtils.getDeviceUUID(getApplicationContext()), new RaltenorMaps.EnababilityOptions.Builder().build(),
                R.color.white);
        RaltenorMaps.showMaps(this, build);
    }

    /**
     * Sets the slide-right transition and finishes, without calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    public void showDialog(String title, String message) {
        showDialog(title, message, null);
    }

    public void showDialog(String title, String message, AlertDialogFragment.OnSuccessListener listener) {
        AlertDialogUtils.show(this, title, message, listener, null);
    }

    /**
     * STATE_SUPPORT runs the action at once. STATE_SUPPORT_LIMITED shows the message and runs the
     * action only on confirmation, STATE_NOT_SUPPORTED only shows the message, and any other value
     * does nothing.
     */
    public final void handleSectionState(SectionsState state, final Runnable action) {
        switch (state.state.intValue()) {
            case SectionsState.STATE_SUPPORT:
                action.run();
                break;
            case SectionsState.STATE_SUPPORT_LIMITED:
                showDialog(getString(R.string.podderjka_ogranichena), state.message, new AlertDialogFragment.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        action.run();
                    }
                });
                break;
            case SectionsState.STATE_NOT_SUPPORTED:
                showDialog(getString(R.string.podderjka_ogranichena), state.message);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first entry whose sectionId matches, so a section's own entry wins over a
     * whole-application entry in any order. With no match it returns the last non-supported
     * whole-application entry, or null if there is none. Example: with states [{7, not supported,
     * empty message}, {3, support}], asking for 3 returns {3}, while asking for 5 returns {7}
     * carrying the default message.
     */
    public SectionsState getSectionState(int sectionId) {
        SectionsState[] sectionsStates = loadSectionStates();
        if (sectionsStates == null) {
            return null;
        }
        SectionsState sectionsStateUnavailableForDevice = null;
        for (SectionsState state : sectionsStates) {
            if (state.sectionId == sectionId) {
                return state;
            }
            if (isSectionUnavailable(state)) {
                sectionsStateUnavailableForDevice = state;
                // The message is overwritten on the parsed object only; loadSectionStates parses
                // fresh on each call, so the stored JSON stays as it was.
                sectionsStateUnavailableForDevice.message = orDefaultMessage(sectionsStateUnavailableForDevice.message);
            }
        }
        return sectionsStateUnavailableForDevice;
    }

    /**
     * A null or empty message falls back to the string resource.
     */
    public final String orDefaultMessage(String message) {
        return TextUtils.isEmpty(message)
                ? getString(R.string.danniy_razdel_silno_ustarel_obnovite_prilojenie)
                : message;
    }

    // Section 7 not enabled makes its state apply to every other section
    public final boolean isSectionUnavailable(SectionsState state) {
        // Equality with STATE_SUPPORT decides, so any other state value, known or not, counts as
        // unavailable.
        return state.sectionId == SectionsState.SECTION_ALL_APPLICATION
                && state.state != SectionsState.STATE_SUPPORT;
    }

    /**
     * Parses the stored array on every call. Missing or empty JSON returns null, which the click
     * handlers treat as no restrictions.
     */
    public final SectionsState[] loadSectionStates() {
        SharedPreferences preferences = getSharedPreferences("PREFS",
                Context.MODE_PRIVATE);
        String json = preferences.getString("section_states", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = ParserUtils.newGson();
        return gson.fromJson(json, SectionsState[].class);
    }

}
