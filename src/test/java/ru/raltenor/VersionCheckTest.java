package ru.raltenor;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ux.DashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's version check against the bank stand-in: update prompt and sections the server turns off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class VersionCheckTest {

    private BankServer server;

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

    private static AlertDialogFragment dialog(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) return (AlertDialogFragment) f;
        }
        return null;
    }

    @Test
    public void newerServerVersionPromptsUpdateFromMarket() {
        server.data().setVersion("614");
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        AlertDialogFragment prompt = dialog(dashboard);
        assertNotNull(prompt);
        List<String> texts = AppHost.texts(prompt.requireView());
        assertTrue(texts.toString(), texts.contains(dashboard.getString(R.string.obnovlenie)));
        assertTrue(texts.toString(), texts.contains(dashboard.getString(R.string.dostupna_novaya_versiya)));
        prompt.requireView().findViewById(R.id.bt_succces).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=ru.raltenor", market.getDataString());
    }

    @Test
    public void internetBankOffOnServerShowsItsMessageInsteadOfLogin() {
        server.data().setSectionState(1, BankData.SECTION_NOT_SUPPORTED, "Интернет-банк на обслуживании");
        AppHost host = new AppHost();
        host.launch();
        host.settle();
        // The first start of an installed version drops stored section states; the next start keeps them.
        host.launch();
        Activity dashboard = host.settle();
        assertNull("no update prompt at the app's own version", dialog(dashboard));
        host.click(dashboard.getString(R.string.internet_bank));
        assertEquals(DashboardActivity.class, host.settle().getClass());
        List<String> texts = AppHost.texts(dialog(dashboard).requireView());
        assertTrue(texts.toString(), texts.contains(dashboard.getString(R.string.podderjka_ogranichena)));
        assertTrue(texts.toString(), texts.contains("Интернет-банк на обслуживании"));
    }
}
