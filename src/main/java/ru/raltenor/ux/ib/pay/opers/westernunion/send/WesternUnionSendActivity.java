/*
 * Opens the Western Union send screen from one of three inputs: a WesternSendValues, a
 * WesternUnionDoc or an IbDocPattern. Each start overload encodes its input with Gson and puts it
 * under its own extra. On first creation, onCreate checks those extras in that same order and
 * hosts a WesternUnionSendFragment built from the first one it finds. On re-creation it adds
 * nothing, so the restored fragment stays in place.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class WesternUnionSendActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_WESTERN_OPERATION = "extra_western_operation";
    public static final String EXTRA_WESTERN_TEMPLATE = "extra_western_template";

    /**
     * Shared Gson used only for encoding in the start methods; onCreate decodes with a fresh
     * ParserUtils.newGson instance each time.
     */
    public static Gson gson = ParserUtils.newGson();

    /**
     * Each overload sets exactly one extra, so the order of checks in onCreate decides which
     * fragment factory runs.
     */
    public static void start(Context context, WesternSendValues values) {
        Intent i = new Intent(context, WesternUnionSendActivity.class);
        i.putExtra(EXTRA_VALUES, gson.toJson(values));
        context.startActivity(i);
    }

    public static void start(Context context, WesternUnionDoc wud) {
        Intent i = new Intent(context, WesternUnionSendActivity.class);
        i.putExtra(EXTRA_WESTERN_OPERATION, gson.toJson(wud));
        context.startActivity(i);
    }

    public static void start(Context context, IbDocPattern ibDocPattern) {
        Intent i = new Intent(context, WesternUnionSendActivity.class);
        i.putExtra(EXTRA_WESTERN_TEMPLATE, gson.toJson(ibDocPattern));
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);
        // Skipped on re-creation, so the fragment that the fragment manager restores is not
        // replaced by a new one.
        if (savedInstanceState == null) {
            String valuesString = getIntent().getStringExtra(EXTRA_VALUES);
            if (valuesString != null) {
                WesternSendValues values = ParserUtils.newGson().fromJson(valuesString, WesternSendValues.class);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_Content, WesternUnionSendFragment.newInstance(values));
                ft.commit();
            } else if (getIntent().getStringExtra(EXTRA_WESTERN_OPERATION) != null) {
                String operationString = getIntent().getStringExtra(EXTRA_WESTERN_OPERATION);
                WesternUnionDoc operationValues = ParserUtils.newGson().fromJson(operationString, WesternUnionDoc.class);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_Content, WesternUnionSendFragment.newInstance(operationValues));
                ft.commit();
            } else {
                String templateString = getIntent().getStringExtra(EXTRA_WESTERN_TEMPLATE);
                IbDocPattern templateOnline = ParserUtils.newGson().fromJson(templateString, IbDocPattern.class);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_Content, WesternUnionSendFragment.newInstance(templateOnline));
                ft.commit();
            }
        }
    }

}
