/*
 * Shows any `BaseFragment` inside a dialog. `showDialog` creates the container, packs an optional
 * title into its arguments through `SimpleDialogFragment.putDataToBundle`, stores the content
 * fragment and shows it under the tag "dialog". `onCreateView` inflates a frame with an optional
 * title bar. `onViewCreated` then puts the stored fragment into `fl_content` through the child
 * fragment manager. Cancel and dismiss events run the base handling first and are then forwarded
 * to the optional listeners in the public fields.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.maps.R;

public class DialogFragmentContainer extends SimpleDialogFragment {

    public BaseFragment contentFragment;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;

    public static DialogFragmentContainer showDialog(final FragmentActivity activity, BaseFragment contentFragment) {
        return showDialog(activity, contentFragment, null);
    }

    public static DialogFragmentContainer showDialog(FragmentActivity activity, BaseFragment contentFragment, String title) {
        DialogFragmentContainer dialog = new DialogFragmentContainer();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Arguments are set only for a non-empty title, so an untitled dialog has no arguments
        // bundle.
        if (!TextUtils.isEmpty(title)) {
            SimpleDialogParams params = new SimpleDialogParams();
            params.title = title;
            Bundle data = SimpleDialogFragment.putDataToBundle(params, null);
            dialog.setArguments(data);
        }
        // The platform title is turned off because the title is drawn by the inflated layout's own
        // `ll_title` bar.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);

        // The content fragment is held only in a field; it is added to the view later, in
        // `onViewCreated`.
        dialog.setContentFragment(contentFragment);
        dialog.show(fm, "dialog");
        return dialog;
    }

    public void setContentFragment (BaseFragment fragment) {
        this.contentFragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This detaches the fragment as the dialog's dismiss listener while the base class handles
        // the change. A dismiss fired during that handling therefore does not reach `onDismiss` or
        // `dismissListener`; the listener is restored right after.
        getDialog().setOnDismissListener(null);
        super.onConfigurationChanged(newConfig);
        getDialog().setOnDismissListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is marked retained only when it is recreated from saved state. A first
        // creation keeps the default.
        if (savedInstanceState != null) {
            setRetainInstance(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built directly with the same `dialog_fragment` theme given to `setStyle`.
        Dialog result = new Dialog(getActivity(),R.style.dialog_fragment );
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is inflated with no parent, and the cast requires the layout's root to be a
        // `LinearLayout`.
        final LinearLayout result = (LinearLayout) inflater.inflate(R.layout.raltenor_maps_fragment_dialog_container, null,
                false);
        if (hasTitle()) {
            LinearLayout ll = result.findViewById(R.id.ll_title);
            ll.setVisibility(View.VISIBLE);

            TextView tv = result.findViewById(R.id.tv_title);
            tv.setText(getTitle());
        }

        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a content fragment, such as when the field was never set, the dialog closes
        // instead of showing an empty frame. The state-loss variant lets this happen even after
        // state is saved.
        if (contentFragment == null) {
            this.dismissAllowingStateLoss();
            return;
        }
        // The child manager ties the content's lifecycle to this dialog. `replace` swaps out
        // whatever `fl_content` already holds each time the view is created.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction r = fm.beginTransaction();
        r.replace(R.id.fl_content, contentFragment);
        r.commit();
    }

    /**
     * The listener is stored here rather than on the `Dialog`, and it is run from `onCancel` after
     * the base handling.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
