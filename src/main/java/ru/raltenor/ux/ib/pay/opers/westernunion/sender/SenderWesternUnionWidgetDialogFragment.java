/*
 * Shows SenderWesternUnionWidgetFragment inside a dialog. newInstance stores the widget id, the
 * values as JSON and a ResultReceiver in the arguments. onCreateView decodes them and adds the
 * fragment through the child fragment manager. The values are encoded from an EditPoluchatelValues
 * but decoded as SenderWesternValues, so only JSON fields with matching names carry over.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.EditPoluchatelValues;

public class SenderWesternUnionWidgetDialogFragment extends DialogFragment {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";

    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    public static DialogFragment newInstance(int widetId, EditPoluchatelValues values, ResultReceiver handler) {
        SenderWesternUnionWidgetDialogFragment fragment = new SenderWesternUnionWidgetDialogFragment();
        Bundle data = new Bundle();
        data.putInt(EXTRA_WIDGET_ID, widetId);
        data.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        data.putParcelable(EXTRA_RESULT_RECEIVER, handler);
        fragment.setArguments(data);
        // The style is set before show, so the dialog appears without a title.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);

        return fragment;
    }

    public static DialogFragment showDialog(BaseFragmentActivity activity, int viewId, EditPoluchatelValues values, ResultReceiver handler) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment fragment = newInstance(viewId, values, handler);
        // Shown without a tag, so it cannot later be looked up by tag.
        fragment.show(fm, null);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int viewId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
        String dataString = getArguments().getString(EXTRA_VALUES);
        SenderWesternValues values = ParserUtils.newGson().fromJson(dataString, SenderWesternValues.class);
        // The receiver is passed to the inner fragment, which uses it for results in place of
        // storage.
        ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
        View root = inflater.inflate(R.layout.activity_fragmentholder, container, false);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The child manager keeps the fragment inside the dialog's own view.
        ft.replace(R.id.fragment_Content, SenderWesternUnionWidgetFragment.newInstance(viewId, values, resultReceiver));
        ft.commit();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses whenever paused, so the dialog does not outlive leaving the screen or a
        // configuration change.
        dismiss();
    }
}
