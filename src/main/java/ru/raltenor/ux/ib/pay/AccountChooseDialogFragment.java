/*
 * Shows account choice as a dialog that hosts AccountChooseFragment as a child, tagged by tagId so
 * that a given dialog can be found and dismissed later. Parameters travel as JSON in the
 * arguments. The caller's callback is carried as a ResultReceiver that relays result codes back to
 * it. onCreate rebuilds the parameters and wraps the receiver in a new callback. onCreateView
 * hands that callback to the child fragment, and both the close button and the cancel path call
 * it.
 */
package ru.raltenor.ux.ib.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseDialogFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.AccountChooseFragment.OnAccountSelectedCallback;

public class AccountChooseDialogFragment extends BaseDialogFragment {
    public static final String EXTRA_CHOOSE_PARAMS = "extra_choose_params";

    public static final String EXTRA_TAG_ID = "extra_tag_id";

    public static final String EXTRA_ANIMATE = "extra_animate";

    public static final String EXTRA_CALLBACK = "extra_callback";

    public AccountChooseParams params;

    public int tagId;

    public boolean animate;

    public OnAccountSelectedCallback callback;

    /**
     * The caller's callback is not itself put in the bundle. It is captured by an anonymous
     * ResultReceiver whose Handler is bound to the calling thread's looper, so results are
     * delivered on that thread.
     */
    public static DialogFragment newInstance(int tagId, AccountChooseParams params, final OnAccountSelectedCallback accountCallback, boolean animate) {
        AccountChooseDialogFragment result = new AccountChooseDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CHOOSE_PARAMS, ParserUtils.newGson().toJson(params));
        bundle.putInt(EXTRA_TAG_ID, tagId);
        bundle.putBoolean(EXTRA_ANIMATE, animate);
        if (accountCallback != null) {
            // Result codes: 0 - account selected, 1 - cancelled
            bundle.putParcelable(EXTRA_CALLBACK, new ResultReceiver(new Handler()) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    if (accountCallback != null) {
                        switch (resultCode) {
                        case 0:
                            accountCallback.onAccountSelected();
                            break;
                        case 1:
                            accountCallback.onCancel();
                            break;
                        }
                    }
                };
            });
        }
        result.setArguments(bundle);
        result.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.tab_dialog_fragment);

        return result;
    }

    public static void dismiss(BaseFragmentActivity activity, int tagId) {
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The tag must match the one showDialog uses; for tagId 5 it is
            // "AccountChooseDialogFragment: 5".
            Fragment fragment = fm.findFragmentByTag(AccountChooseDialogFragment.class.getSimpleName() + ": " + tagId);
            if (fragment instanceof AccountChooseDialogFragment) {
                // Only an attached fragment is dismissed. dismissAllowingStateLoss still works
                // after state has been saved, and any exception is logged instead of thrown.
                if (fragment.isAdded()) {
                    try {
                        ((AccountChooseDialogFragment) fragment).dismissAllowingStateLoss();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
        }
    }

    public static void showDialog(BaseFragmentActivity context, int tagId, AccountChooseParams params, final OnAccountSelectedCallback callback, boolean animate) {
        FragmentManager fm = context.getSupportFragmentManager();
        AccountChooseDialogFragment dashboardDialogDialogFragment = (AccountChooseDialogFragment) newInstance(tagId, params, callback, animate);
        // This is the same tag format that dismiss(activity, tagId) looks up, so each tagId
        // addresses one dialog.
        dashboardDialogDialogFragment.show(fm, AccountChooseDialogFragment.class.getSimpleName() + ": " + tagId);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();
            if (getArguments().containsKey(EXTRA_CHOOSE_PARAMS)) {
                params = gson.fromJson(getArguments().getString(EXTRA_CHOOSE_PARAMS), AccountChooseParams.class);
            } else {
                params = new AccountChooseParams();
            }
            params.prepare();
            if (getArguments().containsKey(EXTRA_TAG_ID)) {
                // The -1 default is unreachable because containsKey guards the read; without the
                // key, tagId stays 0.
                tagId = getArguments().getInt(EXTRA_TAG_ID, -1);
            }
            // Animation defaults to on when the flag is missing.
            animate = getArguments().getBoolean(EXTRA_ANIMATE, true);
            if (getArguments().containsKey(EXTRA_CALLBACK)) {
                // Replaces the caller's callback with one that forwards through the parceled
                // receiver; no callback is set when the caller gave none.
                callback = new OnAccountSelectedCallback() {
                    ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_CALLBACK);

                    @Override
                    public void onCancel() {
                        resultReceiver.send(1, Bundle.EMPTY);
                    }

                    @Override
                    public void onAccountSelected() {
                        resultReceiver.send(0, Bundle.EMPTY);

                        // The result is sent first, and dismiss() is skipped once this fragment is
                        // detached, because dismissing a fragment with no manager would fail.
                        if (!AccountChooseDialogFragment.this.isAdded()) {
                            return;
                        }
                        dismiss();
                    }
                };
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dialog_fragmentholder, container, false);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_fragmentDialogTitle);
        tvTitle.setText(R.string.viberite_schet);

        View closeButton = contentView.findViewById(R.id.tv_fragmentDialogClose);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel(DialogInterface), so the cancel is reported
                // below explicitly, and only once.
                AccountChooseDialogFragment.this.dismiss();

                if (getCallback(AccountChooseDialogFragment.this) != null) {
                    getCallback(AccountChooseDialogFragment.this).onCancel();
                }
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The child receives the wrapped callback, which is null when none was given. If the child
        // reports a selection, the caller gets code 0 and this dialog closes.
        fragmentTransaction.replace(R.id.ll_dialogContent, AccountChooseFragment.newInstance(params, tagId, callback));
        fragmentTransaction.commit();

        // Placement uses the animate flag read from the arguments in onCreate.
        setRightSideDialogPosition(contentView, animate);

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the wrapped callback built in onCreate, or null when the arguments carried no
     * receiver.
     */
    public static OnAccountSelectedCallback getCallback(AccountChooseDialogFragment accountChooseDialogFragment) {
        return accountChooseDialogFragment.callback;
    }
}
