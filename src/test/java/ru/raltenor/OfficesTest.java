package ru.raltenor;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offices and ATMs from the dashboard tile, the points coming from the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class OfficesTest {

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
    public void tileListsTheBanksOfficesAndAtms() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.bankomati_i_office));
        Activity maps = host.settle();
        // The list reloads 200 ms after the screen resumes.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            maps = host.settle();
        }
        assertEquals(GeoPointDashboardActivity.class, maps.getClass());
        BankData data = server.data();
        RecyclerView list = maps.findViewById(ru.raltenor.maps.R.id.lv_geopointsList);
        assertEquals(data.refChanges(BankData.OFFICES, null).size() + data.refChanges(BankData.ATMS, null).size(),
                list.getAdapter().getItemCount());
        Map<String, Object> office = data.ref(BankData.OFFICES, "1001").fields;
        List<String> texts = AppHost.texts(maps);
        assertTrue(texts.toString(), texts.contains(maps.getString(R.string.office) + ": " + office.get("label")));
        assertTrue(texts.toString(), texts.contains(office.get("address")));
    }
}
