package ru.raltenor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.debt.DebtActivity;
import ru.raltenor.ux.ib.dep.DepDetailsActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Demo mode: main menu -> deposits (list, details), conversion rates, credit debt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DepositsAndRatesTest {

    /** Dashboard -> Internet bank -> Demo -> the main menu item with this text. */
    private AppHost openFromMenu(int item, Class<? extends Activity> expected) {
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        assertEquals(MenuActivity.class, host.settle().getClass());
        host.click(host.current().getString(item));
        assertEquals(expected, host.settle().getClass());
        return host;
    }

    /** Amounts are grouped with a no-break space. */
    private static void assertShows(Activity screen, String... expected) {
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void depositListShowsDemoDepositsByAccount() {
        AppHost host = openFromMenu(R.string.vklady, DepsActivity.class);
        assertShows(host.current(), "42306810000000000009", "ИД-2026/001245", "14,50%", "250\u00a0000,00 руб.", "12.06.27",
                "42306840000000000010", "ИД-2025/007731", "3\u00a0000,00 $", "42306978000000000011", "1\u00a0500,00 €",
                "МД-2026/000318", "129\u00a0890,00 руб.");
    }

    @Test
    public void tappingADepositOpensItsDetails() {
        AppHost host = openFromMenu(R.string.vklady, DepsActivity.class);
        host.click("ИД-2026/004417");
        Activity details = host.settle();
        assertEquals(DepDetailsActivity.class, details.getClass());
        assertShows(details, "Вклад ИД-2026/004417", "100\u00a0000,00 руб.", "13,00%", "20.11.2026", "20.05.2027", "819,18 руб.");
    }

    @Test
    public void conversionShowsTheRates() {
        AppHost host = openFromMenu(R.string.konvertaciya, ConversionSelectActivity.class);
        assertShows(host.current(), "Курсы на 13.12.2026 09:00", "USD / RUR", "Купить USD\n82,9000", "Продать USD\n78,4000",
                "EUR / RUR", "Купить EUR\n96,1000", "EUR / USD", "Продать EUR\n1,1450");
    }

    @Test
    public void debtShowsEachCreditAccount() {
        AppHost host = openFromMenu(R.string.zadoljennost, DebtActivity.class);
        Activity debt = host.current();
        assertShows(debt, "40817810000000000001", "24\u00a0740,55 руб.", "До 25.12.2026 г.", "1\u00a0237,03 руб.",
                "40817978000000000005", "350,00 €", "17,50 €");
        assertTrue(AppHost.texts(debt).toString(), !AppHost.texts(debt).contains(debt.getString(R.string.lbl_text1)));
    }
}
