package ru.raltenor.ux.ib.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.MyAccountsActionsFragment;

/**
 * Phone screen of the "Notifications" menu item: the choice between the last SMS/push messages and
 * the messages of a period (the tablet menu opens the SMS list directly).
 */
public class NotificationsMenuActivity extends SessionBaseFragmentActivity {

    public static final String TAG = NotificationsMenuActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationsMenuActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.uvedomleniya);

        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, MyAccountsActionsFragment.newInstance());
            transaction.commit();
        }
    }
}
