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

/**
 * Payment templates on phones; the list is PayPatternsFragment, filtered by the same values the
 * tablet route passes to it.
 */
public class PayPatternsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PayPatternsActivity.class.getSimpleName();

    public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_PATTERN_REC_ID = "extra_pattern_rec_id";
    public static final String EXTRA_DOC_TYPES = "extra_doc_types";

    public static void start(Context context, Long categoryId, IbPayReceiver payReceiver, Long patternRecId, DocType... types) {
        Intent intent = new Intent(context, PayPatternsActivity.class);
        if (payReceiver != null) intent.putExtra(EXTRA_IB_PAY_RECEIVER, ParserUtils.newGson().toJson(payReceiver));
        if (categoryId != null) intent.putExtra(EXTRA_CAT_ID, categoryId);
        if (patternRecId != null) intent.putExtra(EXTRA_PATTERN_REC_ID, patternRecId);
        if (types != null && types.length > 0) {
            String[] names = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                names[i] = types[i].name();
            }
            intent.putExtra(EXTRA_DOC_TYPES, names);
        }
        context.startActivity(intent);
    }

    /**
     * Reads back the doc types written by start; null when none were given.
     */
    public static DocType[] readDocTypes(Intent intent, String key) {
        if (!intent.hasExtra(key)) return null;
        String[] names = intent.getStringArrayExtra(key);
        DocType[] types = new DocType[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = DocType.valueOf(names[i]);
        }
        return types;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.shabloni);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            IbPayReceiver receiver = intent.hasExtra(EXTRA_IB_PAY_RECEIVER)
                    ? ParserUtils.newGson().fromJson(intent.getStringExtra(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class)
                    : null;
            Long categoryId = intent.hasExtra(EXTRA_CAT_ID) ? intent.getLongExtra(EXTRA_CAT_ID, 0) : null;
            Long patternRecId = intent.hasExtra(EXTRA_PATTERN_REC_ID) ? intent.getLongExtra(EXTRA_PATTERN_REC_ID, 0) : null;
            DocType[] types = readDocTypes(intent, EXTRA_DOC_TYPES);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // same argument order as the tablet route in PayRouter.showPayPatterns
            ft.replace(R.id.fl_mainContent, PayPatternsFragment.newInstance(categoryId, receiver, patternRecId, types));
            ft.commit();
        }
    }
}
