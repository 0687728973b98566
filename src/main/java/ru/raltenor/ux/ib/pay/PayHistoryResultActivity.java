package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.history.PayHistoryResultFragment;

/**
 * Payment history for a period (or the last operations when no dates are given) on phones.
 */
public class PayHistoryResultActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PayHistoryResultActivity.class.getSimpleName();

    public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_DATE_FROM = "extra_date_from";
    public static final String EXTRA_DATE_TO = "extra_date_to";
    public static final String EXTRA_DOC_TYPES = "extra_doc_types";

    public static void start(Context context, IbPayReceiver payReceiver, Long catId, String dateFrom, String dateTo, DocType... types) {
        Intent intent = new Intent(context, PayHistoryResultActivity.class);
        if (payReceiver != null) intent.putExtra(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(payReceiver));
        if (catId != null) intent.putExtra(EXTRA_CAT_ID, catId);
        if (dateFrom != null) intent.putExtra(EXTRA_DATE_FROM, dateFrom);
        if (dateTo != null) intent.putExtra(EXTRA_DATE_TO, dateTo);
        if (types != null && types.length > 0) {
            String[] names = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                names[i] = types[i].name();
            }
            intent.putExtra(EXTRA_DOC_TYPES, names);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.istoriya);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            IbPayReceiver receiver = intent.hasExtra(EXTRA_IB_PAY_RECEIVER)
                    ? ParserUtils.newGson().fromJson(intent.getStringExtra(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class)
                    : null;
            Long catId = intent.hasExtra(EXTRA_CAT_ID) ? intent.getLongExtra(EXTRA_CAT_ID, 0) : null;
            DocType[] types = PayPatternsActivity.readDocTypes(intent, EXTRA_DOC_TYPES);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_mainContent, PayHistoryResultFragment.newInstance(receiver, catId,
                    intent.getStringExtra(EXTRA_DATE_FROM), intent.getStringExtra(EXTRA_DATE_TO), types));
            ft.commit();
        }
    }
}
