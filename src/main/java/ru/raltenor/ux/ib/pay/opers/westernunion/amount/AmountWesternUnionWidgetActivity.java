package ru.raltenor.ux.ib.pay.opers.westernunion.amount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

/**
 * Phone host for AmountWesternUnionWidgetFragment; the widget id tells the fragment where to store
 * its result.
 */
public class AmountWesternUnionWidgetActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_SENDER_VALUES = "extra_sender_values";
    public static final String EXTRA_RECEIVER_VALUES = "extra_receiver_values";
    public static final String EXTRA_ADDITIONAL_VALUES = "extra_additional_values";

    public static void start(Context context, int widgetId, SenderWesternValues senderValues,
                             ReceiverWesternValues receiverValues, AmountWesternUnionValues values,
                             AdditionalInfoWesternValues additionalValues) {
        Gson gson = ParserUtils.newGson();
        Intent intent = new Intent(context, AmountWesternUnionWidgetActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        if (values != null) intent.putExtra(EXTRA_VALUES, gson.toJson(values));
        if (senderValues != null) intent.putExtra(EXTRA_SENDER_VALUES, gson.toJson(senderValues));
        if (receiverValues != null) intent.putExtra(EXTRA_RECEIVER_VALUES, gson.toJson(receiverValues));
        if (additionalValues != null) intent.putExtra(EXTRA_ADDITIONAL_VALUES, gson.toJson(additionalValues));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);
        if (savedInstanceState == null) {
            Gson gson = ParserUtils.newGson();
            Intent intent = getIntent();
            int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0);
            AmountWesternUnionValues values = gson.fromJson(intent.getStringExtra(EXTRA_VALUES), AmountWesternUnionValues.class);
            SenderWesternValues sender = gson.fromJson(intent.getStringExtra(EXTRA_SENDER_VALUES), SenderWesternValues.class);
            ReceiverWesternValues receiver = gson.fromJson(intent.getStringExtra(EXTRA_RECEIVER_VALUES), ReceiverWesternValues.class);
            AdditionalInfoWesternValues additional = gson.fromJson(intent.getStringExtra(EXTRA_ADDITIONAL_VALUES),
                    AdditionalInfoWesternValues.class);
            // the fragment needs the additional values even when the form has none yet
            if (additional == null) additional = new AdditionalInfoWesternValues();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_Content,
                    AmountWesternUnionWidgetFragment.newInstance(widgetId, values, receiver, sender, additional));
            ft.commit();
        }
    }
}
