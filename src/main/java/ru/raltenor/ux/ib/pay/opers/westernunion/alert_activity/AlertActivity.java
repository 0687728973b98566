/*
 * Hosts a simple alert screen. Callers pass AlertActivityValues serialized as JSON in an intent
 * extra, and onCreate parses them, sets the window title and places an AlertActivityFragment in
 * the content container.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class AlertActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_VALUES = "extra_values";
    public static Gson gson = ParserUtils.newGson();

    public static void start(Context context, AlertActivityValues values) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra(EXTRA_VALUES, gson.toJson(values));
        context.startActivity(intent);
    }
    public static void startActivityForResult(Fragment fragment, AlertActivityValues values, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AlertActivity.class);
        intent.putExtra(EXTRA_VALUES, gson.toJson(values));
        // Starting through the fragment routes the result back to that fragment's onActivityResult
        // with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            String valuesStr = getIntent().getStringExtra(EXTRA_VALUES);
            AlertActivityValues values  = ParserUtils.newGson().fromJson(valuesStr, AlertActivityValues.class);
            // Without an activityTitle, the activity keeps its default title.
            if (!TextUtils.isEmpty(values.activityTitle)) {
                setTitle(values.activityTitle);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_Content, AlertActivityFragment.newInstance(values));
            fragmentTransaction.commit();

        }
    }
}
