/*
 * Shows the recipient editor for an internal ruble payment as a full screen. start serializes any
 * PoluchatelAbstractClass to JSON, and onCreate parses it back as InsidePayRubPoluchatel, so only
 * fields whose names match carry over. The result receiver travels as a parcelable. The editor
 * fragment gets false as its last argument, where the dialog version passes true.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class InsidePayRubEditPoluchatelActivity extends SessionBaseFragmentActivity {

    public static final String TAG = InsidePayRubEditPoluchatelActivity.class.getSimpleName();
    public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    public InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel poluchatel;
    public ResultReceiver resultReceiver;

    public static void start(Context context, PoluchatelAbstractClass payDoc, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, InsidePayRubEditPoluchatelActivity.class);
        intent.putExtra(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(payDoc));
        intent.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poluchatel = ParserUtils.newGson().fromJson(getIntent().getStringExtra(EXTRA_POLUCHATEL), InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel.class);
        this.resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        // The screen closes through finishIfEmpty only when both recipient and receiver are
        // missing; a missing recipient extra parses to null through Gson.
        if (poluchatel == null && resultReceiver == null) {
            this.finishIfEmpty(null);
        } else {
            setContentView(R.layout.activity_insidepayrub_edit_poluchatel);
            // As in the other hosts, the fragment is added only on first creation, so a restored
            // one is kept.
            if (savedInstanceState == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_Content,
                        InsidePayRubEditPoluchatelFragment.newInstance(poluchatel, resultReceiver, false));
                ft.commit();
            }
        }
    }
}
