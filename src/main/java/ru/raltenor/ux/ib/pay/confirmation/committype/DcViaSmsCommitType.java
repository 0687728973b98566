/*
 * Runs the same check for display card over SMS. A valid init reveals its widget and yields the
 * confirmation prompt resource id, while a missing or invalid init shows the commit error view and
 * yields null.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class DcViaSmsCommitType extends BaseCommitType
{
  /**
   * Instantiates a new Dc via sms commit type.
   *
   * @param fragment the fragment
   * @param aq       the aq
   */
  public DcViaSmsCommitType(ConfirmationFragment fragment, AQuery aq)
  {
    super(fragment, aq);
  }

  @Override
  public Integer showWidgetByAuthMethod(String authorizationMethod)
  {
    Integer confirmText = null;
    if (getFragment().getDcViaSmsInit() != null && getFragment().getDcViaSmsInit().isValid())
    {
      getFragment().getDcViaSmsWidget().setVisibility(View.VISIBLE);
      confirmText = R.string.neobhodimo_podtverjdenie_operacii;
    } else
    {
      aq.id(R.id.textView_commitError).visible();
      if (getFragment().getDcViaSmsInit() != null)
      {
        // The error text here comes from getResponseCodeText with the activity, not
        // getResponseCodeTextId. With no init at all, the display card not-initialised message is
        // shown.
        aq.id(R.id.textView_commitError).text(getFragment().getDcViaSmsInit().getResponseCodeText(getFragment().getActivity()));
      } else
      {
        aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_displey_kartu);
      }
      confirmText = null;
    }
    return confirmText;
  }
}
