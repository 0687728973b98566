package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Phone screen of the "Settings" menu item. It hosts the same tiles as the tablet menu
 * ({@link CoverSettingsFragment}); each tile replaces the content in place with a back stack
 * entry, and the title follows the entry on top.
 */
public class SettingsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = SettingsActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this::updateTitle);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_Content, CoverSettingsFragment.newInstance());
            transaction.commit();
        }
        updateTitle();
    }

    /**
     * The title is the short breadcrumb title of the top back stack entry (set by
     * BaseFragment.replaceHimself), or "Settings" on the tiles themselves.
     */
    public final void updateTitle() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        CharSequence title = null;
        if (count > 0) {
            title = fragmentManager.getBackStackEntryAt(count - 1).getBreadCrumbShortTitle();
        }
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.nastroyki);
        }
    }
}
