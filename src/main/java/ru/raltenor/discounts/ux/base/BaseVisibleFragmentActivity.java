/*
 * Base activity that applies an optional static theme and a default font, tracks whether it is
 * between onResume and onPause, offers helpers that log and then finish, and queues runtime
 * permission requests. requestPermission groups listeners by permission and issues one system
 * request per permission. onRequestPermissionsResult only stores the outcome in
 * pendingPermissionRunnable, and onResume runs it, so listeners are called while the activity is
 * resumed. The listener map is the state shared by the request, the rationale dialog and the
 * deferred result.
 */
package ru.raltenor.discounts.ux.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

public abstract class BaseVisibleFragmentActivity extends AppCompatActivity {
    /**
     * Integer.MIN_VALUE means no theme was set; any other value is applied as the theme each time
     * getSupportActionBar is called.
     */
    @StyleRes public static int styleResId = Integer.MIN_VALUE;

    /** Listeners of permissions */
    public Map<String, ArrayList<PermissionListener>> permissionListeners = new HashMap<>();
    /**
     * Delivers one stored permission result to the listeners queued for that permission and drops
     * them from the map, so a later requestPermission for the same permission starts a fresh
     * system request.
     */
    public class PermissionResultRunnable implements Runnable {
        public String[] permissions;
        public int[] grantResults;
        private final int requestCode;

