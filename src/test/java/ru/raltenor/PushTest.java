package ru.raltenor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Map;

import bankstub.BankServer;
import bankstub.PushApi;
import ru.raltenor.service.push.IBMessagingService;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications against the bank stand-in; FCM's delivery is the test handing the data message over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.WorkQueue.class, PlayServicesToken.class}, instrumentedPackages = "com.google.firebase.iid")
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

    /** From the menu: settings, the push tile and one of its buttons; returns the screen it opens. */
    private Activity pushSettings(AppHost host, int button) {
        host.click(host.current().getString(R.string.nastroyki));
        host.settle();
        host.click(R.id.ib_pushSettings);
        host.settle();
        host.click(button);
        return host.settle();
    }

    @Test
    public void settingsTurnPushOnThenOffAfterNextLogin() {
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        pushSettings(host, R.id.bt_pushActivate);
        host.click(R.id.btActivate);
        DocSteps.bySms(host, server, host.settle());
        PushApi.Client client = server.data().part(PushApi.Data.class, null).client("ivanov");
        assertTrue(client.active);
        assertEquals(PlayServicesToken.TOKEN, client.token);

        ((SessionBaseFragmentActivity) host.current()).doLogoutSilently();
        host.settle();
        host.login("ivanov", "secret1");
        assertEquals(PlayServicesToken.TOKEN, server.calls("Notification/subscribe/1.0").get(0).param("push_token"));
        Activity activate = pushSettings(host, R.id.bt_pushActivate);
        assertTrue(AppHost.texts(activate).contains(activate.getString(R.string.deaktivirovat)));
        host.click(R.id.btActivate);
        DocSteps.bySms(host, server, host.settle());
        assertFalse(client.active);
    }

    /** The row of a packet in the packets list. */
    private static View row(RecyclerView list, String packet) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(packet)) return list.getChildAt(i);
        }
        throw new AssertionError(packet + " not in " + AppHost.texts(list));
    }

    @Test
    public void clientPacketsShowEventsAndSwitchOn() {
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        Activity packets = pushSettings(host, R.id.bt_pushPacketsUser);
        RecyclerView list = packets.findViewById(R.id.recyclerView);
        row(list, "Операции по счету").findViewById(R.id.ivInfo).performClick();
        assertTrue(AppHost.texts(host.settle()).contains("Зачисление на счет"));

        row(list, "Операции по счету").findViewById(R.id.dummy).performClick();
        packets.findViewById(R.id.bt_save).performClick();
        DocSteps.bySms(host, server, host.settle());
        assertEquals(true, server.data().part(PushApi.Data.class, null).client("ivanov").packets.get("client 2"));
    }

    @Test
    public void accountAndCardPacketsSwitchOn() {
        AppHost host = new AppHost();
        host.login("ivanov", "secret1");
        Activity chooser = pushSettings(host, R.id.bt_pushPacketsAccounts);
        AppHost.tap(chooser.getWindow().getDecorView(), "40817810700000234567");
        Activity packets = host.settle();
        row(packets.findViewById(R.id.recyclerView), "Операции по счету").findViewById(R.id.dummy).performClick();
        packets.findViewById(R.id.bt_save).performClick();
        DocSteps.bySms(host, server, host.settle());

        host.launch();
        host.click(host.settle().getString(R.string.internet_bank));
        host.settle();
        chooser = pushSettings(host, R.id.bt_pushPacketsCards);
        AppHost.tap(chooser.getWindow().getDecorView(), "427901******4512");
        packets = host.settle();
        row(packets.findViewById(R.id.recyclerView), "Операции по карте").findViewById(R.id.dummy).performClick();
        packets.findViewById(R.id.bt_save).performClick();
        DocSteps.bySms(host, server, host.settle());

        Map<String, Boolean> states = server.data().part(PushApi.Data.class, null).client("ivanov").packets;
        assertEquals(true, states.get("account 700102 2"));
        assertEquals(true, states.get("card 5001 3"));
    }
}
