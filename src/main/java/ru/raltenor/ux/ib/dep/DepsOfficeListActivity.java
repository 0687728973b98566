/*
 * Screen that shows the list of office deposits, optionally for one account. Callers use start,
 * which passes the account code as an Intent extra. onCreate reads the code and places a
 * DepsOfficeListFragment built with it into the fragment container.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DepsOfficeListActivity extends SessionBaseFragmentActivity
{
  public static final String TAG = DepsOfficeListActivity.class.getSimpleName();

  public static final String EXTRA_SHOW_ACCOUNT_CODE = "extra_show_account_code";

  public static void start(Context context, String accountCode)
  {
    Intent intent = new Intent(context, DepsOfficeListActivity.class);
    // Without an account code no extra is put, and accountCode stays null for the fragment.
    if (accountCode != null)
    {
      intent.putExtra(EXTRA_SHOW_ACCOUNT_CODE, accountCode);
    }
    context.startActivity(intent);
  }

  public String accountCode;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_office_deps_list);

    if(getIntent().hasExtra(EXTRA_SHOW_ACCOUNT_CODE))
    {
      accountCode = getIntent().getStringExtra(EXTRA_SHOW_ACCOUNT_CODE);
    }

    // This second layout replaces the one set just above, so R.id.fragment_Content is looked up in
    // activity_dephistory.
    setContentView(R.layout.activity_dephistory);
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.fragment_Content, DepsOfficeListFragment.newInstance(accountCode));
    transaction.commit();
  }
}
