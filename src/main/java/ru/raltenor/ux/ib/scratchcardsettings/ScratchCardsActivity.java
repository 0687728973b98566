package ru.raltenor.ux.ib.scratchcardsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class ScratchCardsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ScratchCardsActivity.class.getSimpleName();

    /**
     * Opens the scratch card list; no extras are needed because the fragment loads the cards
     * itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScratchCardsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_card);
        setTitle(R.string.scratch_card_info_scratch_title);

        final FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            // The fragment is added only on a fresh onCreate; after recreation with a saved state
            // the fragment manager restores the existing instance in the container.
            ft.add(R.id.fragment_Content, ScratchCardsFragment.newInstance());
            ft.commit();
        }
    }
}
