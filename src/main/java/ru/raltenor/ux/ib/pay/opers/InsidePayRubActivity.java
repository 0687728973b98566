/*
 * Opens the screen for an internal ruble payment and hosts InsidePayRubFragment in it. start
 * carries an optional existing document as a serializable extra and an optional pattern as Gson
 * JSON. Either can be left out, and onCreate passes null to the fragment for whatever is missing.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class InsidePayRubActivity extends SessionBaseFragmentActivity {

    public static final String TAG = InsidePayRubActivity.class.getSimpleName();

    public static final String EXTRA_DOC = "extra_doc";
    public static final String EXTRA_PATTERN = "extra_pattern";

    public IbInsidePayRub doc;
    public IbDocPattern pattern;

    public static void start(Context context) {
        Intent intent = new Intent(context, InsidePayRubActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, IbInsidePayRub doc, IbDocPattern pattern) {
        Intent intent = new Intent(context, InsidePayRubActivity.class);
        // Extras are added only for non-null arguments, so onCreate can use hasExtra to see which
        // ones were given.
        if (doc != null)
            intent.putExtra(EXTRA_DOC, doc);
        if (pattern != null)
            intent.putExtra(EXTRA_PATTERN, ParserUtils.newGson().toJson(pattern));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame);
        // Extras are read and the fragment added only on first creation. After recreation the
        // restored fragment is kept, and doc and pattern stay null in this activity.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(EXTRA_DOC)) {
                this.doc = (IbInsidePayRub) getIntent().getSerializableExtra(EXTRA_DOC);
            }
            if (getIntent().hasExtra(EXTRA_PATTERN)) {
                // The pattern is parsed with the same Gson setup used to encode it in start.
                this.pattern = ParserUtils.newGson().fromJson(getIntent().getStringExtra(EXTRA_PATTERN), IbDocPattern.class);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_mainContent, InsidePayRubFragment.newInstance(doc, pattern));
            ft.commit();
        }
    }
}
