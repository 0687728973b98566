package ru.raltenor.ux;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Phone screen with the instructions on how to get a login and password; tablets show the same
 * fragment in {@link HowToGetLoginDialogFragment}.
 */
public class HowToGetLoginActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, HowToGetLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentholder);
        setTitle(R.string.lbl_text_view_how_to_get);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.fragment_Content, HowToGetLoginFragment.newInstance())
                    .commit();
        }
    }
}
