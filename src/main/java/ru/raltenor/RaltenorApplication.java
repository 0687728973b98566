package ru.raltenor;

import android.app.Application;
import android.content.Context;

import com.androidquery.callback.AbstractAjaxCallback;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.service.CustomIntentService;

/**
 * Приложение.<br>
 * <br>
 * Хранит ссылку на себя для кода без контекста, число открытий экрана входа за время жизни
 * процесса и идентификаторы Me2Me из пришедшей ссылки, которые главное меню открывает после входа.
 */
public class RaltenorApplication extends Application {

    public static RaltenorApplication instance;

    /**
     * Incremented by the login screen each time it is created; the first one starts the biometric
     * prompt by itself.
     */
    public static int entryCount;

    /**
     * Set by DeepLinkActivity from an SBP (me2me pull) link; read by MenuActivity.
     */
    public static String me2meBankId;

    /**
     * Set by DeepLinkActivity from the bank's payment link; read by MenuActivity.
     */
    public static String me2mePaymentId;

    /**
     * Runs before the content providers are created, so the geo-points provider already has its
     * authority when it is constructed.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        RaltenorMaps.init(BuildConfig.AUTHORITY_GEO_POINTS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AbstractAjaxCallback.setSSF(new CustomIntentService.BankServerSockets());
    }

    /**
     * Same test as the screens use: the sw600dp or the sw720dp resource flag is set.
     */
    public boolean isTablet() {
        return getResources().getBoolean(R.bool.screen_size_sw600)
                || getResources().getBoolean(R.bool.screen_size_sw720);
    }
}
