package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import ru.raltenor.receiver.OnBackPressedBroadcastReceiver;
import ru.raltenor.receiver.OnResumeBroadcastReceiver;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseAppCompatActivity;

/**
 * AppCompat base of the app's screens.<br>
 * <br>
 * 1. Back can be proxied to the resumed fragment ({@link #setBackPressedProxyEnabled(boolean)},
 * see ru.raltenor.ux.base.BaseFragmentBackHandler) or replaced once by an action
 * ({@link #setOneTimeBackAction(Runnable)}).<br>
 * 2. Activity results come to subclasses through {@link #onBaseActivityResult(int, int, Intent)}
 * after the fragments have had them.<br>
 * 3. Every resume is broadcast to the activity's widgets ({@link OnResumeBroadcastReceiver}).<br>
 * 4. A screen started without the data it shows finishes itself ({@link #finishIfEmpty(Object, String)}).
 */
public abstract class BaseActionBarActivity extends BaseAppCompatActivity {

    public boolean backPressedProxyEnabled = false;
    public Runnable oneTimeBackAction;

    /**
     * While enabled, Back is sent to the fragments that registered an
     * {@link OnBackPressedBroadcastReceiver} for this activity.
     */
    public void setBackPressedProxyEnabled(boolean enabled) {
        backPressedProxyEnabled = enabled;
    }

    /**
     * The next Back runs the action instead of the usual handling; it is dropped before it runs,
     * so Back pressed from inside the action is handled as usual.
     */
    public void setOneTimeBackAction(Runnable action) {
        oneTimeBackAction = action;
    }

    @Override
    public void onBackPressed() {
        superOnBackPressed();
    }

    /**
     * Back handling of this base class; subclasses that override onBackPressed call it for the
     * usual behaviour.
     */
    public void superOnBackPressed() {
        Runnable action = oneTimeBackAction;
        if (action != null) {
            oneTimeBackAction = null;
            action.run();
            return;
        }

        // When no fragment is listening the key is not lost: it falls through to the usual Back.
        if (backPressedProxyEnabled && OnBackPressedBroadcastReceiver.sendBackPressed(this)) {
            return;
        }

        onBackPressedWithoutProxy();
    }

    /**
     * Back of AppCompat (pops the fragment back stack or finishes), used when the fragment that got
     * the key has nothing to handle.
     */
    public void onBackPressedWithoutProxy() {
        if (isFinishing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onBaseActivityResult(requestCode, resultCode, data);
    }

    /**
     * Result of an activity started from this one, after the fragments have got it.
     */
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnResumeBroadcastReceiver.sendResume(this);
    }

    public final void finishInUIThread() {
        runOnUiThread(this::finish);
    }

    /**
     * Завершает активность, записав сообщение об ошибке в лог.
     */
    public boolean finishWithMessage(String message) {
        return finishIfEmpty(null, message);
    }

    public boolean finishIfEmpty(Object object) {
        return finishIfEmpty(object, null);
    }

    /**
     * Finishes the activity when the object is null or an empty String; true when it did.
     */
    public boolean finishIfEmpty(Object object, String message) {
        boolean finishNeeded = object == null
                || (object instanceof String && TextUtils.isEmpty((String) object));
        if (finishNeeded) {
            Logger.e(getClass().getSimpleName(),
                    TextUtils.isEmpty(message) ? "Activity contains an empty object" : message);
            finish();
        }
        return finishNeeded;
    }
}
