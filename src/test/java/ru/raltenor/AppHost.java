package ru.raltenor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import androidx.core.app.JobIntentService;

import dalvik.system.DexFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app under Robolectric: starts it from its launcher intent,
 * runs the work and services it starts, follows the activities it opens, and reads the screen.
 */
public final class AppHost {

    /** Keeps the work that JobIntentService enqueues, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (WORK) {
                WORK.add(new Object[]{job.getService(), work.getIntent()});
            }
            return super.enqueue(job, work);
        }

        static boolean isEmpty() {
            synchronized (WORK) {
                return WORK.isEmpty();
            }
        }
    }

    /** Lists the app's classes as the APK's dex does on a device; the JVM host has no dex. */
    @Implements(DexFile.class)
    public static class AppDex {
        @Implementation
        protected Enumeration<String> entries() {
            String url = AppHost.class.getClassLoader().getResource("ru/raltenor/R.class").getPath();
            Path root = Paths.get(url.substring(0, url.length() - "ru/raltenor/R.class".length()));
            List<String> names = new ArrayList<>();
            try (java.util.stream.Stream<Path> files = Files.walk(root)) {
                files.map(f -> root.relativize(f).toString()).filter(n -> n.endsWith(".class"))
                        .forEach(n -> names.add(n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Collections.enumeration(names);
        }
    }

    private Activity current;

    public Activity current() {
        return current;
    }

    /** Starts the activity that answers MAIN + LAUNCHER, as a device's launcher does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        startFirebase(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /**
     * Creates Firebase's init provider (FirebaseApp.initializeApp), as a device creates the
     * manifest's providers when it starts the app's process; Robolectric creates a provider only
     * when it is first asked for, and nothing asks for this one.
     */
    private static void startFirebase(Application app) {
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".firebaseinitprovider").close();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the app has started until nothing is left: looper tasks, work, services, activities. */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0, idle = 0; round < 400; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Object[] work = null;
            synchronized (WorkQueue.WORK) {
                if (!WorkQueue.WORK.isEmpty()) work = WorkQueue.WORK.remove(0);
            }
            if (work != null) {
                runWork((ComponentName) work[0], (Intent) work[1]);
                busy = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                busy = true;
            }
            Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                busy = true;
            }
            if (!busy) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Longer than the app's own waits on its worker threads (login sleeps a second).
                if (++idle > 30 && WorkQueue.WORK.isEmpty()) break;
            } else {
                idle = 0;
            }
        }
        return current;
    }

    private static void runWork(ComponentName component, Intent intent) {
        try {
            Class<?> cls = Class.forName(component.getClassName());
            Object service = Robolectric.buildService((Class) cls).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService((Class) cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher through the Internet bank tile to the login screen, then signs in; returns the screen after. */
    public Activity login(String login, String password) {
        launch();
        click(settle().getString(R.string.internet_bank));
        Activity screen = settle();
        ((EditText) screen.findViewById(R.id.et_login)).setText(login);
        ((EditText) screen.findViewById(R.id.et_pass)).setText(password);
        click(R.id.btn_ok);
        return settle();
    }

    /** Brings an activity back to the front (after the one it opened has finished), as a device does. */
    public Activity back(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
        return activity;
    }

    /**
     * Brings an activity back to the front and resumes its fragments too (Instrumentation's resume
     * stops short of that), as a device does.
     */
    public Activity backWithFragments(Activity activity) {
        back(activity);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPostResume");
        settle();
        return activity;
    }

    /** Signs in, then clicks the main menu's item; returns the screen it opens. */
    public Activity openFromMenu(String login, String password, int item) {
        login(login, password);
        click(current.getString(item));
        return settle();
    }

    /** The texts of the latest dialog, which must be showing, a line each. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** The texts of the latest dialog a line each, or this when none was shown. */
    public static String dialogText(String none) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? none : String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** Fails unless the texts hold all of these. */
    public static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    /** Fails unless the window shows all of these texts. */
    public static void assertShows(View root, String... expected) {
        assertShows(texts(root), expected);
    }

    /** The window of the dialog fragment the activity shows. */
    public static View dialogRoot(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog on " + activity);
    }

    /** Taps the shown view with this text: a list row through its list, else the view that takes the click. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    /** Taps the view with this text on the current screen. */
    public void tap(String text) {
        tap(current.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view that carries this text, as a finger would. */
    public void click(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(current));
        view.performClick();
    }

    /** Clicks the view with this id on the current screen. */
    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) throw new AssertionError("no view " + id + " in " + current);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown on the current screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a window shows, top to bottom. */
    public static List<String> texts(View root) {
        List<Object[]> found = new ArrayList<>();
        collect(root, found);
        found.sort((a, b) -> (Integer) a[0] != (int) (Integer) b[0] ? (Integer) a[0] - (Integer) b[0] : (Integer) a[1] - (Integer) b[1]);
        List<String> texts = new ArrayList<>();
        for (Object[] f : found) texts.add((String) f[2]);
        return texts;
    }

    private static void collect(View view, List<Object[]> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                found.add(new Object[]{at[1], at[0], text.toString().trim()});
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }

    /** Draws the current screen into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect(0, 0, Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1));
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
