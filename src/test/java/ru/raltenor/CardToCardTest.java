package ru.raltenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
     * entered for the destination closes the source chooser.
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
        tap(source.getWindow().getDecorView(), source.getString(R.string.c2c_svoya_karta));
        tap(host.settle().getWindow().getDecorView(), "427901******4512");
        host.settle();
        back(host, source);
        back(host, c2c);
        List<String> debit = AppHost.texts(c2c.findViewById(R.id.selectSourceWidget_c2cDebit));
        assertTrue(AppHost.texts(c2c).toString(), debit.contains("427901******4512"));

        c2c.findViewById(R.id.selectSourceWidget_c2cCredit).performClick();
        source = host.settle();
        tap(source.getWindow().getDecorView(), source.getString(R.string.c2c_karta_drugogo_banka));
        Activity enter = host.settle();
        ((EditText) enter.findViewById(R.id.et_enterCardNumber)).setText("4111111111111111");
        enter.findViewById(R.id.btn_enterCardNumberOk).performClick();
        host.settle();
        back(host, source);
        assertTrue(source.isFinishing());
    }

    private static void back(AppHost host, Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        host.settle();
    }

    /** Taps the shown view with this text: a list row through its list, else the view that takes the click. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + AppHost.texts(root));
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
