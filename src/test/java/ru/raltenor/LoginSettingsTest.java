package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankstub.BankServer;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.ux.HowToGetLoginActivity;
import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.settings.ChangeLoginActivity;
import ru.raltenor.ux.ib.settings.ChangePasswordActivity;
import ru.raltenor.ux.ib.settings.DurationOfSessionActivity;
import ru.raltenor.ux.ib.settings.DurationOfSessionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "How to get a login" on the login screen, and the login settings against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class LoginSettingsTest {

    private BankServer server;
    private final AppHost host = new AppHost();
    private Activity menu;
    private Activity settings;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    private Activity loginScreen() {
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        Activity login = host.settle();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private Activity login(String login, String password) {
        ((EditText) host.current().findViewById(R.id.et_login)).setText(login);
        ((EditText) host.current().findViewById(R.id.et_pass)).setText(password);
        host.click(R.id.btn_ok);
        return host.settle();
    }

    /** ivanov logs in; Настройки -> Настройки входа -> the button given. */
    private Activity openLoginSetting(int button) {
        loginScreen();
        menu = login("ivanov", "secret1");
        assertEquals(MenuActivity.class, menu.getClass());
        host.click(menu.getString(R.string.nastroyki));
        settings = host.settle();
        host.click(R.id.ib_personalSettings);
        host.settle();
        host.click(button);
        return host.settle();
    }

    private static void type(Activity screen, int field, String text) {
        ((LabeledEditText) screen.findViewById(field)).setText(text);
    }

    /** The app's alert now shown: asserts its message and presses its button. */
    private void confirm(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).toString(),
                AppHost.texts(dialog.getWindow().getDecorView()).contains(host.current().getString(message)));
        dialog.findViewById(R.id.bt_succces).performClick();
        host.settle();
    }

    /** Back through the settings screen to the menu, each checking the session as it resumes. */
    private Activity backToMenu() {
        for (Activity screen : new Activity[]{settings, menu}) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
            host.settle();
        }
        assertTrue(settings.isFinishing());
        return host.current();
    }

    @Test
    public void howToGetLoginOpensInstructions() {
        Activity login = loginScreen();
        host.click(login.getString(R.string.lbl_text_view_how_to_get));
        Activity screen = host.settle();
        assertEquals(HowToGetLoginActivity.class, screen.getClass());
        assertEquals(login.getString(R.string.lbl_text_view_how_to_get), screen.getTitle().toString());
        String text = ((TextView) screen.findViewById(R.id.tv_how_to_get_login)).getText().toString();
        assertTrue(text, text.contains(login.getString(R.string.telefon_banka)) && text.contains("офис"));
    }

    @Test
    public void changedPasswordLogsInAndOldOneNoLonger() {
        Activity screen = openLoginSetting(R.id.bt_changePassword);
        assertEquals(ChangePasswordActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("ivanov"));
        type(screen, R.id.let_currentPassword, "secret1");
        type(screen, R.id.let_newPassword, "secret9");
        type(screen, R.id.let_passwordConfirm, "secret9");
        host.click(R.id.bt_save);
        host.settle();
        confirm(R.string.parol_uspeshno_izmenen);
        assertTrue(screen.isFinishing());

        ((SessionBaseFragmentActivity) settings).doLogoutSilently();
        assertEquals(LoginActivity.class, backToMenu().getClass());
        assertEquals(LoginActivity.class, login("ivanov", "secret1").getClass());
        assertEquals(MenuActivity.class, login("ivanov", "secret9").getClass());
    }

    @Test
    public void wrongCurrentPasswordShowsServersReasonAndChangesNothing() {
        Activity screen = openLoginSetting(R.id.bt_changePassword);
        type(screen, R.id.let_currentPassword, "wrong");
        type(screen, R.id.let_newPassword, "secret9");
        type(screen, R.id.let_passwordConfirm, "secret9");
        host.click(R.id.bt_save);
        host.settle();
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Неверный текущий логин или пароль"));
        assertFalse(screen.isFinishing());
        assertTrue(server.data().user("ivanov").checkPassword("secret1"));
    }

    @Test
    public void changedLoginEndsSessionAndLogsIn() {
        Activity screen = openLoginSetting(R.id.bt_changeLogin);
        assertEquals(ChangeLoginActivity.class, screen.getClass());
        type(screen, R.id.let_newLogin, "ivanov2");
        type(screen, R.id.let_currentPassword, "secret1");
        host.click(R.id.bt_save);
        host.settle();
        confirm(R.string.login_uspeshno_izmenen);
        // The app ended its session with the bank and lands on the login screen.
        BankServer.Call logout = server.calls("Auth/ticket/7.0").get(1);
        assertEquals("DELETE", logout.method);
        assertFalse(server.data().isSessionActive(logout.param("ticket")));
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class, backToMenu().getClass());
        assertEquals("ivanov2", ((EditText) host.current().findViewById(R.id.et_login)).getText().toString());
        assertEquals(MenuActivity.class, login("ivanov2", "secret1").getClass());
    }

    @Test
    public void sessionDurationIsStoredByTheBank() {
        Activity screen = openLoginSetting(R.id.bt_durationOfSession);
        assertEquals(DurationOfSessionActivity.class, screen.getClass());
        // ivanov has the bank's default of 300 s
        String fiveMinutes = screen.getResources().getQuantityString(R.plurals.minuty, 5, 5);
        String hour = screen.getResources().getQuantityString(R.plurals.chasy, 1, 1);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(fiveMinutes));
        host.click(R.id.bt_change);
        host.settle();
        Fragment content = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
        DurationOfSessionFragment.SessionDurationDialog dialog =
                (DurationOfSessionFragment.SessionDurationDialog) content.getChildFragmentManager().getFragments().get(0);
        int position = dialog.items.indexOf(hour);
        ListView list = dialog.getView().findViewById(R.id.lv_items);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(hour));
        confirm(R.string.dlitelnost_sessii_uspeshno_izmenena);
        assertEquals(Long.valueOf(3600), server.data().user("ivanov").sessionTimeoutSec);
    }
}
