/*
 * Lets the user pick a cash-only recipient from a list backed by the CashOnly content URI and
 * hands the choice back through a ResultReceiver. newInstance packs the current recipient as Gson
 * JSON together with the receiver, and onCreate unpacks both. When the view is built, the list
 * adapter is attached and the cash-only fetch is started from the cancel callback given to
 * RemoteRequest.stopWithCallback. When that request finishes, onRemoteFinished restarts the loader
 * so the list re-reads the content URI. The loaded cursor is kept in a field so that a tapped
 * row's inn, acc and name columns can be copied into the recipient, which is then sent back with
 * result code 2.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

public class CashOnlyPoluchatelFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String TAG = CashOnlyPoluchatelFragment.class.getSimpleName();
    public static final String EXTRA_IS_DIALOG_FRAGMENT = "extra_is_dialog_fragmetn";
    /**
     * Tag that marks the cash-only remote request in the onRemote callbacks; each of those
     * callbacks throws for any other tag.
     */
    public static final int TAG_REQUEST_CASH_ONLY = 101;
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
    public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
    /**
     * Id of the single loader here; onCreateLoader, onLoadFinished and onLoaderReset throw
     * UnsupportedOperationException for any other id.
     */
    public static final int LOADER_CASH_ONLY = 1;

    /**
     * The recipient travels as Gson JSON and is rebuilt as a new object in onCreate, so changes
     * made here reach the caller only through the receiver.
     */
    public static CashOnlyPoluchatelFragment newInstance(CashOnlyPoluchatel selectedPoluchatel, ResultReceiver result, boolean isDialog) {
        CashOnlyPoluchatelFragment fragment = new CashOnlyPoluchatelFragment();
        Bundle arg = new Bundle();
        arg.putString(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(selectedPoluchatel));
        arg.putParcelable(EXTRA_RESULT_RECEIVER, result);
        arg.putBoolean(EXTRA_IS_DIALOG_FRAGMENT, isDialog);
        fragment.setArguments(arg);
        return fragment;
    }

    public ResultReceiver resultReceiver;

    /**
     * Serialises the current recipient to JSON and, only when result is true, sends it to the
     * receiver with code 2; a null recipient sends nothing.
     */
    public void sendPoluchatel(boolean result) {
        if (poluchatel == null)
            return;

        Bundle arg = new Bundle();
        arg.putString(EXTRA_POLUCHATEL, ParserUtils.newGson().toJson(poluchatel));
        if (result)
            resultReceiver.send(2, arg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        poluchatel = ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_POLUCHATEL), CashOnlyPoluchatel.class);
        resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        getArguments().getBoolean(EXTRA_IS_DIALOG_FRAGMENT);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
        switch (loaderId) {
            case LOADER_CASH_ONLY:
                // Resets the visibility, because an earlier empty load may have hidden the list
                // and shown the not-found text.
                listView.setVisibility(View.VISIBLE);
                notFoundView.setVisibility(View.GONE);
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

                // Queries the whole CashOnly table: every column, with no selection and no sort
                // order.
                return new CursorLoader(getActivity(), RaltenorContract.CashOnly.URI_CONTENT, null, null, null, null);
        }
        throw new UnsupportedOperationException("no such loader with id=" + loaderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cashonly_poluchatel, container, false);

        notFoundView = (TextView) root.findViewById(R.id.tv_cashOnlyCompaniesNotFound);
        listView = (ListView) root.findViewById(R.id.lv_poluchatelList);
        // Binds only the "name" column to tv_companyName in each row; the adapter has no cursor
        // until onLoadFinished swaps one in.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_companyselect, null, new String[] {
            "name"
        }, new int[] {
            R.id.tv_companyName
        }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The progress bar stays up until onRemoteFinished or onRemoteError stops it.
        startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
            @Override
            public void onCancel() {
                RemoteRequest.startGetCashOnly(getActivity(), getMessageBox(), TAG_REQUEST_CASH_ONLY);
            }
        }));

        return root;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapter, View arg1, int arg2, long arg3) {
        // arg2 is the tapped position, and the cursor field is the same cursor the adapter shows,
        // so tapping the third row moves to position 2 of that cursor.
        cursor.moveToPosition(arg2);
        // Copies the columns into the existing recipient object, so any fields not named here keep
        // the values passed to newInstance.
        poluchatel.inn = cursor.getString(cursor.getColumnIndex("inn"));
        poluchatel.account = cursor.getString(cursor.getColumnIndex("acc"));
        poluchatel.name = cursor.getString(cursor.getColumnIndex("name"));
        sendPoluchatel(true);
        // On phones the hosting activity is closed right after the choice; on tablets the screen
        // stays open.
        if (!isTablet())
            finishFragmentActivity();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loaderId) {
        switch (loaderId.getId()) {
            case LOADER_CASH_ONLY:
                listView.setVisibility(View.VISIBLE);
                notFoundView.setVisibility(View.GONE);
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // Detaches the cursor the loader is about to release, so the list stops reading
                // from it.
                adapter.swapCursor(null);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loaderId.getId());
        }
    }

    public ListView listView;
    public SimpleCursorAdapter adapter;
    public Cursor cursor;
    public TextView notFoundView;

    @Override
    public void onPause() {
        // Passes false, so sendPoluchatel builds the bundle but sends nothing to the receiver.
        sendPoluchatel(false);

        super.onPause();
    }

    @Override
    public void onRemoteError(int tagRemoteRequest, Bundle resultData) {
        switch (tagRemoteRequest) {
            case TAG_REQUEST_CASH_ONLY:
                // An error only stops the progress bar; the list keeps whatever the loader last
                // delivered.
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with tag=" + tagRemoteRequest);
        }
    }

    @Override
    public void onRemoteFinished(int tagRemoteRequest, Bundle resultData) {
        switch (tagRemoteRequest) {
            case TAG_REQUEST_CASH_ONLY:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // Reloads the list from the content URI once the request has finished;
                // restartLoader also replaces any earlier load.
                getLoaderManager().restartLoader(LOADER_CASH_ONLY, Bundle.EMPTY, this);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with tag=" + tagRemoteRequest);
        }
    }

    @Override
    public void onRemoteRunning(int tagRemoteRequest, Bundle buldle) {
        switch (tagRemoteRequest) {
            case TAG_REQUEST_CASH_ONLY:
                // Shows the progress bar again while the request reports that it is running.
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with tag=" + tagRemoteRequest);
        }
    }

    public CashOnlyPoluchatel poluchatel;

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
        switch (arg0.getId()) {
            case LOADER_CASH_ONLY:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // Kept for onItemClick, which reads the tapped row from this cursor.
                cursor = data;

                // An empty result swaps the list for the not-found text; a non-empty one keeps the
                // visibility set in onCreateLoader.
                if (data.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.VISIBLE);
                }
                adapter.swapCursor(data);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + arg0.getId());
        }
    }

    /**
     * Adds nothing to PoluchatelAbstractClass and serves as the concrete type Gson builds in
     * onCreate.
     */
    public static class CashOnlyPoluchatel extends PoluchatelAbstractClass {
    }
}