        public PermissionResultRunnable(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        @Override
        public void run() {
            if (permissionListeners != null && permissionListeners.size() != 0) {
                // When the system reports an empty permissions array, the entry is found by
                // request code instead. The removal means each listener is notified at most once
                // per result.
                ArrayList<PermissionListener> listeners = permissionListeners.remove(
                        permissions.length > 0 ? permissions[0] : permissionForRequestCode(requestCode));
                if (listeners == null) {
                    return;
                }
                // Only the first grant result decides the outcome for every listener in the list,
                // which fits requests made with a single permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (PermissionListener permissionListener : listeners) {
                        if (permissionListener != null) {
                            permissionListener.onPermissionGranted();
                        }
                    }
                } else {
                    for (PermissionListener permissionListener : listeners) {
                        if (permissionListener != null) {
                            permissionListener.onPermissionDenied();
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds only the latest result; a second result arriving before onResume replaces the first.
     */
    public Runnable pendingPermissionRunnable;
    // это поле должно быть всегда false, когда полностью обрабатываются события Pause
    public boolean activityVisible = false;
    public FontSetter fontSetter = new FontSetter();

    /**
     * Пишет ошибку в лог от имени первого класса в стеке вызовов, не относящегося к Thread.
     */
    public final void logError(String message) {
        String name;
        try {
            final int length = Thread.currentThread().getStackTrace().length;
            StackTraceElement stackTraceElement;

            name = "";
            // Starts at index 1 and stops at the first frame whose class name lacks "Thread". If
            // every frame has it, name ends as the last frame's class, and a stack of one frame
            // leaves it empty.
            for (int callerIndex = 1; callerIndex < length; callerIndex++) {
                stackTraceElement = Thread.currentThread().getStackTrace()[callerIndex];
                name = stackTraceElement.getClassName();
                // ищем только первый нетредовский класс в заданном стеке.
                if (!name.contains("Thread")) {
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the stack falls back to this activity's simple class name.
            name = getClass().getSimpleName();
        }
        Logger.e(name, TextUtils.isEmpty(message)?"Activity contains an empty object":message);
    }
    /**
     * Завершает выполнение активности, записав сообщение об ошибке в лог.
     *
     * @param message сообщение об ошибке остановки.
     */

    public boolean finishWithMessage(String message) {
        return finishIfEmpty(null, message);
    }

    public boolean finishIfEmpty(final Object object) {
        return finishIfEmpty(object, null);
    }

    public final void finishInUIThread() {
        runOnUiThread(() -> finish());
    }

    /**
     * Finishes only on null or an empty String; any other object, including an empty collection,
     * passes. Returns true when finish was called so callers can return early. finishWithMessage
     * passes null and therefore always finishes.
     */
    public boolean finishIfEmpty(final Object object, final String message) {
        boolean finishNeeded = false;
        if (object == null) {
            finishNeeded = true;
        }
        else if (object instanceof String && TextUtils.isEmpty((String) object)) {
            finishNeeded = true;
        }
        if (finishNeeded) {
            logError(message);
            finish();
        }
        return finishNeeded;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Applies the theme and the default font as a side effect of every call, before the action
        // bar is returned.
        if (styleResId != Integer.MIN_VALUE) {
            setTheme(styleResId);
        }
        fontSetter.setDefaultFont(this);
        return super.getSupportActionBar();
    }

    /**
     * Посредством этой функции добавляется слушатель запроса доступа к ресурсам.
     */
    public void requestPermission(@NonNull String permission, @NonNull String rationalMessage, @NonNull PermissionListener listener) {
        // When the permission is already granted, the listener is called at once, synchronously,
        // and nothing is stored.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // A request for this permission is already in flight, so the listener just joins the
            // queue and no second request or dialog is shown.
            if (permissionListeners.containsKey(permission)) {
                permissionListeners.get(permission).add(listener);
            }
            else {
                permissionListeners.put(permission, new ArrayList<>(Collections.singletonList(listener)));
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setPositiveButton(R.string.prodoljit, (dialog, which) -> {
                                // The request code comes from the first listener; listeners that
                                // join later are matched by permission, not by their own codes.
                                ActivityCompat.requestPermissions(this, new String[] {permission}, listener.getRequestCode());
                            })
                            .setMessage(rationalMessage)
                            .setNegativeButton(R.string.otmena, ((dialog, which) -> {
                                // Declining the rationale removes all queued listeners and
                                // calls onPermissionDenied on each.
                                ArrayList<PermissionListener> listeners = permissionListeners.remove(permission);
                                notifyDenied(listeners);
                            }))
                            .setOnCancelListener(dialog -> {
                                // Dismissing the dialog without a button is treated like declining
                                // it.
                                ArrayList<PermissionListener> listeners = permissionListeners.remove(permission);
                                notifyDenied(listeners);

                            }).create();
                    alertDialog.show();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[] {permission}, listener.getRequestCode());
                }
            }
        }
        else {
            listener.onPermissionGranted();
        }
    }

    /**
     * обработчик ответа на запрос разрешения; слушатели вызываются в onResume
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listeners are not called here; the result waits for onResume.
        pendingPermissionRunnable = new PermissionResultRunnable(requestCode, permissions, grantResults);
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    private String permissionForRequestCode(int requestCode) {
        for (Map.Entry<String, ArrayList<PermissionListener>> entry : permissionListeners.entrySet()) {
            ArrayList<PermissionListener> list = entry.getValue();
            // Matches an entry by the request code of its first listener. With several matches the
            // HashMap iteration order picks one; with no match the result is null, remove finds
            // nothing, and run returns.
            if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0).getRequestCode() == requestCode) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void notifyDenied(ArrayList<PermissionListener> listeners) {
        if (listeners == null) {
            return;
        }
        for (PermissionListener permissionListener : listeners) {
            if (permissionListener != null) {
                permissionListener.onPermissionDenied();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontSetter.setDefaultFont(this);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so isActivityVisible is already false for code run during
        // the pause.
        activityVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
        if (pendingPermissionRunnable != null) {
            Runnable runnable = pendingPermissionRunnable;
            // The field is cleared before running, so a listener that re-enters onResume or
            // requests another permission cannot run the same result twice.
            pendingPermissionRunnable = null;
            runnable.run();
        }
    }

    public interface PermissionListener {
        int getRequestCode();
        void onPermissionGranted();
        void onPermissionDenied();
    }
}
