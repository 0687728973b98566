package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Payment-system confirmation needs no init check: the widget is always shown.
 */
public class PaySystemCommitType extends BaseCommitType
{
  /**
   * Instantiates a new Pay system commit type.
   *
   * @param fragment the fragment
   * @param aq       the aq
   */
  public PaySystemCommitType(ConfirmationFragment fragment, AQuery aq)
  {
    super(fragment, aq);
  }

  @Override
  public Integer showWidgetByAuthMethod(String authorizationMethod)
  {
    getFragment().getPaySystemWidget().setVisibility(View.VISIBLE);
    // Always returns the confirmation text, so this method is never reported as unavailable.
    return R.string.neobhodimo_podtverjdenie_operacii;
  }
}
