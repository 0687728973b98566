package ru.raltenor;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bankstub.BankData;
import bankstub.BankServer;
import bankstub.Seed;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.provider.RecProvider;

import static org.junit.Assert.assertEquals;

/**
 * The bank and receiver books the app bundles are refreshed from the bank, since the bundled
 * update time, when the payment screens that read them open after login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class RefsRefreshTest {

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

    private static int rows(Uri uri, String column, String value) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }

    private String sentTime(String path) {
        assertEquals(1, server.calls(path).size());
        return BankData.parseDate(server.calls(path).get(0).param("time")).toString();
    }

    @Test
    public void paymentScreensFetchBookChangesSinceBundledTime() {
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        Activity login = host.settle();
        ((EditText) login.findViewById(R.id.et_login)).setText("ivanov");
        ((EditText) login.findViewById(R.id.et_pass)).setText("secret1");
        host.click(R.id.btn_ok);
        host.click(host.settle().getString(R.string.plateji));
        Activity pay = host.settle();
        host.click(pay.getString(R.string.tipovie_plateji));
        host.settle().finish();
        pay.findViewById(R.id.vg_vneshniy_rubleviy).performClick();
        host.settle();
        host.click(R.id.editPoluchatelWidget_outsidePayRub);
        host.settle();
        host.click(R.id.bicChooseWidget);
        host.settle();

        assertEquals(Seed.BOOKS_CHANGED.toString(), sentTime("Refs/pay_receivers/1.0"));
        assertEquals(Seed.BOOKS_CHANGED.toString(), sentTime("Refs/banks/1.0"));
        // Served by the bank, not bundled in res/raw: receiver 106 and the bank with BIC 044525225.
        assertEquals(1, rows(RecProvider.Rec.URI_CONTENT, RecProvider.RecColumns.REC_ID, "106"));
        assertEquals(1, rows(DictionaryProvider.Bank.URI_CONTENT, DictionaryProvider.Bank.BIC, "044525225"));
    }
}
