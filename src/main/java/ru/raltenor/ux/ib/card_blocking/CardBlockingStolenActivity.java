/*
 * Hosts the phone flow for blocking a stolen card. start launches this activity for a result,
 * passing the card and prior cause as extras. onCreate puts a CardBlockingStolenPhoneFragment into
 * fragment_Content. A confirmed result from a later screen is passed back to the caller before
 * this activity finishes.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CardBlockingStolenActivity extends SessionBaseFragmentActivity {

	public static final String TAG = CardBlockingStolenActivity.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_BLOCK_CAUSE = "extra_card_block_cause";
	
	
	public static void start(Activity context, AccsCardItem cardItem, PriorInfoCardBlockCause priorCause){
		Intent intent = new Intent(context, CardBlockingStolenActivity.class);
        intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_CARD_BLOCK_CAUSE, priorCause);
		// The request code is fixed at 1, and the caller receives this activity's result under it.
		context.startActivityForResult(intent, 1);
	}
	
	
	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onBaseActivityResult(requestCode, resultCode, data);
		if(data == null)
			return;
		// Only an OK result carrying ACTION_CONFIRM_COMPLETE is forwarded, and any other result
		// leaves this activity open. Only the action is copied onto a new intent, so other extras
		// in the child result are not passed on.
		if(resultCode == RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction()))
		{
			Intent intent = new Intent();
			intent.setAction("ACTION_CONFIRM_COMPLETE");
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardblockingstolen);
		
		AccsCardItem cardItem = readCardItem();
		// Returns early when finishIfEmpty reports true, so no fragment is added without a card.
		if(finishIfEmpty(cardItem))
			return;
		
		// The cause is passed to the fragment exactly as read from the intent.
		PriorInfoCardBlockCause cause = readBlockCause();
		
		// After recreation the fragment manager has already restored the content fragment. This
		// check keeps that fragment instead of replacing it with a fresh one.
		if(!hasContentFragment())
		{
			showStolenPhoneFragment(cardItem, cause);
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_cardblockingstolen, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	public final void showStolenPhoneFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cause)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out anything already in fragment_Content. The transaction is not added to
		// the back stack.
		ft.replace(R.id.fragment_Content, CardBlockingStolenPhoneFragment.newInstance(cardItem, cause));
		ft.commit();
	}
	
	public final AccsCardItem readCardItem() {
		return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
	}
	
	public final PriorInfoCardBlockCause readBlockCause() {
		return (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_BLOCK_CAUSE);
	}
	
	public final boolean hasContentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_Content) != null;
	}

}
