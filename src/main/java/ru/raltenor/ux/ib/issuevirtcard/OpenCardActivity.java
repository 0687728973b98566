/*
 * Opens the card-opening Flutter page, optionally preset with a currency passed through the launch
 * intent.
 */
package ru.raltenor.ux.ib.issuevirtcard;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.FlutterSessionBaseFragmentActivity;

public class OpenCardActivity extends FlutterSessionBaseFragmentActivity {
  public static final String EXTRA_ACCOUNT_DATA = "EXTRA_ACCOUNT_DATA";


  public static void start(final Context context, String currency) {
    final Intent intent = new Intent(context, OpenCardActivity.class);

    // The extra is added only when a currency is given. Otherwise getFragment reads null and
    // passes that to the router.
    if (currency != null) {
      intent.putExtra(EXTRA_ACCOUNT_DATA, currency);
    }
    context.startActivity(intent);
  }

  @Override
  public FlutterFragment getFragment() {
    String currency = getIntent().getStringExtra(EXTRA_ACCOUNT_DATA);

    return PageRouterKt.openPageFragmentByUrl(FlutterPage.OPEN_CARD, currency);
  }
}
