/*
 * Shows the results of a statement request as a ViewPager of child list fragments, built from an
 * OperListResultParams that arrives as Gson JSON in the fragment arguments. onCreate parses the
 * params before onCreateView reads them for the title, the page count and the indicator
 * visibility, so they must be present by then. The pdf menu item starts a remote statement-PDF
 * request. The remote callbacks for that tag switch the activity's progress bar on and off, and on
 * success open the downloaded file in PdfActivity. After detaching, a background task deletes the
 * cached transaction rows from the content provider.
 */
package ru.raltenor.ux.ib;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.GetPdfResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.FileUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.PdfActivity;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.RefreshAnimation;

public class OperListResultFragment extends BaseFragment{
	public static final String TAG = OperListResultFragment.class.getSimpleName();

	public static final String EXTRA_PARAMS = "extra_params";
	
	/**
	 * Request tag that routes the remote callbacks of the PDF request; the three switches below
	 * ignore any other tag.
	 */
	public static final int TAG_STATEMENT_PDF = 101;

	/**
	 * With null params the bundle is left empty, so loadParams later leaves params null.
	 */
	public static OperListResultFragment newInstance(OperListResultParams params) {
		OperListResultFragment fragment = new OperListResultFragment();

		Bundle arguments = new Bundle();
		Gson gson = ParserUtils.newGson();

		if (params != null){
			arguments.putString(EXTRA_PARAMS, gson.toJson(params));
		}
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	public ViewPager pager;

	public OperListResultParams params;
	public OperListPagerAdapter pagerAdapter;
	
	@Override
	public void onRemoteError(int tag, Bundle bundle) {
		switch(tag){
			case TAG_STATEMENT_PDF:
				// The error dialog is the base fragment's (handleRemoteError).
				setRefreshAnimation(false);
				break;
		}
	}
	
	@Override
	public void onRemoteFinished(int tag, Bundle bundle) {
		switch(tag){
			case TAG_STATEMENT_PDF:
				setRefreshAnimation(false);
				// The response's name is resolved inside the app's private downloads folder, and
				// the resulting file path is what PdfActivity receives.
				GetPdfResponse response = (GetPdfResponse) bundle.getSerializable("extra_results");
				PdfActivity.start(getContext(), FileUtils.getFromPrivateDownloads(getContext(), response.getName()).getPath());
				break;
		}
	}
	
	@Override
	public void onRemoteRunning(int tag, Bundle bundle) {
		switch(tag){
			case TAG_STATEMENT_PDF:
				setRefreshAnimation(true);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadParams();
	}
	
	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_oper_list, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		updateTitle();

		View resultView = inflater.inflate(R.layout.fragment_operlistresult, container, false);
		
		// The adapter survives view recreation, so the same instance is attached to each newly
		// inflated pager.
		if (pagerAdapter == null){
			pagerAdapter = new OperListPagerAdapter();
		}

		pager = (ViewPager) resultView.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// With three pages at most, a limit of 3 keeps every page alive while swiping.
		pager.setOffscreenPageLimit(3);

		PageIndicator pagerIndicator = (PageIndicator) resultView.findViewById(R.id.pager_indicator);
		pagerIndicator.setViewPager(pager);

		// Any non-zero accountType leaves a single page (see getCount), so the indicator is
		// hidden.
		if (params.accountType != 0){
			((View) pagerIndicator).setVisibility(View.GONE);
		}

		setHasOptionsMenu(true);
		return resultView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_pdf:
			requestStatementPdf();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}

		return true;
	}
	
	/**
	 * Static accessor the inner adapter uses to reach params.
	 */
	public static OperListResultParams getParams(OperListResultFragment fragment) {
		return fragment.params;
	}
	
	public class OperListPagerAdapter extends FragmentStatePagerAdapter{

		/**
		 * Position maps to tab: 0 gives OperListDoneFragment, 1 gives OperListAuthFragment and 2
		 * gives OperListCancelFragment. getItem switches on these ids, so reordering the array
		 * reorders the pages.
		 */
		public final int tabTitles[] = new int[] { R.string.provedennie_tab, R.string.avtorizovannie_tab, R.string.neprovedennie_tab };
		
		public OperListPagerAdapter() {
			// The child fragment manager makes the page fragments belong to this fragment rather
			// than to the activity.
			super(getChildFragmentManager());
		}
		
		@Override
		public int getCount() {
			// For a non-zero accountType only position 0 is ever requested, so only the first
			// tab's fragment is built.
			if (getParams(OperListResultFragment.this).accountType != 0){
				return 1;
			}
			
			return tabTitles.length;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Every page receives the same params object, so all tabs share one account, period
			// and set of totals.
			switch(tabTitles[position]){
				case R.string.provedennie_tab: fragment = OperListDoneFragment.newInstance(getParams(OperListResultFragment.this)); break;
				case R.string.avtorizovannie_tab: fragment = OperListAuthFragment.newInstance(getParams(OperListResultFragment.this)); break;
				case R.string.neprovedennie_tab: fragment = OperListCancelFragment.newInstance(getParams(OperListResultFragment.this)); break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array; for positions 0 to 2 it changes
			// nothing.
			return getString(tabTitles[position % tabTitles.length]);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Runs off the main thread with the activity as params[0]. It deletes every row under
		// RaltenorContract.Transaction.URI_CONTENT in one batch against the "ru.raltenor"
		// authority, and failures are only printed.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

			@Override
			public void run(Object... params) {
				Context context = (Context) params[0];

				ArrayList<ContentProviderOperation> operations = new ArrayList<>();
				operations.add(ContentProviderOperation.newDelete(RaltenorContract.Transaction.URI_CONTENT).build());

				try {
					context.getContentResolver().applyBatch("ru.raltenor", operations);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}, getActivity());
	}
	
	public final void updateTitle(){
		// On tablets the title stays as it is. Otherwise it needs non-null params and an
		// AppCompatActivity that has a support action bar.
		if (!isTablet()){
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(params.title);	
		}
	}
	
	/**
	 * With no arguments or no EXTRA_PARAMS key, params keeps its current value.
	 */
	public final void loadParams(){
		if (getArguments() == null){
			return;
		}
		
		Gson gson = ParserUtils.newGson();
		if (getArguments().containsKey(EXTRA_PARAMS)){
			params = gson.fromJson(getArguments().getString(EXTRA_PARAMS), OperListResultParams.class);
		}
	}
	
	public final void requestStatementPdf() {
		// Without a card the request carries a null card list; with a card it carries a
		// one-element list.
		ArrayList<String> cardIds = null;
		if (params.cardId != null) {
			cardIds = new ArrayList<String>();
			cardIds.add(params.cardId);
		}

		RemoteRequest.startGetStatementPdf(getContext(), getMessageBox(), TAG_STATEMENT_PDF, params.accountNumber, params.startDate, params.endDate, cardIds);
	}
	/**
	 * true starts and false stops the PROGRESS_BAR animation. Nothing happens unless the context
	 * is a BaseFragmentActivity, and any exception is logged rather than thrown.
	 */
	public final void setRefreshAnimation(boolean isCollapsed) {
		try {
			if (getContext() instanceof BaseFragmentActivity) {
				BaseFragmentActivity activity = (BaseFragmentActivity)getContext();

				if (isCollapsed) {
					activity.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				}
				else {
					activity.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
				}
			}
		}
		catch (Exception e) {
			Logger.e(e);
		}
	}

}
