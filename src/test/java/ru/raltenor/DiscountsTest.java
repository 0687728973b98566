package ru.raltenor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bankstub.BankServer;
import bankstub.DiscountsApi;
import bankstub.Json;
import ru.raltenor.discounts.provider.DiscountsDBSQLiteOpenHelper;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsCatDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsCatFragment;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDetailDashboardActivity;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discounts from the dashboard tile, the programme coming from the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DiscountsTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new start of the app; the discounts database helper lives as long as the process.
        DiscountsDBSQLiteOpenHelper.sInstance = null;
        // So do the module's request executors, which keep the preferences of the service that made them.
        RemoteService.RequestMethod.executorCache.evictAll();
        // So are AQuery's images kept in memory and its cache folder.
        BitmapAjaxCallback.clearCache();
        AQUtility.setCacheDir(null);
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

    /** The dashboard's discounts tile, then a category's companies. */
    private static Activity openCategory(AppHost host, String category) {
        host.launch();
        host.click(host.settle().getString(R.string.skidki));
        host.settle();
        host.tap(category);
        return host.settle();
    }

    /** The list filters 1 s after the last change of the search text. */
    private static void search(AppHost host, Activity companies, String text) {
        ((EditText) companies.findViewById(ru.raltenor.discounts.R.id.editText_filter)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.settle();
    }

    @Test
    public void categorySearchPartnerDetailsAndPoints() {
        AppHost host = new AppHost();
        Activity companies = openCategory(host, "Рестораны и кафе");
        shadowOf(companies).clickMenuItem(ru.raltenor.discounts.R.id.menu_search);
        search(host, companies, "волг");
        List<String> texts = AppHost.texts(companies);
        assertTrue(texts.toString(), texts.contains("Ресторан «Волга»"));
        assertFalse(texts.toString(), texts.contains("Кофейня «Зерно»"));
        search(host, companies, "");

        host.tap("Кофейня «Зерно»");
        Activity details = host.settle();
        List<String> about = AppHost.texts(details);
        assertTrue(about.toString(), about.containsAll(Arrays.asList("Сеть кофеен со свежей выпечкой.", "Скидка 10% на меню",
                "Visa Classic", "Мир Классическая", "до 31.12.2029", "Адреса всех точек 2")));
        host.tap("до 31.12.2029");
        Activity validity = host.settle();
        assertTrue(AppHost.texts(validity).contains("Покажите карту банка до оплаты."));
        validity.onBackPressed();

        details.findViewById(ru.raltenor.discounts.R.id.ll_allPoints).performClick();
        Activity points = host.settle();
        assertTrue(AppHost.texts(points).containsAll(Arrays.asList("Москва, ул. Большая Ордынка, 21", "Москва, Тверская ул., 12")));
        host.tap("Москва, Тверская ул., 12");
        Activity point = host.settle();
        assertTrue(AppHost.texts(point).containsAll(Arrays.asList("Кофейня «Зерно»", "Москва, Тверская ул., 12")));
    }

    @Test
    public void pointGivenWithoutItsCompanyCountsOnlyThatCompanysPoints() {
        AppHost host = new AppHost();
        Activity companies = openCategory(host, "Рестораны и кафе");
        // A point alone, as the tablet's side list may get it: Zerno's on Tverskaya.
        DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
        params.companyPointId = 3012L;
        params.showAllPoints = true;
        DiscountsDetailDashboardActivity.start(companies, params);
        Activity details = host.settle();
        AppHost.assertShows(AppHost.texts(details), "Кофейня «Зерно»", "Скидка 10% на меню", "Адреса всех точек 2");
    }

    @Test
    public void partnerSiteWithSecureAddressOpensAsGiven() {
        Map<String, Object> zerno = new LinkedHashMap<>(server.data().ref(DiscountsApi.COMPANIES, "301").fields);
        zerno.put("contacts", Json.obj("phones", Arrays.asList("+74951234501"), "sites", Arrays.asList("https://zerno.example")));
        server.data().putRef(DiscountsApi.COMPANIES, zerno);
        AppHost host = new AppHost();
        openCategory(host, "Рестораны и кафе");
        host.tap("Кофейня «Зерно»");
        Activity details = host.settle();
        host.tap("https://zerno.example");
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Uri.parse("https://zerno.example"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void ownCardTypesMarkTheirDiscounts() throws Exception {
        // From the main menu this time.
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        host.tap(host.current().getString(R.string.skidki));
        Activity categories = host.settle();
        // The categories menu offers what the phone screen handles (list and map hidden here).
        Menu menu = null;
        for (Fragment fragment : ((FragmentActivity) categories).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscountsCatFragment) menu = ((DiscountsCatFragment) fragment).getTopMenu();
        }
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) offered.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList(categories.getString(R.string.lbl_menu_menu_search)), offered);
        // The categories' icons (AQuery) come from the bank's host, that is the stand-in.
        assertEquals(1, server.calls(DiscountsApi.CATEGORY_IMAGES + "1.png").size());
        host.tap("Рестораны и кафе");
        Activity companies = host.settle();
        shadowOf(companies).clickMenuItem(ru.raltenor.discounts.R.id.menu_settings);
        Activity cards = host.settle();
        ListView types = cards.findViewById(ru.raltenor.discounts.R.id.lv_cardTypes);
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckBox type = types.getChildAt(i).findViewById(ru.raltenor.discounts.R.id.check);
            if (type != null && type.getText().toString().equals("Мир Классическая")) type.performClick();
        }
        cards.onBackPressed();
        // Back on the list, which resumes its fragment (Instrumentation's resume stops short of that).
        host.backWithFragments(companies);
        // A green pin where the own card gives the discount, a pin of another colour elsewhere.
        ListView list = companies.findViewById(ru.raltenor.discounts.R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(ru.raltenor.discounts.R.id.text_title)).getText().toString();
            ImageView pin = list.getChildAt(i).findViewById(ru.raltenor.discounts.R.id.iv_myDiscountIndicator);
            assertEquals(name, View.VISIBLE, pin.getVisibility());
            assertEquals(name, name.equals("Кофейня «Зерно»"),
                    shadowOf(pin.getDrawable()).getCreatedFromResId() == ru.raltenor.discounts.R.drawable.ic_pin_green);
        }
        assertEquals(2, list.getChildCount());
    }
}
