package ru.raltenor;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

import ru.raltenor.ux.ib.pay.PayHistoryResultActivity;
import ru.raltenor.ux.ib.pay.PayPatternsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Demo mode payments: the templates list and the last ten documents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PayHistoryTest {

    private AppHost host;

    private Activity openPayments() {
        host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        host.click(host.settle().getString(R.string.plateji));
        return host.settle();
    }

    /** The templates list, then a template's form. */
    @Test
    public void templatesTileListsDemoTemplates() {
        Activity pay = openPayments();
        host.click(pay.getString(R.string.shabloni));
        Activity patterns = host.settle();
        assertEquals(PayPatternsActivity.class, patterns.getClass());
        List<String> texts = AppHost.texts(patterns);
        assertTrue(texts.toString(), texts.contains("Мой телефон") && texts.contains(patterns.getString(R.string.podpisan)));
        ListView list = patterns.findViewById(R.id.listView_patterns);
        assertEquals(5, rows(list));
        list.setSelection(list.getCount() - 1);
        host.settle();
        AppHost.tap(list, "Аренда гаража");
        // the template's form names the recipient's bank
        AppHost.assertShows(host.settle().getWindow().getDecorView(), "ПАО «НЕВСКИЙ ОБЪЕДИНЕННЫЙ БАНК» Г. САНКТ-ПЕТЕРБУРГ\nБИК 044030714");
    }

    @Test
    public void lastTenListsDemoDocuments() {
        Activity pay = openPayments();
        shadowOf(pay).clickMenuItem(R.id.menu_pay_poslednie10);
        Activity history = host.settle();
        assertEquals(PayHistoryResultActivity.class, history.getClass());
        List<String> texts = AppHost.texts(history);
        assertTrue(texts.toString(), texts.contains("Рублевый перевод") && texts.contains("Принят"));
        assertEquals(8, rows(history.findViewById(R.id.listView_history)));
    }

    /** The bank's document types (ib_card_pay, ib_pay_rub) are upper-cased to find their DocType; by Turkish rules that gives a dotted capital I. */
    @Test
    public void demoListsUnderATurkishLocale() {
        Activity pay = openPayments();
        Locale locale = Locale.getDefault();
        Locale turkish = new Locale("tr", "TR");
        Locale.setDefault(turkish);
        try {
            host.click(pay.getString(R.string.shabloni));
            Activity templates = host.settle();
            assertTrue(AppHost.texts(templates).toString(), AppHost.texts(templates).contains("Мой телефон"));
            templates.finish();
            host.back(pay);
            // The first amount formatted sets ru-RU; a configuration change gives the device's locale back.
            Locale.setDefault(turkish);
            shadowOf(pay).clickMenuItem(R.id.menu_pay_poslednie10);
            List<String> texts = AppHost.texts(host.settle());
            assertTrue(texts.toString(), texts.contains("Рублевый перевод"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Rows the list holds, headers and footers left out. */
    private static int rows(android.view.View list) {
        ListView l = (ListView) list;
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }
}
