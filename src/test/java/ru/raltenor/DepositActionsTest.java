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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import bankstub.BankData;
import ru.raltenor.ux.MenuActivity;
import ru.raltenor.ux.ib.ConversionActionActivity;
import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.dep.DepDetailsActivity;
import ru.raltenor.ux.ib.dep.DepHistoryResultsActivity;
import ru.raltenor.ux.ib.dep.DepTransactionsResultActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.raltenor.AppHost.assertShows;

/** Demo mode: conversion form, deposit actions and statement, deposit history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class DepositActionsTest {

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

    @Test
    public void buyingUsdPreparesTheDocumentAndShowsTheDemoError() {
        AppHost host = openFromMenu(R.string.konvertaciya, ConversionSelectActivity.class);
        host.click("Купить USD\n82,9000");
        Activity form = host.settle();
        assertEquals(ConversionActionActivity.class, form.getClass());
        List<String> texts = AppHost.texts(form);
        assertShows(texts, "Покупка USD за RUR курс 82,9000 RUR за 1 USD", "Со счета", "На счёт", "RUR", "USD", "Продолжить");
        assertFalse(texts.toString(), texts.contains("Ошибка"));
        ((EditText) form.findViewById(R.id.edit_to)).setText("100");
        assertEquals("8\u00a0290,00", ((EditText) form.findViewById(R.id.edit_from)).getText().toString());
        host.click("Продолжить");
        assertEquals(ConversionActionActivity.class, host.settle().getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertShows(AppHost.texts(dialog.getWindow().getDecorView()), "Недоступно в демо-режиме");
    }

    @Test
    public void depositStatementListsItsOperations() {
        AppHost host = openFromMenu(R.string.vklady, DepsActivity.class);
        host.click("ИД-2026/001245");
        Activity details = host.settle();
        assertEquals(DepDetailsActivity.class, details.getClass());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        assertShows(AppHost.texts(details), "Получить выписку", "Досрочное расторжение");
        host.click("Получить выписку");
        Activity statement = host.settle();
        assertEquals(DepTransactionsResultActivity.class, statement.getClass());
        assertShows(AppHost.texts(statement), "Перечень операций по RUR вкладу с 10.06.2026 по " + LocalDate.now(BankData.ZONE).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                "Входящий остаток", "10.06.26", "250\u00a0000,00 руб.", "Открытие вклада «Доходный»", "10.07.26",
                "-2\u00a0980,82 руб.", "Перечисление процентов на счет 40817810000000000006");
    }

    @Test
    public void lastTenHistoryListsClosedDeposits() {
        AppHost host = openFromMenu(R.string.vklady, DepsActivity.class);
        shadowOf(host.current()).clickMenuItem(R.id.menu_deps_poslednie_10);
        Activity history = host.settle();
        assertEquals(DepHistoryResultsActivity.class, history.getClass());
        assertShows(AppHost.texts(history), "ИД-2024/006614", "Закрыт", "03.06.2024 - 04.06.2026", "2\u00a0000,00 $",
                "1,50 %", "Выплаченные проценты", "60,08 $", "МД-2025/000104", "30\u00a0000,00 руб.", "300,00 $");
    }
}
