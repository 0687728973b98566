/*
 * Shows the details of one scratch card. start() puts a ScratchCardInfo into the intent as a
 * serializable extra, and onCreate reads it back and places a ScratchCardInfoFragment built from
 * it into the fragment_Content container.
 */
package ru.raltenor.ux.ib.scratchcardsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.ScratchCardInfo;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Активити с информацией по скретчу
 */
public class ScratchCardInfoActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ScratchCardInfoActivity.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";

    public static void start(Context context, ScratchCardInfo scratchCardInfo) {
        Intent intent = new Intent(context, ScratchCardInfoActivity.class);
        intent.putExtra(EXTRA_PARAMS, scratchCardInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_card);
        setTitle(R.string.scratch_card_info_scratch_title);

        // The cast relies on start() having put a ScratchCardInfo under EXTRA_PARAMS.
        final ScratchCardInfo cardInfo = (ScratchCardInfo) getIntent().getSerializableExtra(EXTRA_PARAMS);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever fragment the container already holds, so the container ends
        // up with only the details fragment built from the intent's card.
        ft.replace(R.id.fragment_Content, ScratchCardInfoFragment.newInstance(cardInfo));
        ft.commit();
    }
}
