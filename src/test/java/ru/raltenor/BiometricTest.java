package ru.raltenor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBiometricManager;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.BiometricApi;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.settings.FingerprintHelpActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Biometric sign-in and confirmation against the bank stand-in. The device's fingerprint sensor is
 * FingerprintSensor (the test says the finger matched), its key store DeviceKeyStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.WorkQueue.class, FingerprintSensor.class})
public class BiometricTest {

    private BankServer server;
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        DeviceKeyStore.install();
        Context app = RuntimeEnvironment.getApplication();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        host = new AppHost();
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    /**
     * First password login offers the biometric key over the menu; turning it on with a matching
     * finger enrols it. The host keeps the menu as its current screen, so the offer is caught here.
     */
    private void enrol() {
        Activity[] help = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof FingerprintHelpActivity) help[0] = activity;
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        assertEquals(MenuActivity.class, host.login("ivanov", "secret1").getClass());
        help[0].findViewById(R.id.btTurnOn).performClick();
        host.settle();
        FingerprintSensor.fingerMatches();
        host.settle();
        String uid = server.calls("Auth/public_key/1.0").get(0).param("uid");
        assertTrue(server.data().part(BiometricApi.Data.class, null).hasKey("ivanov", uid));
    }

    @Test
    public void enrolledKeySignsInWithFinger() {
        enrol();
        ((SessionBaseFragmentActivity) host.current()).doLogoutSilently();
        host.settle();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        Activity login = host.settle();
        assertEquals(LoginActivity.class, login.getClass());
        host.click(R.id.ivFingerprint);
        host.settle();
        FingerprintSensor.fingerMatches();
        assertEquals(MenuActivity.class, host.settle().getClass());
        assertEquals(1, server.calls("Auth/touch_ticket/1.0").size());
    }

    @Test
    public void fingerWithKeyTheBankDroppedIsRefusedOnLoginScreen() {
        enrol();
        ((SessionBaseFragmentActivity) host.current()).doLogoutSilently();
        host.settle();
        server.data().part(BiometricApi.Data.class, null).removeKeys("ivanov");
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.ivFingerprint);
        host.settle();
        FingerprintSensor.fingerMatches();
        assertEquals(LoginActivity.class, host.settle().getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Неверный логин или пароль"));
    }

    /** From the menu: a typical payment of 1500 roubles to the cable TV receiver, up to its confirmation's password step. */
    private View paymentPasswordStep() {
        host.click(host.current().getString(R.string.plateji));
        Activity confirmation = DocSteps.cableTvConfirmation(host, host.settle(), "40817810700000234567");
        View widget = confirmation.findViewById(R.id.commitSmsAndPass);
        AppHost.tap(widget, confirmation.getString(R.string.podtverdit_cherez_sms));
        host.settle();
        return widget;
    }

    @Test
    public void paymentConfirmedWithFingerInsteadOfPassword() {
        enrol();
        View widget = paymentPasswordStep();
        FingerprintSensor.fingerMatches();
        host.settle();
        DocSteps.enter(host, widget, DocSteps.smsCode(server, "ivanov"));

        assertEquals(1, server.calls("Auth/check_touch_ticket/1.0").size());
        assertEquals(BankData.DOC_SIGNED, server.data().documents("ivanov").get(0).status);
    }

    @Test
    public void fingerTheBankNoLongerKnowsLeavesThePasswordStep() {
        enrol();
        server.data().part(BiometricApi.Data.class, null).removeKeys("ivanov");
        View widget = paymentPasswordStep();
        FingerprintSensor.fingerMatches();
        host.settle();
        assertEquals(1, server.calls("Auth/check_touch_ticket/1.0").size());
        assertTrue(server.data().smsSent("ivanov").isEmpty());
        assertTrue(AppHost.texts(widget).toString(), AppHost.texts(widget).contains(host.current().getString(R.string.podtverdit)));
        assertEquals(BankData.DOC_NEW, server.data().documents("ivanov").get(0).status);
    }
}
