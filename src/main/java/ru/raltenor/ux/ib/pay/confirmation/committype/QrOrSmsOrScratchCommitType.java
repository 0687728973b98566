/*
 * Runs the same three-way check as the display card variant, but with scratch as the third method:
 * QR, then SMS password, then scratch, each valid init revealing its widget. The prompt resource
 * id is returned when any is valid and null when none is. All failures share one error view, so
 * the last failing method's message stays.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class QrOrSmsOrScratchCommitType extends BaseCommitType
{
  /**
   * Instantiates a new Qr or sms or scratch commit type.
   *
   * @param fragment the fragment
   * @param aq       the aq
   */
  public QrOrSmsOrScratchCommitType(ConfirmationFragment fragment, AQuery aq)
  {
    super(fragment, aq);
  }

  @Override
  public Integer showWidgetByAuthMethod(String authorizationMethod)
  {
    Integer confirmText = null;

    if (getFragment().getQrInit() != null && getFragment().getQrInit().isValid())
    {
      getFragment().getQrWidget().setVisibility(View.VISIBLE);
      confirmText = R.string.neobhodimo_podtverjdenie_operacii;
    } else
    {
      aq.id(R.id.textView_commitError).visible();
      if (getFragment().getQrInit() != null)
      {
        aq.id(R.id.textView_commitError).text(getFragment().getQrInit().getMessage());
      } else
      {
        aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_qr);

      }
      confirmText = null;
    }

    // any valid method enables confirmation; failures keep the earlier result
    if (getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid())
    {
      getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);
      confirmText = R.string.neobhodimo_podtverjdenie_operacii;
    } else
    {
      aq.id(R.id.textView_commitError).visible();
      if (getFragment().getSmsInit() != null)
      {
        aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
      } else
      {
        aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
      }
    }

    // Example: with all three inits null, the QR, SMS and scratch widgets stay hidden. The error
    // view ends with the scratch not-initialised text, and the method returns null.
    if (getFragment().getScratchInit() != null && getFragment().getScratchInit().isValid())
    {
      getFragment().getScratchWidget().setVisibility(View.VISIBLE);
      confirmText = R.string.neobhodimo_podtverjdenie_operacii;
    } else
    {
      // A scratch failure reveals the error view even when QR or SMS succeeded earlier in this
      // call.
      aq.id(R.id.textView_commitError).visible();
      if (getFragment().getScratchInit() != null)
      {
        aq.id(R.id.textView_commitError).text(getFragment().getScratchInit().getResponseCodeTextId());
      } else
      {
        aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
      }
    }

    return confirmText;
  }
}
