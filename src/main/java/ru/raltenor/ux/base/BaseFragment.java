/*
 * Common base for screen fragments: it shows and restores a modal progress dialog, reacts to
 * remote loader callbacks, hides the soft keyboard on touches outside text fields, and navigates
 * by replacing or popping fragments depending on phone or tablet layout. Loader callbacks drive
 * the progress path: a running load opens a dialog when its bundle carries a message and starts a
 * progress-bar animation otherwise, and finish, error or abandon callbacks close whichever is
 * active. pendingProgress outlives view destruction so onViewCreated can reopen the same dialog.
 * Replacements lock their container in the static lockedContainerIds set until the new fragment's
 * onCreate removes the lock, so a second replace into that container is dropped meanwhile.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;

import ru.raltenor.RaltenorApplication;
import ru.raltenor.R;
import ru.raltenor.plugin.NativeDataSourcePlugin;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.service.RemoteCursorLoader;
import ru.raltenor.utils.project.RaltenorProgressDialog;
import ru.raltenor.utils.project.Logger;

import unnamed.LocationServiceProvider;

public abstract class BaseFragment extends BaseFragmentBackHandler implements RemoteCursorLoader.RemoteLoaderListener {

    /**
     * These hold boolean resource ids, not the flags themselves; is600Dp and is720Dp resolve them
     * against the current resources.
     */
    public static final int SCREEN_SW600DP = R.bool.screen_size_sw600;
    public static final int SCREEN_SW720DP = R.bool.screen_size_sw720;

    public static String TAG = BaseFragment.class.getSimpleName();
    /**
     * Receives the configuration changes forwarded from onConfigurationChanged;
     * setHasRecreateViewOnConfigurationChange configures it.
     */
    public ConfigurationChangeFragmentController configurationChangeController = new ConfigurationChangeFragmentController(this);

    //Контейнеры, для которых уже заменен но еще не добавлен фрагмент.
    //Необходимо для предотвращения замены фрагментов до того, как какой-то из них добавится в Activity
    public static HashSet<Integer> lockedContainerIds = new HashSet<>();

    /**
     * Non-null from startProgress until stopProgress; isProgressShowing tests only this reference,
     * not whether the dialog is visible.
     */
    public RaltenorProgressDialog progressDialog;
    /**
     * Cleared by stopProgress and by a finished load, but kept across onDestroyView.
     */
    public ProgressState pendingProgress; //Помним какой диалог прогресса когда отображался
    /**
     * Hides only on ACTION_UP so one gesture triggers it once, and returns false so the touched
     * view still handles the event.
     */
    public View.OnTouchListener hideKeyboardOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                hideSoftKeyboard(getActivity());
            }
            return false;
        }
    };

    /**
     * Applied to the menu item refreshButtonId in onPostPrepareOptionsMenu; the custom-view
     * refresh animation toggles it on tablets. An id of 0 means no refresh item is managed.
     */
    public boolean refreshButtonVisible = true;
    public int refreshButtonId = 0;
    /**
     * Set by setUserRecreateHint and cleared on each onResume.
     */
    public boolean userRecreateHint;

    public static void checkUIThread() {
        BaseFragmentActivity.checkUIThread();
    }

    /**
     * Hides the keyboard only when the focused view is an EditText; activity must be non-null
     * because getCurrentFocus is called on it directly.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if ((view != null) && (view instanceof EditText)) {
            hideSoftKeyboard(activity, view);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        // A view without a window token is not attached to a window, so there is no input window
        // to hide.
        if ((view == null) || (view.getWindowToken() == null)) return;

        InputMethodManager inputmanager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputmanager == null) return;

        inputmanager.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
     * Hook called from onStart when the pop flag is set; it does nothing here, so subclasses
     * override it.
     */
    public void onCloseFromFlutter(){}

    /**
     * Отменить прогресс
     */
    public void cancelProgress() {
        stopProgress();
    }

    /**
     * Закрыть фрагмент активити
     */
    public void finishFragmentActivity() {
        // The runnable reads getActivity() again on the UI thread; any exception from finish there
        // is logged instead of propagated.
        if (!isAttached() || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().finish();
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });

    }

    /**
     * Закрыть фрагмент или фрагментную активити
     */
    public void finishFragmentOrRemoveHimself() {
        if (!isAdded()) return;
        // On tablets this fragment is popped off the back stack; otherwise the whole hosting
        // activity is finished.
        if (isTablet()) {
            removeHimself();
        } else {
            finishFragmentActivity();
        }
    }

    /**
     * This fragment работает на девайсе с шириной экрана больше 600dp
     *
     * @return true 600 dps
     */
    public boolean is600Dp() {
        return getResources().getBoolean(SCREEN_SW600DP);
    }

    /**
     * This fragment работает на девайсе с шириной экрана больше 720dp
     *
     * @return true 720 dps
     */
    public boolean is720Dp() {
        return getResources().getBoolean(SCREEN_SW720DP);
    }

    /**
     * Ориентация устройства Landscape
     *
     * @return is landscape orientation.
     */
    public boolean isLandscape() {
        // Any orientation other than portrait counts as landscape, including an undefined one.
        return !isPortrait();
    }

    /**
     * Есть подключение к сервису определния координат пользователя
     */
    public boolean isLocationServiceConnected() {
        // Returns false when the host activity does not implement LocationServiceProvider.
        if (getActivity() instanceof LocationServiceProvider) {
            return ((LocationServiceProvider) getActivity()).isLocationServiceConnected();
        }
        return false;
    }

    /**
     * Приложение работает на телефоне
     *
     * @return true если да.
     */
    public boolean isPhone() {
        return !isTablet();
    }

    /**
     * Ориентация устройства Portrait
     *
     * @return is portrait orientation.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Показывается лоадер
     */
    public boolean isProgressShowing() {
        return progressDialog != null;
    }

    /**
     * Проверка размеров экрана.
     */
    public boolean isScreenSize(int screen_size) {
        // Returns false for any host that is not a BaseFragmentActivity.
        if (getActivity() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getActivity()).isScreenSize((screen_size));
        }
        return false;
    }

    /**
     * Helper to determine if we are running on a tablet device.
     */
    @Override
    public boolean isTablet() {
        return isTablet(getActivity());
    }

    public boolean isTablet(Activity activity) {
        // Without an activity the application instance decides; a host that is not a
        // BaseFragmentActivity is treated as a phone.
        if (activity == null) {
            return RaltenorApplication.instance.isTablet();
        }
        if (activity instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) activity).isTablet();
        }
        return false;
    }

    public boolean isUserRecreateHint() {
        return userRecreateHint;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChangeController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Releases the lock on the container this fragment was placed in, so the next
        // replaceFragment into it can go ahead; e.g. replacing into container X locks X and the
        // new fragment's onCreate unlocks X.
        lockedContainerIds.remove(getId());
    }

    @Override
    public void onDestroyView() {

        // Сохраняем состояние прогресса, чтобы показать его снова после пересоздания view
        ProgressState pendingProgressKeep = pendingProgress;
        // stopProgress clears pendingProgress, so it is saved first and restored; the dialog
        // closes with the old view and onViewCreated reopens it from this state.
        if (pendingProgressKeep != null) {
            stopProgress();
            pendingProgress = pendingProgressKeep;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        // Only positive ids are looked up, so the default 0 skips the menu entirely.
        if (refreshButtonId > 0) {
            MenuItem buttonItem = menu.findItem(refreshButtonId);
            if (buttonItem != null) {
                buttonItem.setVisible(refreshButtonVisible);
            }
        }
    }

    @Override
    public void onRemoteLoaderAbandon(RemoteCursorLoader loader, int errorCode, Bundle params) {
        // Exactly one of the dialog or the progress-bar animation is in use for a load; this
        // closes the one that is.
        if (isProgressShowing()) {
            stopProgress();
        }else{
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteLoaderError(RemoteCursorLoader loader, int errorCode, Bundle params) {
        if (isProgressShowing()) {
            stopProgress();
        }else{
            // The animation variant receives the params so it can reflect the error;
            // handleRemoteError runs on both paths.
            stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, params);
        }
        handleRemoteError(params);
    }

    @Override
    public void onRemoteLoaderFinished(RemoteCursorLoader loader, int errorCode, Bundle params) {
        if (isProgressShowing()) {
            stopProgress();
        }else {
            // Clears the saved state so a recreated view does not reopen a dialog for a load that
            // has ended; stopProgress already does this on the other path.
            pendingProgress = null;
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }}

    @Override
    public void onRemoteLoaderRunning(RemoteCursorLoader loader, int errorCode, Bundle params) {
        String message = getMessageFromBundle(params);
        // A bundle without a message gets only the progress-bar animation, no modal dialog.
        if (message == null) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            return;
        }

        DialogInterface.OnCancelListener cancelListener = null;

        // The cancel listener presses back on the activity only while this fragment is still
        // added; without the flag the dialog cannot be cancelled.
        if (readCancelableFlag(params)) {
            final BaseFragment fragment = this;
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null) {
                        if (fragment != null && fragment.isAdded()) {
                            getActivity().onBackPressed();
                        }
                    }
                }
            };
        }
        startProgress(message, cancelListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        userRecreateHint = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is reset before acting so only the first fragment to start handles it; tablets
        // pop this fragment and phones forward a back press to the activity.
        if (NativeDataSourcePlugin.Companion.getPopPreviousRouteFromFlutter()) {
            NativeDataSourcePlugin.Companion.setPopPreviousRouteFromFlutter(false);
            onCloseFromFlutter();
            if (isTablet()) {
                removeHimself();
            } else {
                requireActivity().onBackPressed();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wires the keyboard-hiding listener through the whole new view tree.
        setupUI(getView());
        //Продолжаем показывать прогресс, если был запущен
        if (pendingProgress != null) {
            // Reopens the dialog with the message and cancel listener saved before the view was
            // destroyed.
            startProgress(pendingProgress.message, pendingProgress.cancelListener);
        }
    }

    /**
     * Refresh fragment view like it recreated
     */
    public void refreshFragmentView() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            // Detach then attach in one transaction tears down and rebuilds the view, running
            // onDestroyView and onViewCreated, which also carries any open progress dialog over.
            fragmentManager.beginTransaction().detach(this).attach(this).commit();
        }
    }

    public void removeHimself() {
        if(getActivity() == null) return;

        // popBackStack runs directly on the main thread; from other threads it is posted there and
        // skipped if the fragment is no longer added by then.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            getFragmentManager().popBackStack();
        } else {

            getActivity().runOnUiThread(() -> {
                if(!isAdded()) return;
                getFragmentManager().popBackStack();
            });
        }
    }

    public void replaceHimself(Fragment pFragment, int titleId) {
        replaceHimself(pFragment, titleId, true);
    }

    public void setHasRecreateViewOnConfigurationChange(boolean hasRecreate) {
        configurationChangeController.setHasRecreateViewOnConfigurationChange(hasRecreate);
    }

    public void setRefreshButtonId(int refreshButtonId) {
        this.refreshButtonId = refreshButtonId;
    }

    /**
     * Fragment should recreate itself on resume
     */
    public void setUserRecreateHint(boolean userRecreateHint) {
        this.userRecreateHint = userRecreateHint;

        // The hint is pushed down recursively, so every BaseFragment in the child tree receives
        // the same value.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments == null || childFragments.isEmpty()) return;

        for (Fragment fragment : childFragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUserRecreateHint(userRecreateHint);
            }
        }
    }

    /**
     * Скрываем клавиатуру по щелчку на экране
     */
    public void setupUI(final View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // EditText views are skipped so tapping into a field does not close its own keyboard.
            view.setOnTouchListener(hideKeyboardOnTouchListener);
        }

        //Recursive loop through all child items that are Views
        if (view instanceof ViewGroup) {
            // Recursion reaches every descendant, so views added later do not get the listener
            // unless setupUI is called on them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Ask activity parent to connect with local service
     */
    public void startListenLocation() {
        // Does nothing when the host activity does not implement LocationServiceProvider.
        if (getActivity() instanceof LocationServiceProvider) {
            ((LocationServiceProvider) getActivity()).startListenLocation();
        }
    }

    public void startProgress(int message_resource, DialogInterface.OnCancelListener listener) {
        startProgress(getString(message_resource), listener);
    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType type) {

        // On tablets a running custom-view animation hides the refresh menu item;
        // stopRefreshAnimation shows it again, and the change takes effect at the next
        // onPostPrepareOptionsMenu.
        if (RefreshAnimation.AnimationType.CUSTOM_VIEW.equals(type) && isTablet()) {
            refreshButtonVisible = false;
        }
        super.startRefreshAnimation(type);
    }

    /**
     * Скрыть диалог
     */
    public void stopProgress() {
        // A second call returns here, so stopping twice has no effect.
        if (progressDialog == null) {
            return;
        }

        // Dismiss errors are swallowed so the two fields below are still reset.
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            //Ignore errors on dialog dismiss
        }

        progressDialog = null;
        pendingProgress = null;
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType type) {
        if (RefreshAnimation.AnimationType.CUSTOM_VIEW.equals(type) && isTablet()) {
            refreshButtonVisible = true;
        }
        super.stopRefreshAnimation(type);
    }

    public final boolean readCancelableFlag(Bundle params) {
        // Bundle.getBoolean yields false when the key is absent; params must not be null.
        return params.getBoolean("RemoteCursorLoader.CANCELABLE");
    }

    public final String getMessageFromBundle(Bundle params) {
        // A text message takes precedence over a resource id; the id defaults to -1 and only
        // positive ids are resolved, so with neither present the result is null.
        String message = params.getString("RemoteCursorLoader.MESSAGE");
        if (message == null) {
            int messageId = params.getInt("RemoteCursorLoader.MESSAGE_ID", -1);
            if (messageId > 0) {
                message = getString(messageId);
            }
        }
        return message;
    }

    public final void replaceFragment(FragmentManager fragmentManager, Fragment fragment, Object titleRes, boolean addToBackStack, boolean keepActivity) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // By default the target is the container holding this fragment.
        int containerId = getId();

        if (keepActivity) {
            // With keepActivity the loop climbs to the outermost parent and uses its container;
            // e.g. child C inside B inside top-level A replaces into A's container.
            Fragment fragmentAllowBackHandler = getParentFragment();
            while (fragmentAllowBackHandler != null) {
                containerId = fragmentAllowBackHandler.getId();
                fragmentAllowBackHandler = fragmentAllowBackHandler.getParentFragment();
            }
        }

        // While the container is locked the new fragment is only logged and dropped.
        if (lockedContainerIds.contains(containerId)) {

            Logger.e(TAG, "Container " + containerId + " locked. Fragment ignored: " + fragment);
            CustomIntentService.ReleaseType.TEST.name().equals("RELEASE");
            return;
        }

        // Only BaseFragment instances unlock in their onCreate, so only they lock; other fragment
        // types never set a lock.
        if (fragment instanceof BaseFragment) {
            //Блокируем контейнер для дальнейших замен
            lockedContainerIds.add(containerId);
        }

        transaction.replace(containerId, fragment);

        // The title may be a String or an Integer resource id; any other type sets no breadcrumb
        // title.
        if (titleRes instanceof String) {
            transaction.setBreadCrumbShortTitle((String) titleRes);
        } else if (titleRes instanceof Integer) {
            transaction.setBreadCrumbShortTitle((Integer) titleRes);
        }

        if (addToBackStack) {
            // The back stack entry is named by the current count, e.g. "2" when two entries
            // already exist.
            transaction.addToBackStack(String.valueOf(fragmentManager.getBackStackEntryCount()));
        }
        // Allowing state loss lets the replacement proceed even after the activity saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Заменяет в активити фрагмент себя на указанный фрагмент
     */
    public void replaceHimself(Fragment pFragment, int titleId, boolean addBackStack) {
        replaceHimself(pFragment, titleId, addBackStack, true);
    }

    public void startProgress(String progressMessage, DialogInterface.OnCancelListener listener) {

        // An already showing dialog is closed before the new one replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            stopProgress();
        }

        // Recorded before the dialog is built so onDestroyView can keep it and onViewCreated can
        // rebuild it.
        this.pendingProgress = new ProgressState(progressMessage, listener);

        progressDialog = new RaltenorProgressDialog(
                new ContextThemeWrapper(
                        getActivity(), R.style.DefaultDialog),
                R.style.DefaultDialog);
        progressDialog.setMessage(progressMessage);

        // With a listener the dialog cancels via the back key but not via touches outside; without
        // one it cannot be cancelled.
        if (listener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(listener);
        } else {
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Заменяет в активити фрагмент себя на указанный фрагмент
     */
    public void replaceHimself(Fragment pFragment, String titleId, boolean addBackStack) {
        replaceHimself(pFragment, titleId, addBackStack, true);
    }

    /**
     * Заменяет в активити фрагмент себя на указанный фрагмент
     *
     * @param keepActivity use the activity's fragment manager and the root parent fragment's container
     */
    public void replaceHimself(Fragment fragment, int titleId, boolean addBackStack, boolean keepActivity) {
        // keepActivity uses the activity's manager, which owns the outermost container; otherwise
        // the manager that holds this fragment.
        FragmentManager fragmentManager = keepActivity ? getActivity().getSupportFragmentManager() : getFragmentManager();
        replaceFragment(fragmentManager, fragment, titleId, addBackStack, keepActivity);
    }

    /**
     * Заменяет в активити фрагмент себя на указанный фрагмент
     */
    public void replaceHimself(Fragment pFragment, String titleId) {
        replaceHimself(pFragment, titleId, true);
    }

    /**
     * Заменяет в активити фрагмент себя на указанный фрагмент
     *
     * @param keepActivity use the activity's fragment manager and the root parent fragment's container
     */
    public void replaceHimself(Fragment fragment, String titleId, boolean addBackStack, boolean keepActivity) {
        FragmentManager fragmentManager = keepActivity ? getActivity().getSupportFragmentManager() : getFragmentManager();
        replaceFragment(fragmentManager, fragment, titleId, addBackStack, keepActivity);
    }


    /**
     * Holds exactly what startProgress needs to rebuild the dialog after the view is recreated.
     */
    public static class ProgressState {
        public ProgressState(String pMessage, DialogInterface.OnCancelListener pListener) {
            message = pMessage;
            cancelListener = pListener;
        }

        public String message;
        public DialogInterface.OnCancelListener cancelListener;
    }
}
