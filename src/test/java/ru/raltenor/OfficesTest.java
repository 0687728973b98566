package ru.raltenor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bankstub.BankData;
import bankstub.BankServer;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import ru.raltenor.ux.ib.card_blocking.ReissueValues;
import ru.raltenor.ux.ib.card_blocking.ReissueWidgetActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offices and ATMs from the dashboard tile, the points and their states coming from the bank
 * stand-in. The in-app maps need Play services, so the screens show the list only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class OfficesTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new start of the app; LocalBroadcastManager's instance, with the receivers
        // of the screens left open by the test before, lives as long as the process.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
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

    /** The dashboard's offices and ATMs tile; the list reloads 200 ms after the screen resumes. */
    private static Activity openMaps(AppHost host) {
        host.launch();
        host.click(host.settle().getString(R.string.bankomati_i_office));
        return idle(host);
    }

    private static Activity idle(AppHost host) {
        Activity activity = host.settle();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity = host.settle();
        }
        return activity;
    }

    /** The list's rows, top to bottom: kind and name. */
    private static List<String> rows(Activity maps) {
        RecyclerView list = maps.findViewById(ru.raltenor.maps.R.id.lv_geopointsList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(ru.raltenor.maps.R.id.tv_organization)).getText().toString());
        }
        return rows;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The device reports a fix on Nevsky prospect in St Petersburg, accurate to 10 metres. */
    static void locateOnNevsky() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location nevsky = new Location(LocationManager.GPS_PROVIDER);
        nevsky.setLatitude(59.9311);
        nevsky.setLongitude(30.3609);
        nevsky.setAccuracy(10);
        nevsky.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(nevsky);
    }

    @Test
    public void listIsOrderedByDistanceSearchedAndFiltered() {
        locateOnNevsky();
        AppHost host = new AppHost();
        Activity maps = openMaps(host);
        // The St Petersburg ATM and office on Nevsky first, then Moscow's.
        List<String> rows = rows(maps);
        assertEquals(rows.toString(), new HashSet<>(Arrays.asList("Банкомат: АО «РАЛТЕНОР БАНК»", "Офис: Дополнительный офис «Невский»")),
                new HashSet<>(rows.subList(0, 2)));

        SearchView search = find(maps.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        for (String typed : new String[]{"т", "тверск"}) search.setQuery(typed, false);
        maps = idle(host);
        assertEquals(Arrays.asList("Банкомат: ТЦ «Тверской пассаж»", "Офис: Дополнительный офис «Тверской»"), rows(maps));
        search.setQuery("", false);
        maps = idle(host);

        host.click(ru.raltenor.maps.R.id.tb_officeFilter);
        maps = idle(host);
        rows = rows(maps);
        assertEquals(rows.toString(), server.data().refChanges(BankData.ATMS, null).size(), rows.size());
        assertFalse(rows.toString(), rows.toString().contains("Офис"));
    }

    @Test
    public void pullToRefreshFetchesChangesAndStatuses() throws Exception {
        AppHost host = new AppHost();
        Activity maps = openMaps(host);
        BankData data = server.data();
        data.deleteRef(BankData.OFFICES, "1002");
        Map<String, Object> atm = new LinkedHashMap<>(data.ref(BankData.ATMS, "2002").fields);
        atm.put("id", 2005L);
        atm.put("companyName", "ТЦ «Европейский»");
        data.putRef(BankData.ATMS, atm);
        server.clearCalls();

        SwipeRefreshLayout swipe = find(maps.getWindow().getDecorView(), SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        maps = idle(host);

        List<String> rows = rows(maps);
        assertTrue(rows.toString(), rows.contains("Банкомат: ТЦ «Европейский»"));
        assertFalse(rows.toString(), rows.contains("Офис: Дополнительный офис «Тверской»"));
        assertNotNull(server.calls("Refs/bank_objects/2.0").get(0).param("time"));
        // The pull also asks for the points' live states at once.
        assertFalse(server.calls("Refs/atm_status/1.1").isEmpty());
        assertFalse(server.calls("Refs/office_status/1.0").isEmpty());
    }

    /** A status request for chosen ATMs asks the bank for those ATMs only. */
    @Test
    public void atmStatusAsksForTheGivenIds() {
        AppHost host = new AppHost();
        host.launch();
        host.settle();
        server.clearCalls();
        RemoteRequest.startGetAtmStatus(host.current(), new MessageBox(new Handler(Looper.getMainLooper())) {
            @Override
            public void onReceiveMessage(int tagId, int resultCode, Bundle resultData) {
            }
        }, 1, new ArrayList<>(Arrays.asList("2002")));
        host.settle();
        assertEquals(Arrays.asList("2002"), server.calls("Refs/atm_status/1.1").get(0).params("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailsShowLiveStatusRatesAndPhotos() {
        // The head office's clerks work all day, so it is open and shows the bank's cash rates.
        BankData data = server.data();
        Map<String, Object> office = new LinkedHashMap<>(data.ref(BankData.OFFICES, "1001").fields);
        List<Object> hours = new ArrayList<>();
        for (Object day : (List<?>) office.get("workTime")) {
            Map<String, Object> time = new LinkedHashMap<>((Map<String, Object>) day);
            time.put("workTime", "00:00-23:59");
            time.put("lunchTime", null);
            hours.add(time);
        }
        office.put("workTime", hours);
        data.putRef(BankData.OFFICES, office);
        // From the main menu this time.
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        host.tap(host.current().getString(R.string.ofisy_bankomaty));
        Activity maps = idle(host);

        // The ATM with its state and the notes it has (one picture for each value).
        host.tap("Банкомат: ТЦ «Тверской пассаж»");
        maps = idle(host);
        assertTrue(AppHost.texts(maps).contains(maps.getString(R.string.atm_rabotaet)));
        ViewGroup notes = maps.findViewById(ru.raltenor.maps.R.id.ll_banknotes);
        ViewGroup moreNotes = maps.findViewById(ru.raltenor.maps.R.id.ex_ll_banknotes);
        assertEquals(data.atmState(2002).notes.size(), notes.getChildCount() + (moreNotes == null ? 0 : moreNotes.getChildCount()));
        maps.onBackPressed();
        maps = idle(host);

        host.tap("Офис: Головной офис");
        maps = idle(host);
        List<String> texts = AppHost.texts(maps);
        assertTrue(texts.toString(), texts.contains(maps.getString(R.string.office_otkryt)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("USD → RUR: 95.10", "CNY → RUR: 130.50 / 10")));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("- Обмен валюты", "- Кредитование")));
        host.click(ru.raltenor.maps.R.id.bt_showImages);
        maps = idle(host);
        ImageView photo = AppHost.dialogRoot(maps).findViewById(ru.raltenor.maps.R.id.imageView);
        assertNotNull(photo.getDrawable());
        assertEquals(1, server.calls("/clbMobile/images/offices/1001/facade.png").size());
    }

    @Test
    public void reissueOfficePickerReturnsTheTappedOffice() {
        AppHost host = new AppHost();
        Activity menu = host.login("ivanov", "secret1");
        // As the card blocking screens' reissue widget opens its form.
        ReissueWidgetActivity.start(menu, new ReissueValues(), 0);
        Activity reissue = host.settle();
        host.click(R.id.selectOfficeWidget);
        Activity picker = idle(host);
        assertEquals(GeoPointDashboardActivity.class, picker.getClass());
        List<String> rows = rows(picker);
        assertEquals(rows.toString(), server.data().refChanges(BankData.OFFICES, null).size(), rows.size());

        host.tap("Офис: Дополнительный офис «Невский»");
        host.settle();
        assertTrue(picker.isFinishing());
        assertTrue(AppHost.texts(reissue).contains("Дополнительный офис «Невский»"));
    }
}
