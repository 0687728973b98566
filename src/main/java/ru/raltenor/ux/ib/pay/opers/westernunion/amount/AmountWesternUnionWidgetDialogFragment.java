package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

/**
 * Dialog variant of the amount editor for tablets; results go back through the passed
 * ResultReceiver.
 */
public class AmountWesternUnionWidgetDialogFragment extends DialogFragment {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_SENDER_VALUES = "extra_sender_values";
    public static final String EXTRA_RECEIVER_VALUES = "extra_receiver_values";
    public static final String EXTRA_ADDITIONAL_VALUES = "extra_additional_values";
    public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

    public static DialogFragment newInstance(int widgetId, SenderWesternValues senderValues,
                                             ReceiverWesternValues receiverValues, AmountWesternUnionValues values,
                                             AdditionalInfoWesternValues additionalValues, ResultReceiver resultReceiver) {
        Gson gson = ParserUtils.newGson();
        AmountWesternUnionWidgetDialogFragment fragment = new AmountWesternUnionWidgetDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WIDGET_ID, widgetId);
        if (values != null) args.putString(EXTRA_VALUES, gson.toJson(values));
        if (senderValues != null) args.putString(EXTRA_SENDER_VALUES, gson.toJson(senderValues));
        if (receiverValues != null) args.putString(EXTRA_RECEIVER_VALUES, gson.toJson(receiverValues));
        if (additionalValues != null) args.putString(EXTRA_ADDITIONAL_VALUES, gson.toJson(additionalValues));
        args.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
        return fragment;
    }

    public static DialogFragment showDialog(BaseFragmentActivity activity, int widgetId, SenderWesternValues senderValues,
                                            ReceiverWesternValues receiverValues, AmountWesternUnionValues values,
                                            AdditionalInfoWesternValues additionalValues, ResultReceiver resultReceiver) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment fragment = newInstance(widgetId, senderValues, receiverValues, values, additionalValues, resultReceiver);
        fragment.show(fm, null);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Gson gson = ParserUtils.newGson();
        Bundle args = getArguments();
        int widgetId = args.getInt(EXTRA_WIDGET_ID, 0);
        AmountWesternUnionValues values = gson.fromJson(args.getString(EXTRA_VALUES), AmountWesternUnionValues.class);
        SenderWesternValues sender = gson.fromJson(args.getString(EXTRA_SENDER_VALUES), SenderWesternValues.class);
        ReceiverWesternValues receiver = gson.fromJson(args.getString(EXTRA_RECEIVER_VALUES), ReceiverWesternValues.class);
        AdditionalInfoWesternValues additional = gson.fromJson(args.getString(EXTRA_ADDITIONAL_VALUES),
                AdditionalInfoWesternValues.class);
        if (additional == null) additional = new AdditionalInfoWesternValues();
        ResultReceiver resultReceiver = args.getParcelable(EXTRA_RESULT_RECEIVER);

        View root = inflater.inflate(R.layout.activity_fragmentholder, container, false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_Content,
                AmountWesternUnionWidgetFragment.newInstance(widgetId, values, receiver, sender, additional, resultReceiver));
        ft.commit();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
