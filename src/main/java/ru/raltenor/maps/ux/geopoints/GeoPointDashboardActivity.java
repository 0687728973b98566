/*
 * Hosts the offices and ATMs screen, the title set in onCreate. onCreate sets up the action bar
 * with up navigation and puts a GeoPointsContainerFragment into the content frame. When location
 * access is denied, a stored preference flag decides whether a snackbar is posted, after a delay,
 * on the fragment root view. The snackbar's action opens this app's page in the system settings.
 * fragmentRoot is set in onCreate and is shared by the delayed post and by onStop, which removes
 * any post still pending.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.activity.BaseLocationFragmentActivity;
import ru.raltenor.ui.CustomMenuInflater;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.preferences.PreferencesUtils;

public class GeoPointDashboardActivity extends BaseLocationFragmentActivity {

    public static final int PREFS_VERSION = 0;
    /**
     * параметр, содержащий версию настроек
     */
    public static final String PREF_NAME_VERSION = "PREF_NAME_VERSION";

    /**
     * Delay before the permission snackbar appears; postDelayed takes it in milliseconds, so 1000
     * is one second.
     */
    public static final int SNACKBAR_DELAY = 1000;
    public static final int REQUEST_PERMISSION_SETTINGS = 1;

    /**
     * Assigned in onCreate; postSnackbarDelayed and onStop dereference it without a null check, so
     * they rely on onCreate having run.
     */
    public FrameLayout fragmentRoot;

    /**
     * шаблон для построения интента
     **/
    public static Intent createIntent(Context context) {
        return new Intent(context, GeoPointDashboardActivity.class);
    }

    /**
     * точка входа в активити
     **/
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Runnable для показа снекбара с переходом в настройки приложения
     */
    public Runnable permissionSnackbarRunnable = new Runnable() {

        @Override
        public void run() {
            if (fragmentRoot != null && !isFinishing()) {
                final String androidMenu = getString(R.string.location_permission_snackbar);
                String settings = getString(R.string.nastroyki);

                Snackbar.make(fragmentRoot, androidMenu, Snackbar.LENGTH_SHORT)
                        .setAction(settings, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The "package:" scheme plus this app's package name makes the
                                // details screen open for this app rather than a generic settings
                                // list.
                                Uri uri = Uri.parse("package:" + GeoPointDashboardActivity.this.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // A device without this settings screen throws
                                // ActivityNotFoundException; it is only logged, so tapping the
                                // action does nothing there instead of crashing.
                                try {
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
                                } catch (ActivityNotFoundException e) {
                                    Logger.e(e);
                                }
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Requires onCreate to have set fragmentRoot; the runnable is queued on that view's handler.
     */
    public final void postSnackbarDelayed() {
        fragmentRoot.postDelayed(permissionSnackbarRunnable, SNACKBAR_DELAY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.raltenor_maps_activity_geo_point_dashboard);

        fragmentRoot = (FrameLayout) findViewById(R.id.fl_fragmentRoot);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(R.string.ofisy_i_bankomaty);
        }

        // Only on first creation; after a recreation the FragmentManager restores the fragment
        // itself, and replacing it again would discard the restored instance.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_fragmentContent, GeoPointsContainerFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater;
        // Devices from HONEYCOMB up use the platform inflater; older ones fall back to
        // CustomMenuInflater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuInflater = getMenuInflater();
        } else {
            menuInflater = new CustomMenuInflater(this);
        }
        menuInflater.inflate(R.menu.legal_main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onLocationDenied() {
        //отображение снекбара
        PreferencesUtils.mainOptionsAsyncAction(this, new String[]{"key_first_location_deny"}, new Object[]{true}, new PreferencesUtils.PreferencesCallback() {
            @Override
            public void read(String key, Object value) {
                if ("key_first_location_deny".equals(key) && !((boolean) value)) {
                    scheduleSnackbar(GeoPointDashboardActivity.this);
                }
            }

            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.putBoolean("key_first_location_deny", false);
            }

            @Override
            public boolean needToWrite() {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a snackbar post that has not fired yet, so it cannot appear while the activity is
        // stopped.
        fragmentRoot.removeCallbacks(permissionSnackbarRunnable);
    }

    public static void scheduleSnackbar(GeoPointDashboardActivity activity) {
        activity.postSnackbarDelayed();
    }
}
