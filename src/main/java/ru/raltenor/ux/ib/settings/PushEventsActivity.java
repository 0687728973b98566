/*
 * Hosts the push-events list screen in a single fragment container. A caller starts it either with
 * a numeric pack id or with a PushEventsResponse it already has. onCreate reads whichever extra
 * was given and builds PushEventsFragment from it.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.PushEventsResponse;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class PushEventsActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_PACK_ID = "EXTRA_PACK_ID";
    public static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";

    public static void start(Context c, int packId) {
        Intent i = new Intent(c, PushEventsActivity.class);
        i.putExtra(EXTRA_PACK_ID, packId);
        c.startActivity(i);
    }

    public static void start(Context c, PushEventsResponse rs) {
        Intent i = new Intent(c, PushEventsActivity.class);
        i.putExtra(EXTRA_RESPONSE, rs);
        c.startActivity(i);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // -1 is the "no pack id" sign, so a caller that passes -1 as a real pack id takes the
        // response path instead.
        int packId = getIntent().getIntExtra(EXTRA_PACK_ID, -1);
        PushEventsResponse response = (PushEventsResponse)getIntent().getSerializableExtra(EXTRA_RESPONSE);
        PushEventsFragment fragment;
        if (packId != -1){
            fragment = PushEventsFragment.newInstance(packId);
        }else{
        	// If neither extra was given, the fragment is created from a null response.
        	fragment = PushEventsFragment.newInstance(response);
        }
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(R.id.fragment_Content, fragment);
        fTrans.commit();
    }
 
}
