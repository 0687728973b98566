/*
 * Opens a Flutter page for closing a virtual card. start stores the card id in the intent, and
 * getFragment reads it back for the page router, which builds the FlutterFragment.
 */
package ru.raltenor.ux.ib.closevirtcard;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.FlutterSessionBaseFragmentActivity;

public class CloseVirtCardActivity extends FlutterSessionBaseFragmentActivity {

    public static final String EXTRA_VIRT_CARD_DATA = "EXTRA_VIRT_CARD_DATA";

    public static void start(Context context, String virtCardId) {
        Intent intent = new Intent(context, CloseVirtCardActivity.class);
        // If the id is null it is not stored, and getFragment then passes null to the router.
        if (virtCardId != null)
            intent.putExtra(EXTRA_VIRT_CARD_DATA, virtCardId);
        context.startActivity(intent);
    }

    @Override
    public FlutterFragment getFragment() {
        String data = getIntent().getStringExtra(EXTRA_VIRT_CARD_DATA);
        return PageRouterKt.openPageFragmentByUrl(FlutterPage.CLOSE_VIRT_CARD, data);
    }
}
