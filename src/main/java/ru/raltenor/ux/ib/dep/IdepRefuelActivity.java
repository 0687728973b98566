/*
 * Opens the screen for topping up a deposit. start puts the deposit, and a multi-currency deposit
 * when one is given, into the Intent as serializable extras. onCreate reads them back and places
 * an IdepRefuelFragment built from both into the fragment container. Without the deposit extra,
 * the activity finishes instead of building the fragment.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class IdepRefuelActivity extends SessionBaseFragmentActivity
{
  public static final String TAG = IdepRefuelActivity.class.getSimpleName();
  public static final String EXTRA_DEPOSIT = "extra_deposit";
  public static final String EXTRA_MULTY_DEPOSIT = "extra_multy_deposit";

  public static void start(Context context, Deposit dep, IdepMultiCurrencyDeposit mdep)
  {
    Intent intent = new Intent(context, IdepRefuelActivity.class);
    intent.putExtra(EXTRA_DEPOSIT, dep);
    // The multi-currency deposit is optional; when it is null no extra is added.
    if(mdep != null)
      intent.putExtra(EXTRA_MULTY_DEPOSIT, mdep);

    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dep_refuel);

    // The deposit is required. The early return keeps the fragment from being created when it is
    // missing.
    if (!getIntent().hasExtra(EXTRA_DEPOSIT))
    {
      finishIfEmpty("Deposit is empty");
      return;
    }

    Bundle depositBundle = getIntent().getExtras();
    Deposit dep = (Deposit) depositBundle.getSerializable(EXTRA_DEPOSIT);

    IdepMultiCurrencyDeposit mdep = null;

    // mdep stays null when the extra is absent, and the fragment then receives null for it.
    if( getIntent().hasExtra(EXTRA_MULTY_DEPOSIT))
    {
      Bundle depositBundle2 = getIntent().getExtras();
      mdep = (IdepMultiCurrencyDeposit) depositBundle2.getSerializable(EXTRA_MULTY_DEPOSIT);
    }

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.fragment_Content, IdepRefuelFragment.newInstance(dep,mdep));
    transaction.commit();
  }

}
