/*
 * Hosts DepTypesFourTablesFragment, configured by two intent extras: a prolongation flag that
 * defaults to false and a page index that defaults to 0.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DepTypesActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepTypesActivity.class.getSimpleName();

    public static final String EXTRA_PROLONGATION = "extra_prolongation";
    public static final String EXTRA_VISIBLE_PAGE = "extra_visible_page";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_types);

        boolean prolongation = getIntent().getBooleanExtra(EXTRA_PROLONGATION, false);
        int visiblePage = getIntent().getIntExtra(EXTRA_VISIBLE_PAGE, 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The two extras are forwarded unchanged to the fragment, which replaces whatever is in
        // fragment_Content.
        Fragment fragment = DepTypesFourTablesFragment.newInstance(prolongation,
                visiblePage);
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

    /**
     * The Boolean object is stored in the extras as passed, and onCreate reads it with
     * getBooleanExtra, which falls back to false when the extra is absent.
     */
    public static void start(Context context, Boolean prolongation,
            int visiblePage) {
        Intent intent = new Intent(context, DepTypesActivity.class);
        intent.putExtra(EXTRA_PROLONGATION, prolongation);
        intent.putExtra(EXTRA_VISIBLE_PAGE, visiblePage);
        context.startActivity(intent);
    }

}
