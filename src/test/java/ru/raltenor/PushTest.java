package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import bankstub.BankServer;
import bankstub.PushApi;
import ru.raltenor.service.push.IBMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications against the bank stand-in; FCM's delivery is the test handing the data message over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.WorkQueue.class)
public class PushTest {

    private BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("bank.server");
        server.stop();
    }

    @Test
    public void pushShowsNotificationConfirmsDeliveryAndTapShowsMessage() throws Exception {
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        Bundle data = new Bundle();
        data.putString("response", "{\"title\":\"Списание\",\"message\":\"Покупка на 500,00 руб.\"}");
        data.putString("push_id", "77");
        data.putString("ib_push_id", "5001");
        data.putString("token", "tmp-token");
        Robolectric.buildService(IBMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        host.settle();

        Notification shown = null;
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("Списание".equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        }
        assertNotNull(shown);
        List<PushApi.Delivery> delivered = server.data().part(PushApi.Data.class, null).delivered;
        assertEquals("5001", delivered.get(0).ibPushId);

        shown.contentIntent.send();
        Activity front = host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(front.toString(), dialog != null && dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Покупка на 500,00 руб."));
    }
}
