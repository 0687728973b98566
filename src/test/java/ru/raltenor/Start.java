package ru.raltenor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.widget.EditText;

import java.io.File;

import bankstub.BankServer;

/**
 * The README's start command: starts the bank stand-in and runs the app under Robolectric from its
 * launcher intent, prints the texts the screen shows, top to bottom, and saves the screen as
 * target/screen.png. With -Dstart.login=demo (or login:password) it goes on from the dashboard's
 * Internet bank tile and signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.WorkQueue.class, DevicePdfRenderer.class, DevicePdfRenderer.Page.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        BankServer server = BankServer.start(0);
        System.setProperty("bank.server", server.url());
        AppHost host = new AppHost();
        host.launch();
        android.app.Activity screen = host.settle();
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            show(screen);
            host.click(screen.getString(R.string.internet_bank));
            screen = host.settle();
            if (login.equals("demo")) {
                host.click(R.id.btn_demo);
            } else {
                String[] pair = login.split(":", 2);
                ((EditText) screen.findViewById(R.id.et_login)).setText(pair[0]);
                ((EditText) screen.findViewById(R.id.et_pass)).setText(pair[1]);
                host.click(R.id.btn_ok);
            }
            screen = host.settle();
        }
        show(screen);
        File png = new File("target/screen.png");
        AppHost.savePng(screen, png);
        System.out.println("== saved " + png.getAbsolutePath());
        server.stop();
    }

    private static void show(android.app.Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        for (String text : AppHost.texts(screen)) System.out.println(text);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen) {
            System.out.println("== dialog");
            for (String text : AppHost.texts(dialog.getWindow().getDecorView())) System.out.println(text);
        }
    }
}
