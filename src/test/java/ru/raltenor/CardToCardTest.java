package ru.raltenor;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class CardToCardTest {

    /**
     * Demo mode: the own card picked as the source shows on the form; another bank's card number
     * entered for the destination closes the source chooser and shows with its bank.
     */
    @Test
    public void demoTransferPicksOwnCardAndOtherBankCard() {
        AppHost host = new AppHost();
        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        host.click(R.id.btn_demo);
        host.click(host.settle().getString(R.string.plateji));
        host.click(host.settle().getString(R.string.s_karty_na_kartu));
        Activity c2c = host.settle();
        assertEquals(CardToCardActivity.class, c2c.getClass());

        c2c.findViewById(R.id.selectSourceWidget_c2cDebit).performClick();
        Activity source = host.settle();
        AppHost.tap(source.getWindow().getDecorView(), source.getString(R.string.c2c_svoya_karta));
        AppHost.tap(host.settle().getWindow().getDecorView(), "427901******4512");
        host.settle();
        host.back(source);
        host.back(c2c);
        List<String> debit = AppHost.texts(c2c.findViewById(R.id.selectSourceWidget_c2cDebit));
        assertTrue(AppHost.texts(c2c).toString(), debit.contains("427901******4512"));

        c2c.findViewById(R.id.selectSourceWidget_c2cCredit).performClick();
        source = host.settle();
        AppHost.tap(source.getWindow().getDecorView(), source.getString(R.string.c2c_karta_drugogo_banka));
        Activity enter = host.settle();
        ((EditText) enter.findViewById(R.id.et_enterCardNumber)).setText("4111111111111111");
        enter.findViewById(R.id.btn_enterCardNumberOk).performClick();
        host.settle();
        host.back(source);
        assertTrue(source.isFinishing());
        host.back(c2c);
        // the demo bank's lookup names the other bank; the own card stays the source
        List<String> credit = AppHost.texts(c2c.findViewById(R.id.selectSourceWidget_c2cCredit));
        assertTrue(credit.toString(), credit.containsAll(Arrays.asList("4111 11** **** 1111", "ПАО «НЕВСКИЙ ОБЪЕДИНЕННЫЙ БАНК»")));
        assertTrue(AppHost.texts(c2c.findViewById(R.id.selectSourceWidget_c2cDebit)).contains("427901******4512"));
    }
}
