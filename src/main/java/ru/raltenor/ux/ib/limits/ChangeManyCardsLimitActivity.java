/*
 * Shows the limit-change list for a limit id and a card-type flag, taking both from the launch
 * intent and handing them to ChangeManyCardsLimitListFragment.
 */
package ru.raltenor.ux.ib.limits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class ChangeManyCardsLimitActivity extends SessionBaseFragmentActivity {
  public static final String TAG = ChangeManyCardsLimitActivity.class.getSimpleName();
  public static final String EXTRA_LIMIT_ID = "extra_limit_id";
  public static final String EXTRA_CARD_TYPE = "extra_card_type";

  public Long limitId;
  public boolean cardType;

  public static void start(final Context context, final Long limitId, final boolean cardType) {
    final Intent intent = new Intent(context, ChangeManyCardsLimitActivity.class);

    // A boxed Long is stored as a Serializable extra, and getLongExtra still reads it back. A null
    // limitId reads back as the default -1.
    intent.putExtra(EXTRA_LIMIT_ID, limitId);
    intent.putExtra(EXTRA_CARD_TYPE, cardType);

    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_changecardslimit);

    limitId = getIntent().getLongExtra(EXTRA_LIMIT_ID, -1L);
    cardType = getIntent().getBooleanExtra(EXTRA_CARD_TYPE, false);

    // The fragment is added only on first creation. After recreation the fragment manager restores
    // it, so adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.ll_mainContent, ChangeManyCardsLimitListFragment.newInstance(limitId, cardType))
          .commit();
    }
  }
}
