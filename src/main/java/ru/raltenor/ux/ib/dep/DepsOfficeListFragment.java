/*
 * Lists office deposits for an account and opens the details of a chosen one. Each onResume
 * triggers a remote request tagged TAG_IDEPS. The remote callbacks drive a progress animation and,
 * when the request finishes, either fill DepositAdapter with the returned deposits or show the
 * empty text. Tapping a row goes through openDeposit to showDeposit. On tablets that swaps in a
 * DepsOfficeDetailFragment; on phones it starts the details activity. params is read from the
 * fragment arguments in onCreate and supplies the account for every request.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.OfficeDepListResponse;
import ru.raltenor.io.resp.OfficeDeposit;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

public class DepsOfficeListFragment extends BaseFragment
{
  public static final String TAG = DepsOfficeListFragment.class.getSimpleName();

  /**
   * Request code shared by the request call and the three remote callbacks. Any other code
   * reaching those callbacks throws.
   */
  public static final int TAG_IDEPS = 1;

  public DepsOfficeParams params;
  public DepositAdapter adapter;

  public ListView listView;
  public TextView emptyView;

  public static class DepsOfficeParams extends BaseParams
  {
    public String account;
  }

  public static DepsOfficeListFragment newInstance(String account)
  {
    DepsOfficeListFragment fragment = new DepsOfficeListFragment();

    DepsOfficeParams params = new DepsOfficeParams();
    params.account = account;
    fragment.setArguments(params.toBundle());
    return fragment;
  }

  /**
   * On tablets the title passed with the detail fragment is the first space-separated word of
   * typeName. For example, "Savings plus" gives "Savings", and an empty or null name is passed
   * unchanged.
   */
  public final void showDeposit(OfficeDeposit deposit)
  {
    if (isTablet())
    {
      String title = deposit.typeName;
      if(!TextUtils.isEmpty(title))
      {
        String[] split = title.split(" ");
        if( split != null && split.length > 0)
          title = title.split(" ")[0];
      }
      replaceHimself(DepsOfficeDetailFragment.newInstance(deposit), title);
    }
    else
    {
      DepOfficeDetailsActivity.start(getActivity(), deposit);
    }
  }

  /**
   * The deposit list request is started only inside the cancel callback handed to
   * stopWithCallback, for params.account with code TAG_IDEPS.
   */
  public final void requestDeposits()
  {
    RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback()
    {
      @Override
      public void onCancel()
      {
        RemoteRequest.startGetOfficeDepsList(DepsOfficeListFragment.this, TAG_IDEPS, params.account);
      }
    }));
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      params = new DepsOfficeParams();
      params.fromBundle(getArguments());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setHasOptionsMenu(true);

    View v = inflater.inflate(R.layout.fragment_office_deps, container, false);

    emptyView = (TextView) v.findViewById(R.id.tv_notFound);
    listView = (ListView) v.findViewById(R.id.lv_depsList);

    // The list starts visible with the empty text hidden, until a response decides which one to
    // show.
    emptyView.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);

    // The adapter survives view recreation, so deposits already loaded reappear when the view is
    // rebuilt.
    if (adapter == null)
      adapter = new DepositAdapter(getActivity());

    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        OfficeDeposit dep = (OfficeDeposit)parent.getItemAtPosition(position);
        openDeposit(DepsOfficeListFragment.this, dep);
      }
    });
    return v;
  }

  public static void openDeposit(DepsOfficeListFragment fragment, OfficeDeposit item)
  {
    fragment.showDeposit(item);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Reloads on every resume, so the list is refreshed after returning from a details screen.
    requestDeposits();
  }

  @Override
  public void onRemoteRunning(int requestCode, Bundle savedInstanceState)
  {
    switch (requestCode)
    {
      case TAG_IDEPS:
      {
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        break;
      }

      default:
      {
        throw new UnsupportedOperationException();
      }

    }
  }

  @Override
  public void onRemoteFinished(int requestCode, Bundle savedInstanceState)
  {
    switch (requestCode)
    {
      case TAG_IDEPS:
      {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        // The response is read from the callback Bundle under the key "extra_results".
        OfficeDepListResponse resp = (OfficeDepListResponse) savedInstanceState.getSerializable("extra_results");

        // A null response, a null list or an empty list all show the not-found text instead of the
        // list.
        if (resp != null && resp.deposits != null && resp.deposits.size() > 0)
        {
          emptyView.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);

          adapter.setDeposits(resp.deposits);
        }
        else
        {
          emptyView.setVisibility(View.VISIBLE);
          listView.setVisibility(View.GONE);
        }
        break;
      }

      default:
      {
        throw new UnsupportedOperationException();
      }

    }
  }

  public static DepsOfficeParams getParams(DepsOfficeListFragment f)
  {
    return f.params;
  }

  @Override
  public void onRemoteError(int requestCode, Bundle savedInstanceState)
  {
    switch (requestCode)
    {
      case TAG_IDEPS:
      {
        // The error text comes from the callback Bundle under Intent.EXTRA_TEXT and is handed to
        // the animation to display.
        stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, savedInstanceState.get(Intent.EXTRA_TEXT));
        break;
      }

      default:
      {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Adapter over OfficeDeposit rows, kept in the order the response gives. Rows are grouped under
   * account headers by comparing each row's accCode with the row before it.
   */
  public class DepositAdapter extends BaseAdapter
  {

    public final Context context;

    public TextView headerText;
    public View itemView;
    public ImageView currencyIcon;
    public TextView rateText;
    public TextView amountText;
    public TextView dateEndText;

    public List<OfficeDeposit> deposits = new ArrayList<>();

    public DepositAdapter(Context context)
    {
      this.context = context;
    }

    @Override
    public int getCount()
    {
      // A null list counts as zero rows, so setDeposits(null) empties the list instead of failing
      // in getCount.
      return deposits != null ? deposits.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
      return deposits != null ? deposits.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
      // The row id is just the position, so ids are not stable across reloads.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new row is inflated on each call without using convertView. The view fields only ever
      // point at the row built most recently.
      itemView = View.inflate(context, R.layout.list_office_dep, null);

      currencyIcon = (ImageView) itemView.findViewById(R.id.imageView_currency);
      headerText = (TextView) itemView.findViewById(R.id.textView_header);
      rateText = (TextView) itemView.findViewById(R.id.textView_rate);
      amountText = (TextView) itemView.findViewById(R.id.textView_amount);
      dateEndText = (TextView) itemView.findViewById(R.id.textView_dateEnd);


      OfficeDeposit dep = (OfficeDeposit) getItem(position);

      headerText.setText(dep.accCode);
      currencyIcon.setImageResource(RaltenorContract.Curr.getCurrDrawable(dep.currency));
      rateText.setText(cleanNumberDouble(dep.rate) + "%");
      amountText.setText(cleanNumberDouble(dep.currentSum) + " " + getCurrName(dep.currency));
      dateEndText.setText(DateUtils.convert(dep.dateEndNow, DateUtils.DDMMYYYY_FORMAT));

      // Show the account header only on the first row of each account group
      if (position == 0 || (position > 0 && !(((OfficeDeposit) getItem(position - 1))).accCode.equals(dep.accCode)))
      {
        // Example: for accCodes A, A, B the header shows on rows 0 and 2 and is hidden on row 1.
        headerText.setVisibility(View.VISIBLE);
      }
      else
        headerText.setVisibility(View.GONE);


      return itemView;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setDeposits(List<OfficeDeposit> deposits)
    {
      this.deposits = deposits;
      // The list rebuilds its rows from the new list.
      notifyDataSetChanged();
    }

    public List<OfficeDeposit> getDeposits()
    {
      return deposits;
    }

  }
}
