package ru.raltenor;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.raltenor.ux.LoginActivity;
import ru.raltenor.ux.MenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Demo mode: dashboard -> Internet bank -> Demo -> main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DemoLoginTest {

    private AppHost openLogin() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.internet_bank));
        assertEquals(LoginActivity.class, host.settle().getClass());
        return host;
    }

    @Test
    public void demoButtonReachesMainMenu() {
        AppHost host = openLogin();
        host.click(R.id.btn_demo);
        Activity menu = host.settle();
        assertEquals(MenuActivity.class, menu.getClass());
        List<String> texts = AppHost.texts(menu);
        for (int item : new int[]{R.string.moi_scheta, R.string.vklady, R.string.plateji, R.string.zadoljennost,
                R.string.konvertaciya, R.string.ofisy_bankomaty, R.string.novosti, R.string.skidki,
                R.string.nastroyki, R.string.vyhod_lower}) {
            assertTrue(texts.toString(), texts.contains(menu.getString(item)));
        }
    }

    @Test
    public void emptyPasswordShakesTheFieldAndSendsNothing() {
        AppHost host = openLogin();
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) login.findViewById(R.id.et_pass)).setText("");
        host.click(R.id.btn_ok);
        assertNotNull(login.findViewById(R.id.et_pass).getAnimation());
        assertEquals(LoginActivity.class, host.settle().getClass());
        assertTrue(AppHost.WorkQueue.isEmpty());
    }
}
