/*
 * Shows the details of one office deposit as a form of name/value rows. The deposit arrives
 * through newInstance, which packs it into the fragment arguments, and onCreate unpacks it into
 * params. onCreateView builds the layout settings with buildParams and hands them, with the
 * deposit and a ValueBinder, to a FormDocumentWidget. The binder then fills the form's rows.
 * Remote callbacks are accepted but do nothing here.
 */
package ru.raltenor.ux.ib.dep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.raltenor.R;
import ru.raltenor.io.resp.OfficeDeposit;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.BaseParams;

public class DepsOfficeDetailFragment extends BaseFragment
{
  public static final String TAG = DepsOfficeDetailFragment.class.getSimpleName();

  /**
   * Argument holder that travels through the fragment Bundle via BaseParams.toBundle and
   * fromBundle.
   */
  public static class DepsOfficeDetailsParams extends BaseParams
  {
    public OfficeDeposit deposite;
  }

  public DepsOfficeDetailsParams params;

  public static DepsOfficeDetailFragment newInstance(OfficeDeposit deposite)
  {
    DepsOfficeDetailFragment fragment = new DepsOfficeDetailFragment();

    DepsOfficeDetailsParams params = new DepsOfficeDetailsParams();
    params.deposite = deposite;
    // Storing the deposit in the arguments rather than only in a field lets onCreate restore it
    // when the system recreates the fragment.
    fragment.setArguments(params.toBundle());
    return fragment;
  }

  /**
   * Starts from phone defaults: one vertical list with delimiter rows between name/value pairs.
   * Tablets then switch to a horizontal grid, whose shape depends on the 720dp check.
   */
  public final ParamsDocumentWidget buildParams()
  {
    ParamsDocumentWidget paramsWidget = ParamsDocumentWidget.createDefaultParams();

    paramsWidget.setAnnotationClass(FormWidget.FormField.class);
    paramsWidget.setNeedDelimiter(true);
    paramsWidget.setRowDelimiterId(R.layout.row_delimiter);
    paramsWidget.setNameValueLayoutId(R.layout.list_namevalue);
    paramsWidget.setOrientation(Params.Orientation.VERTICAL);

    if (isTablet())
    {
      // Below 720dp a tablet gets a single column without delimiters. At 720dp and up it gets six
      // columns using the vertical name/value layout, with a right-side delimiter per cell.
      if (!is720Dp())
      {
        paramsWidget.setNameValueLayoutId(R.layout.list_namevalue);
        paramsWidget.setNeedDelimiter(false);
        paramsWidget.setNumberOfColumns(1);
      }
      else
      {
        paramsWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_dep);
        paramsWidget.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
        paramsWidget.setNumberOfColumns(6);
        paramsWidget.setShowDelimiterImportant(true);
      }
      paramsWidget.setOrientation(Params.Orientation.HORIZONTAL);
      paramsWidget.setLayoutType(Params.LayoutType.GRID);
      paramsWidget.setTablet(true);
    }
    return paramsWidget;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // params stays null when no arguments were set, and onCreateView reads params.deposite.
    if (getArguments() != null)
    {
      params = new DepsOfficeDetailsParams();
      params.fromBundle(getArguments());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setHasOptionsMenu(true);

    View v = inflater.inflate(R.layout.fragment_office_dep_details, container, false);

    ParamsDocumentWidget paramsWidget = buildParams();

    LinearLayout llDepInfo = (LinearLayout) v.findViewById(R.id.ll_depInfo);

    // The form reads its fields from the deposit and lets ValueBinder format those it knows.
    FormDocumentWidget formWidget = new FormDocumentWidget(getActivity(), params.deposite, paramsWidget);
    formWidget.setFormBinder(new ValueBinder());

    llDepInfo.addView(formWidget);

    return v;
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onRemoteRunning(int requestCode, Bundle savedInstanceState)
  {
  }

  @Override
  public void onRemoteFinished(int requestCode, Bundle savedInstanceState)
  {
  }

  @Override
  public void onRemoteError(int requestCode, Bundle savedInstanceState)
  {
  }

  /**
   * Formats form rows whose label string id it recognises, writing into the row's text2 view.
   * Returning true marks the row as handled; returning false leaves the row to the default
   * annotation binding.
   */
  public final class ValueBinder extends FormDocumentWidget.FormAnnotationBinder
  {
    @Override
    public boolean bindValue(View view, Object holder, int keyId)
    {
      OfficeDeposit container = (OfficeDeposit) holder;

      switch (keyId)
      {
        case R.string.data_razmesheniya:
        {
          // Dates are shown in DDMMYYYY_FORMAT through DateUtils.convert; the end date comes from
          // dateEndNow.
          BaseFragmentUtils.aq(view).id(R.id.text2).text(DateUtils.convert(container.dateStart, DateUtils.DDMMYYYY_FORMAT));
          return true;
        }
        case R.string.data_okonchania:
        {
          BaseFragmentUtils.aq(view).id(R.id.text2).text(DateUtils.convert(container.dateEndNow, DateUtils.DDMMYYYY_FORMAT));
          return true;
        }
        case R.string.nachalnaya_summa:
        {
          // Amounts are the cleaned number followed by a space and the currency name, the same
          // form the list rows use.
          BaseFragmentUtils.aq(view).id(R.id.text2).text(cleanNumberDouble(container.startSum) + " " + getCurrName(container.currency));
          return true;
        }
        case R.string.stavka_po_vkladu:
        {
          BaseFragmentUtils.aq(view).id(R.id.text2).text(cleanNumberDouble(container.rate) + " " + "%");
          return true;
        }
        case R.string.terushaya_summa_vklada:
        {
          BaseFragmentUtils.aq(view).id(R.id.text2).text(cleanNumberDouble(container.currentSum) + " " + getCurrName(container.currency));
          return true;
        }
        case R.string.period:
        {
          // Uses the plural form chosen by the day count, so the quantity text agrees with the
          // number; period must be non-null for intValue.
          String dnei = getResources().getQuantityString(R.plurals.x_dney, container.period.intValue(), container.period);
          BaseFragmentUtils.aq(view).id(R.id.text2).text(dnei);
          return true;
        }

        case R.string.viplata_procentov:
        {
          Boolean payEnd = container.percentAtTheEnd;

          // A null percentAtTheEnd means the payout mode is unknown, so the row is hidden instead
          // of shown empty. True means payout at the end of the term; false means monthly.
          if(payEnd != null)
          {
            if(payEnd != null && payEnd == true)
            {
              BaseFragmentUtils.aq(view).id(R.id.text2).text(R.string.v_konce_sroka);
            }
            else
              BaseFragmentUtils.aq(view).id(R.id.text2).text(R.string.ezhemesyachno);
          }
          else
            if(isTablet())
              view.setVisibility(View.INVISIBLE);
            else
              view.setVisibility(View.GONE);

          return true;
        }
      }
      // Any label not matched above falls through to the default binding.
      return false;
    }
  }
}
