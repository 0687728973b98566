/*
 * Startup screen. It relays any notification text from its launch intent, forces day mode and the
 * default font, and then hands the loading work to LoadingFragment in its content container. Back
 * presses are ignored while it is shown.
 */
package ru.raltenor.ux;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.service.push.MessagingReceiver;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.discounts.ux.base.FontSetter;

@SuppressWarnings("NullableProblems")
public class LoadingActivity
        extends FragmentActivity {

    public static final String TAG = LoadingActivity.class.getSimpleName();
    public FontSetter fontSetter =
            new FontSetter();
    /**
     * Null means not yet checked; isTablet fills and then reuses it.
     */
    public Boolean tabletFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every onCreate, so recreating the activity with the same launch intent
        // sends the broadcast again.
        forwardNotificationIntent();
        // Night mode is set before setContentView so the layout inflates with day resources; the
        // setting applies to the whole process.
        AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO);
        fontSetter.setDefaultFont(this);

        setContentView(R.layout.activity_loading);

        LoadingFragment loadingFragment =
                new LoadingFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_Content,
                loadingFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyWindowFormat();
    }

    /**
     * The empty body swallows back presses, so the user cannot leave the loading screen this way.
     */
    @Override
    public void onBackPressed() {
    }

    public final void applyWindowFormat() {
        // Any Throwable from setting the pixel format is logged and ignored, so startup continues.
        try {
            getWindow().setFormat(PixelFormat.RGBA_8888);
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    public final void forwardNotificationIntent() {
        final Bundle bundle = getIntent().getExtras();
        // Only launches with a "title" or "body" extra relay anything. Each value is copied only
        // if it is non-null, so extras with just a body produce an intent carrying only the
        // message key.
        if (bundle != null && (bundle.containsKey("title")
                || bundle.containsKey("body"))) {
            final String title = bundle.getString("title");
            final String message = bundle.getString("body");
            // The intent names its component, so only MessagingReceiver receives this broadcast.
            final Intent intent =
                    new Intent(
                            getApplicationContext(),
                            MessagingReceiver.class
                    );
            if (title != null)
                intent.putExtra(
                        "IBMessagingService_extra_notification_title",
                        title
                );
            if (message != null)
                intent.putExtra(
                        "IBMessagingService_extra_notification_message",
                        message
                );
            sendBroadcast(intent);
        }
    }

    public boolean isTablet() {
        if (tabletFlag == null) {
            // Relies on the marker view existing only in tablet layouts. If called before
            // setContentView it would find nothing and cache false for good.
            tabletFlag = findViewById(R.id.view_tabletMarker) != null;
        }
        return tabletFlag;
    }
}
