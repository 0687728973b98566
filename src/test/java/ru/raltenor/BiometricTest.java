package ru.raltenor;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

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

    /** First password login offers the biometric key; turning it on with a matching finger enrols it. */
    private void enrol() {
        Activity help = host.login("ivanov", "secret1");
        assertEquals(FingerprintHelpActivity.class, help.getClass());
        host.click(R.id.btTurnOn);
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
}
