/*
 * Lets the user pick a date range for the deposit passed in the intent, requests its statement,
 * and hands the reply to the result screen. A click on the button builds a cancel message box
 * whose callback converts both dates and calls startGetIdepStat. That box goes to
 * RemoteRequest.stopWithCallback. Replies reach a lazily created MessageBox, which switches the
 * button between a busy and a ready state and shows an error or opens
 * DepTransactionsResultActivity. The box exists only after the first request, which is why onStart
 * and onStop check it for null before activating or deactivating it.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepStatsResponse;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

/**
 * Просмотр операций по вкладам и открытие отчёта.
 */
public class DepTransactionsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepTransactionsActivity.class.getSimpleName();

    /**
     * Key under which start() stores the deposit and onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_DEPOSIT = "extra_deposit";

    public TextView dateFromView;
    public TextView dateToView;
    public Button button;

    public Deposit deposit;

    public MessageBox messageBox;

    /**
     * Request tag given to startGetIdepStat; the MessageBox handles only this tag and throws for
     * any other.
     */
    public static final int TAG_TRANSACTIONS = 17;

    public static void start(Context context, Deposit deposit) {
        Intent intent = new Intent(context, DepTransactionsActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_transactions);

        deposit = (Deposit) getIntent().getSerializableExtra(EXTRA_DEPOSIT);

        // The listener reads dateFromView and dateToView, which are assigned further down; this
        // works because it reads them only at click time, after onCreate has finished.
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelMessageBoxesController.CancelCallback cancelCallback = new CancelMessageBoxesController.CancelCallback() {
                    @Override
                    public void onCancel() {
                        // Creates the MessageBox on the first request; from then on onStart and
                        // onStop activate and deactivate it.
                        MessageBox messageBox = getMessageBox();
                        // Re-formats the field text from the dd.MM.yy pattern to dd.MM.yyyy;
                        // showResults repeats the same conversion for the result screen.
                        String dateFrom = DateUtils.convert(dateFromView.getText()
                                .toString(), "dd.MM.yy",
                                "dd.MM.yyyy");
                        String dateTo = DateUtils.convert(
                                dateToView.getText().toString(),
                                "dd.MM.yy", "dd.MM.yyyy");
                        // deposit.id is unboxed here, so the deposit from the intent must carry an
                        // id.
                        RemoteRequest.startGetIdepStat(DepTransactionsActivity.this,
                                TAG_TRANSACTIONS, messageBox, deposit.id.intValue(), dateFrom,
                                dateTo);
                    }
                };
                // The request is not started in onClick itself; it is started only inside onCancel
                // of the callback handed over here.
                RemoteRequest.stopWithCallback(
                        DepTransactionsActivity.this,
                        createCancelMessageBox(cancelCallback));
            }
        });

        dateFromView = (TextView) findViewById(R.id.et_s);
        dateToView = (TextView) findViewById(R.id.et_po);

        // The default range runs from a month before today up to today.
        dateFromView.setText(DateUtils.getMonthBefore(DateUtils.DDMMYY_FORMAT));
        dateToView.setText(DateUtils.getNow(DateUtils.DDMMYY_FORMAT));

        // Each picker listener gets both views, so either end of the range can take the other into
        // account.
        dateFromView.setOnClickListener(TextViewShowDatePickerClickListener
                .createFromListener(this, dateFromView, dateToView));
        dateToView.setOnClickListener(TextViewShowDatePickerClickListener
                .createToListener(this, dateFromView, dateToView));

        // This is the same btn1 that got the click listener above; the MessageBox relabels and
        // enables or disables it through this field.
        button = (Button) findViewById(R.id.btn1);

    }

    @Override
    public void onStart() {
        super.onStart();
        // messageBox stays null until the first request, so there may be nothing to activate.
        if (messageBox != null) {
            messageBox.activate();
        }
    }

    @Override
    public void onStop() {
        if (messageBox != null) {
            // Deactivated before super.onStop, so the box is inactive by the time the activity is
            // stopped.
            messageBox.deactivate();
        }
        super.onStop();
    }

    /**
     * Lazily builds the single MessageBox; the Handler binds to the Looper of the thread that
     * first calls this method.
     */
    public final MessageBox getMessageBox() {
        if (messageBox == null) {
            messageBox = new MessageBox(new Handler()) {

                @Override
                public void onReceiveMessage(int tag, int event, Bundle bundle) {
                    switch (tag) {
                        case TAG_TRANSACTIONS:
                            // Event 1 disables the button with the "forming" label, 3 re-enables
                            // it and shows the error text found under EXTRA_TEXT, and 2 re-enables
                            // it and passes the "extra_results" response to showResults; any other
                            // event is ignored.
                            switch (event) {
                                case 1:
                                    button.setText(R.string.formirovanie_vypiski);
                                    button.setEnabled(false);
                                    break;
                                case 3:
                                    button.setText(R.string.poluchit_vipisku);
                                    button.setEnabled(true);
                                    Object text = bundle.get(Intent.EXTRA_TEXT);
                                    AlertDialogUtils.showError(DepTransactionsActivity.this,
                                            text);
                                    break;
                                case 2:
                                    button.setText(R.string.poluchit_vipisku);
                                    button.setEnabled(true);
                                    IdepStatsResponse result = (IdepStatsResponse) bundle
                                            .getSerializable("extra_results");
                                    showResults(result);
                                    break;
                            }
                            break;
                        default:
                            // Any tag other than TAG_TRANSACTIONS is treated as a programming
                            // error.
                            throw new UnsupportedOperationException("no such tag with id="
                                    + tag);
                    }
                }
            };
        }
        return messageBox;
    }

    /**
     * Re-reads and converts both date fields, opens the result screen with the deposit and
     * response, then calls finishInUIThread.
     */
    public final void showResults(IdepStatsResponse result) {
        String dateFrom = DateUtils.convert(dateFromView.getText().toString(),
                "dd.MM.yy", "dd.MM.yyyy");
        String dateTo = DateUtils.convert(dateToView.getText().toString(),
                "dd.MM.yy", "dd.MM.yyyy");
        DepTransactionsResultActivity.start(this, deposit, result, dateFrom, dateTo);
        finishInUIThread();
    }

}
