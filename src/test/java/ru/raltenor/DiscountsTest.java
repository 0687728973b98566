package ru.raltenor;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bankstub.BankServer;
import bankstub.DiscountsApi;
import bankstub.Json;
import ru.raltenor.discounts.provider.DiscountsDBSQLiteOpenHelper;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsCatDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDashboardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Discounts from the dashboard tile, the programme coming from the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DiscountsTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new start of the app; the discounts database helper lives as long as the process.
        DiscountsDBSQLiteOpenHelper.sInstance = null;
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Object category : server.data().refChanges(DiscountsApi.CATEGORIES, null)) {
            names.add((String) ((Map<?, ?>) category).get("name"));
        }
        return names;
    }

    /** Taps the dashboard's tile again, once back on the dashboard. */
    private static void clickOn(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void tileListsTheCategoriesAndTheirCompanies() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.skidki));
        Activity categories = host.settle();
        assertEquals(DiscountsCatDashboardActivity.class, categories.getClass());
        ListView list = categories.findViewById(ru.raltenor.discounts.R.id.lv_discountsCategory);
        assertEquals(categoryNames().size(), list.getAdapter().getCount());
        assertTrue(AppHost.texts(categories).containsAll(categoryNames()));

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Activity companies = host.settle();
        assertEquals(DiscountsDashboardActivity.class, companies.getClass());
        List<String> texts = AppHost.texts(companies);
        assertTrue(texts.toString(), texts.contains("Кофейня «Зерно»"));
        assertTrue(texts.toString(), texts.contains("Ресторан «Волга»"));
        assertFalse(texts.toString(), texts.contains("Обувь «Шаг»"));
    }

    @Test
    public void reopeningFetchesWhatChangedSinceTheLastUpdate() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.skidki));
        Activity categories = host.settle();
        server.data().putRef(DiscountsApi.CATEGORIES, Json.obj("id", 5L, "name", "Спорт и отдых"));
        categories.onBackPressed();

        clickOn(dashboard, dashboard.getString(R.string.skidki));
        Activity again = host.settle();
        assertNotSame(categories, again);
        ListView list = again.findViewById(ru.raltenor.discounts.R.id.lv_discountsCategory);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(AppHost.texts(again).contains("Спорт и отдых"));
        // Asked for what changed since the time of the first answer, after checking for it.
        List<BankServer.Call> downloads = server.calls("Refs/discounts/1.0/list");
        assertNotNull(downloads.get(downloads.size() - 1).param("time"));
        List<BankServer.Call> checks = server.calls("Refs/discounts/1.0/check_update");
        assertNotNull(checks.get(checks.size() - 1).param("time"));
    }
}
