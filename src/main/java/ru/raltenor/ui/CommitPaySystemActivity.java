/*
 * Hosts CommitPaySystemFragment. start serialises the start parameters to JSON with Gson and
 * passes them in the Intent. onCreate parses them back and places a new fragment in
 * R.id.fragment_Content.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CommitPaySystemActivity extends SessionBaseFragmentActivity {


    public static final String EXTRA_START_PARAMS = "extra_start_params";
    public static final String TAG = CommitPaySystemActivity.class.getSimpleName();

    public static void start(Context context, CommitPaySystemStartParams params){
        Intent intent = new Intent(context, CommitPaySystemActivity.class);
        // Parameters travel as a JSON string and onCreate parses them back with the same Gson
        // factory.
        intent.putExtra(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(params));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitpaysystem);

        String paramsPacked = getIntent().getStringExtra(EXTRA_START_PARAMS);
        // If the extra is empty, finishIfEmpty is relied on to close the screen, and no fragment
        // is created.
        if(finishIfEmpty(paramsPacked)){
            return;
        }
        CommitPaySystemStartParams params = ParserUtils.newGson().fromJson(paramsPacked, CommitPaySystemStartParams.class);
        // On recreation FragmentManager restores the existing fragment, so adding a new one would
        // duplicate it. The params parsed above go unused on this path.
        if(savedInstanceState != null){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CommitPaySystemFragment commitPaySystemFragment = CommitPaySystemFragment.newInstance(params);
        transaction.replace(R.id.fragment_Content, commitPaySystemFragment);
        transaction.commit();
    }
}
