package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Typical payment to one receiver on phones; the payment form and its operations are the two tabs
 * of TypePayFragment, whose arguments this activity passes on unchanged.
 */
public class TypePayActivity extends SessionBaseFragmentActivity {

    public static final String TAG = TypePayActivity.class.getSimpleName();

    public static final String EXTRA_ARGS = "extra_args";

    /**
     * From the receivers list: a new payment in a category and region.
     */
    public static void start(Context context, IbPayReceiver receiver, String topLabel, long catId, String catLabel, long regId) {
        start(context, TypePayFragment.buildArguments(receiver, topLabel, null, null, catId, catLabel, regId));
    }

    /**
     * From a pattern or a history entry: the form is filled from the document; patternRecId takes
     * the category's place, as in the tablet route of PayRouter.
     */
    public static void start(Context context, IbPayReceiver receiver, String title, IbTypePay typePay, IbDocPattern pattern, Long patternRecId) {
        start(context, TypePayFragment.buildArguments(receiver, title, typePay, pattern, patternRecId, null, null));
    }

    public static void start(Context context, Bundle fragmentArgs) {
        Intent intent = new Intent(context, TypePayActivity.class);
        intent.putExtra(EXTRA_ARGS, fragmentArgs);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame);

        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        if (args == null) args = new Bundle();

        String title = args.getString(TypePayFragment.EXTRA_TOP_LABEL);
        if (!TextUtils.isEmpty(title) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        if (savedInstanceState == null) {
            TypePayFragment fragment = new TypePayFragment();
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_mainContent, fragment);
            ft.commit();
        }
    }
}
