/*
 * Shows a paged list of account debts, one DebtAccountDetailFragment page per account, either for
 * a single given number or for every credit account with negative current debt. Each load restarts
 * one CursorLoader: onCreateLoader empties the adapter, onLoadFinished refills it from the
 * returned numbers, and refreshPages notifies the pager and the indicator. The refresh menu item
 * sets refreshPending, so after pages are rebuilt each attached child page that implements
 * Updatable is told to update. Remote TAG_CURRENT_DEBT callbacks drive the CUSTOM_VIEW animation
 * and either call refreshPages or clear the pending flag.
 */
package ru.raltenor.ux.ib.debt;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class DebtListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = DebtListFragment.class.getSimpleName();
	public static final String EXTRA_ACCOUNT = "extra_account";

	/**
	 * Both constants equal 1, but they belong to separate channels: one is a loader id, the other
	 * a remote request tag.
	 */
	public static final int LOADER_ACCOUNTS = 1;
	public static final int TAG_CURRENT_DEBT = 1;

	public ViewPager viewPager;
	public PageIndicator pageIndicator;
	public TextView accountNotFoundView;

	public String accountNumber;
	public DebtPagerAdapter pagerAdapter;
	/**
	 * Set by reloadAccounts and consumed by refreshPages, so it is true only between a user
	 * refresh and the next page rebuild. onRemoteError also clears it.
	 */
	public boolean refreshPending = false;

	public DebtListFragment() {

	}

	/**
	 * Create a new instance of DebtListFragment, to show debts for all credit accounts with debt.
	 */
	public static DebtListFragment newInstance() {
		return newInstance(null);
	}

	/**
	 * Create a new instance of DebtListFragment, initialized to show debts for the given account.
	 */
	public static DebtListFragment newInstance(String accountNumber) {
		DebtListFragment instance = new DebtListFragment();
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(accountNumber)) {
			args.putString(EXTRA_ACCOUNT, accountNumber);
		}
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments().containsKey(EXTRA_ACCOUNT)) {
			accountNumber = getArguments().getString(EXTRA_ACCOUNT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_debt_list, container, false);

		accountNotFoundView = (TextView) view.findViewById(R.id.textView_accountNotFound);
		viewPager = (ViewPager) view.findViewById(R.id.vp_debtPager);
		pageIndicator = (PageIndicator) view.findViewById(R.id.pi_tabTitle);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before onActivityCreated calls reloadAccounts, because
		// onCreateLoader clears it. onViewCreated runs before onActivityCreated, so this order
		// holds.
		pagerAdapter = new DebtPagerAdapter(getChildFragmentManager());

		// Keeps two pages on each side alive, so a refresh covers more than the visible page.
		viewPager.setOffscreenPageLimit(2);
		// This seed page is cleared again when onCreateLoader runs, and returns only if the query
		// finds that number.
		if (accountNumber != null && !TextUtils.isEmpty(accountNumber)) {
			pagerAdapter.addItem(accountNumber);
		}

		viewPager.setAdapter(pagerAdapter);

		if (pageIndicator != null) {
			pageIndicator.setViewPager(viewPager);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		reloadAccounts(false);
	}

	public final void reloadAccounts(boolean refresh) {
		// Every reload rebuilds all pages; refresh only decides whether the children are also
		// asked to update afterwards.
		refreshPending = refresh;
		getLoaderManager().restartLoader(LOADER_ACCOUNTS, Bundle.EMPTY, this);
	}

	public final void refreshPages() {
		if (refreshPending) {
			refreshPending = false;
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page.
			pagerAdapter.notifyDataSetChanged();
			if (pageIndicator != null) {
				pageIndicator.notifyDataSetChanged();
			}

			// Pages that are not Updatable are skipped. Only pages currently attached to the pager
			// are refreshed.
			for (Fragment page : getChildFragmentManager().getFragments()) {
				if (page instanceof Updatable) {
					((Updatable) page).performUpdate();
				}
			}
		} else {
			pagerAdapter.notifyDataSetChanged();
			if (pageIndicator != null) {
				pageIndicator.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_debt_list, menu);

		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null) {
			refresh.setTitle(R.string.obnovit);
			refresh.setVisible(true);
		}

		super.onCreateActionBarOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				reloadAccounts(true);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_ACCOUNTS) {
			// Each row adds one page titled by its account number; refreshPages then rebuilds the
			// pager.
			if (data.moveToFirst()) {
				do {
					final String number = ParserUtils.getColumnStr(data, "number");
					pagerAdapter.addItem(number);
				} while (data.moveToNext());
				refreshPages();
				accountNotFoundView.setVisibility(View.GONE);
				Logger.i(TAG, "tvAccountNotFound.setVisibility(View.GONE)");
			} else {
				// The indicator is cast to View to hide it, so the layout's PageIndicator must be
				// a View.
				if (pageIndicator != null) {
					((View) pageIndicator).setVisibility(View.GONE);
				}

				accountNotFoundView.setVisibility(View.VISIBLE);
				Logger.i(TAG, "tvAccountNotFound.setVisibility(View.VISIBLE)");
			}
			// The PROGRESS_BAR animation started in onCreateLoader ends here on both the empty and
			// the non-empty path.
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		} else {
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onRemoteError(int tag, Bundle extra) {
		if (tag == TAG_CURRENT_DEBT) {
			// A failed fetch cancels any pending child update, so the next rebuild only redraws
			// the pages.
			refreshPending = false;
			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		} else {
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public void onRemoteFinished(int tag, Bundle extra) {
		if (tag == TAG_CURRENT_DEBT) {
			// Rebuild the pages and, if a user refresh is pending, update the attached children.
			refreshPages();

			stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		} else {
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public void onRemoteRunning(int tag, Bundle extra) {
		startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

		if (tag == TAG_CURRENT_DEBT) {

		} else {
			throw new UnsupportedOperationException("no such loader with id=" + tag);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;
		String selection;
		String[] selectionArgs;

		// Started for every id; stopped in onLoadFinished or onLoaderReset.
		startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		if (id == LOADER_ACCOUNTS) {
			// Pages are emptied before the query so that onLoadFinished can add the full result
			// without duplicates.
			pagerAdapter.clearAll();
			pagerAdapter.notifyDataSetChanged();
			if (accountNumber == null) {
				selectionArgs = new String[]{String.valueOf(0),
						RaltenorContract.BaseEntity.TRUE_VALUE};
				selection = "type = ? AND is_acc_credit = ? AND current_debt < 0 ";
			} else {
				selectionArgs = new String[]{accountNumber};
				selection = "number = ?";
			}

			loader = new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT,
					null, selection, selectionArgs, null);
		} else {
			throw new UnsupportedOperationException("no such loader with id=" + id);
		}
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_ACCOUNTS) {
			stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
		} else {
			throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}


	/**
	 * Keeps parallel lists of page fragments and titles (account numbers). addItem and clearAll
	 * change both together, so index i in one list matches index i in the other.
	 */
	public static class DebtPagerAdapter extends FragmentPagerAdapter {
		public List<Fragment> fragments = new ArrayList<Fragment>();
		public List<String> titles = new ArrayList<String>();

		public DebtPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addItem(String accountNumber) {
			DebtAccountDetailFragment fragment = DebtAccountDetailFragment.newInstance(accountNumber, false);
			fragments.add(fragment);
			titles.add(accountNumber);
		}

		public void clearAll() {
			fragments.clear();
			titles.clear();
		}

		/**
		 * Returns the live list, not a copy, so a caller that changes it changes the adapter's
		 * pages.
		 */
		public List<Fragment> getExistsFragments() {
			return fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags fragments by this id, so a page for an account number the
			// fragment manager already holds is reattached instead of the new instance from
			// getItem. For example, title "A1" always gives the same hashCode, and a null title
			// hashes as "null".
			return String.valueOf(titles.get(position)).hashCode();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop every page on notifyDataSetChanged and ask
			// the adapter again, which the clear-and-refill in onCreateLoader and onLoadFinished
			// relies on.
			return POSITION_NONE;
		}
	}

}
