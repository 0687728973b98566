package ru.raltenor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.ib.notifications.NotificationsMenuActivity;
import ru.raltenor.ux.ib.settings.PersonalSettingsFragment;
import ru.raltenor.ux.ib.settings.SettingsActivity;
import ru.raltenor.ux.ib.sms.SmsListActivity;
import ru.raltenor.ux.travel.TravelMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu items in demo mode: notifications (last SMS), settings, contact the bank, travel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class MenuItemsTest {

    /** Dashboard -> Internet bank -> Demo -> main menu, then the menu item with this text. */
    private static AppHost openFromDemoMenu(int item) {
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        Activity menu = host.settle();
        assertEquals(MenuActivity.class, menu.getClass());
        host.click(menu.getString(item));
        host.settle();
        return host;
    }

    @Test
    public void lastSmsListsTheDemoMessages() throws Exception {
        AppHost host = openFromDemoMenu(R.string.uvedomleniya);
        assertEquals(NotificationsMenuActivity.class, host.current().getClass());
        host.click(R.id.button_sms_last10);
        Activity list = host.settle();
        assertEquals(SmsListActivity.class, list.getClass());
        JSONArray sms;
        try (InputStream in = list.getResources().openRawResource(R.raw.demo_statement_sms_history)) {
            sms = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("sms");
        }
        ListView lv = list.findViewById(R.id.lv_sms);
        assertEquals(sms.length(), lv.getAdapter().getCount() - lv.getFooterViewsCount());
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains(sms.getJSONObject(0).getString("text")));
        assertTrue(texts.toString(), texts.contains(sms.getJSONObject(0).getString("status")));
    }

    @Test
    public void settingsShowsItsTilesAndOpensLoginSettings() {
        // The demo client holds an active, unexpired MIR card, so the MIR limits tile shows as well.
        AppHost host = openFromDemoMenu(R.string.nastroyki);
        Activity settings = host.current();
        assertEquals(SettingsActivity.class, settings.getClass());
        List<String> texts = AppHost.texts(settings);
        for (int tile : new int[]{R.string.nastroyki_vhoda, R.string.limity_po_kartam,
                R.string.limity_po_kartam_mir, R.string.opeartions_confirm}) {
            assertTrue(texts.toString(), texts.contains(settings.getString(tile)));
        }
        host.click(R.id.ib_personalSettings);
        host.settle();
        assertTrue(((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_Content) instanceof PersonalSettingsFragment);
        assertEquals(settings.getString(R.string.nastroyki_vhoda), settings.getTitle().toString());
        texts = AppHost.texts(settings);
        for (int button : new int[]{R.string.lbl_bt_change_login, R.string.lbl_bt_change_password, R.string.lbl_bt_duration_of_session}) {
            assertTrue(texts.toString(), texts.contains(settings.getString(button)));
        }
    }

    @Test
    public void contactTheBankDialsTheBanksNumber() {
        AppHost host = openFromDemoMenu(R.string.svyazatsya_s_bankom);
        Activity menu = host.current();
        ListDialogFragment dialog = null;
        for (Fragment f : ((FragmentActivity) menu).getSupportFragmentManager().getFragments()) {
            if (f instanceof ListDialogFragment) dialog = (ListDialogFragment) f;
        }
        assertNotNull("no contact dialog", dialog);
        assertTrue(dialog.items.toString(), dialog.items.contains(menu.getString(R.string.site_banka)));
        ListView list = dialog.getView().findViewById(R.id.lv_items);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void travelOpensTheTravelSite() {
        AppHost host = openFromDemoMenu(R.string.splanirovat_puteshestvie);
        Activity travel = host.current();
        assertEquals(TravelMenuActivity.class, travel.getClass());
        host.click(R.id.bt_nextEx);
        Intent chooser = shadowOf(travel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(travel.getString(R.string.url_site_travel), view.getDataString());
    }
}
