package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.raltenor.ux.ib.CardInfoActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingTemporaryActivity;
import ru.raltenor.ux.ib.card_blocking.TemporaryCauseWidgetActivity;
import ru.raltenor.ux.ib.limits.OneCardLimitsActivity;
import ru.raltenor.ux.ib.pin.PinSetChangeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Demo mode: My accounts -> a card -> its actions page: limits, blocking, PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class CardActionsTest {

    /** Demo login, My accounts, the debit account's MIR card, swiped to its actions page. */
    private AppHost openCardActions() {
        AppHost host = new AppHost();
        host.launch();
        Activity dashboard = host.settle();
        host.click(dashboard.getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        Activity menu = host.settle();
        host.click(menu.getString(R.string.moi_scheta));
        host.settle();
        host.click("40817810000000000002");
        host.settle();
        host.click("220070******3381");
        Activity card = host.settle();
        assertEquals(CardInfoActivity.class, card.getClass());
        ((ViewPager) card.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        return host;
    }

    private static Activity open(AppHost host, String label, Class<?> expected) {
        host.click(label);
        Activity activity = host.settle();
        assertEquals(expected, activity.getClass());
        return activity;
    }

    @Test
    public void limitsOfTheCardAreListed() {
        Activity limits = open(openCardActions(), "Лимиты по карте", OneCardLimitsActivity.class);
        List<String> texts = AppHost.texts(limits);
        int cash = texts.indexOf("Снятие наличных в сутки");
        assertTrue(texts.toString(), cash >= 0 && texts.get(cash + 1).equals("Сутки 150\u00a0000,00 руб."));
        assertTrue(texts.toString(), texts.contains("Месяц Без ограничений"));
    }

    @Test
    public void blockCausesListedAndTemporaryBlockAsksItsCause() {
        AppHost host = openCardActions();
        List<String> causes = AppHost.texts(open(host, "Заблокировать карту", CardBlockingActivity.class));
        for (String cause : new String[]{"Карта утеряна или украдена", "Карта повреждена",
                "Несанкционированные операции", "Временная блокировка"}) {
            assertTrue(causes.toString(), causes.contains(cause));
        }
        List<String> texts = AppHost.texts(open(host, "Временная блокировка", CardBlockingTemporaryActivity.class));
        assertTrue(texts.toString(), texts.contains("Я Иванов Иван Иванович прошу заблокировать карту № 220070******3381")
                && texts.contains("Карту можно будет разблокировать в мобильном банке"));
        // The cause is entered on its own screen (a labelled edit field).
        Activity editor = open(host, "Причина временной блокировки", TemporaryCauseWidgetActivity.class);
        assertTrue(AppHost.texts(editor).toString(), AppHost.texts(editor).contains("Причина"));
    }

    @Test
    public void pinIsCheckedThenSentToDemoBank() {
        AppHost host = openCardActions();
        Activity pin = open(host, "Сменить PIN-код", PinSetChangeActivity.class);
        ((EditText) pin.findViewById(R.id.set_pin_first)).setText("1234");
        ((EditText) pin.findViewById(R.id.set_pin_second)).setText("4321");
        host.click("Далее");
        host.settle();
        assertTrue(AppHost.texts(pin).toString(), AppHost.texts(pin).contains("PIN-коды не совпадают"));
        ((EditText) pin.findViewById(R.id.set_pin_second)).setText("1234");
        host.click("Далее");
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Недоступно в демо-режиме"));
    }
}
