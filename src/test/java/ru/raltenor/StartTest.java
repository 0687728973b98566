package ru.raltenor;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import bankstub.BankServer;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.provider.RecProvider;
import ru.raltenor.ux.DashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start as a device runs it: launcher -> loading (bundled dictionaries) -> dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class StartTest {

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

    @Test
    public void launcherLoadsDictionariesAndOpensDashboard() {
        AppHost host = new AppHost();
        host.launch();
        Activity screen = host.settle();
        assertEquals(DashboardActivity.class, screen.getClass());

        assertTrue(rows(DictionaryProvider.Bank.URI_CONTENT) > 0);
        assertTrue(rows(RecProvider.Rec.URI_CONTENT) > 0);

        List<String> texts = AppHost.texts(screen);
        String ib = screen.getString(R.string.internet_bank);
        assertTrue(texts.toString(), texts.contains(ib));
        assertTrue(texts.contains(screen.getString(R.string.bankomati_i_office)));
    }

    static int rows(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
