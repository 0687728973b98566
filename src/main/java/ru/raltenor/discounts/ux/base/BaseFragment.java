/*
 * Links remote loader callbacks to the progress UI. A loader that reports running opens a modal
 * progress dialog when its extras carry a message, and starts a refresh animation when they don't.
 * The finished, error and abandon callbacks close whichever of the two is active. The dialog's
 * message and cancel listener are kept in pendingProgress, so onDestroyView can close the dialog
 * and onViewCreated can reopen it on the new view. Fragment replacement goes through
 * replaceFragment, which locks the target container id in a static set until a fragment is created
 * with that id. The class also hooks keyboard hiding into the view tree and answers screen size
 * and orientation queries through BaseFragmentActivity.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.RemoteCursorLoader;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.utils.Logger;

public abstract class BaseFragment extends BaseFragmentBackHandler implements RemoteCursorLoader.RemoteLoaderListener {

	public static String TAG = BaseFragment.class.getSimpleName();

    public final static int SCREEN_SW600DP = BaseFragmentActivity.SCREEN_SW600DP;
    public final static int SCREEN_SW720DP = BaseFragmentActivity.SCREEN_SW720DP;

    /**
     * Receives every configuration change after super has run, and also the recreate-view flag
     * from setHasRecreateViewOnConfigurationChange.
     */
    public ConfigurationChangeFragmentController configurationController = new ConfigurationChangeFragmentController(this);

    // Идентификаторы контейнеров, в которых уже выполняется замена фрагмента.
    // Контейнер освобождается при создании фрагмента с этим id
    public static HashSet<Integer> lockedContainerIds = new HashSet<>();

    // Прогресс загрузка
    public RaltenorProgressDialog progressDialog;
    /**
     * Set together with the dialog in startProgress and cleared together with it in stopProgress.
     * Only onDestroyView keeps it past a stop, so the dialog can be rebuilt for the next view.
     */
    public ProgressState pendingProgress;
    /**
     * Applied to the menu item refreshButtonId in onPostPrepareOptionsMenu. It is toggled only by
     * CUSTOM_VIEW animations on tablets.
     */
    public boolean refreshButtonVisible = true;
    /**
     * Zero or any negative value means no refresh button, and the menu lookup is skipped.
     */
    public int refreshButtonId = 0;
    /**
     * Cleared on every onResume. setUserRecreateHint pushes the value down to child fragments.
     */
    public boolean userRecreateHint;

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        configurationController.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, getClass().getSimpleName() + ".onCreate("
				+ (savedInstanceState != null) + ")@" + Integer.toHexString(hashCode()));
		// Creating a fragment with this id releases the container lock taken in replaceFragment,
		// so later replacements into that container are accepted again.
		lockedContainerIds.remove(getId());
	}

    public void setHasRecreateViewOnConfigurationChange(boolean preserveFragment) {
        configurationController.setHasRecreateViewOnConfigurationChange(preserveFragment);
    }

    @Override
    public void onDestroyView() {
        // stopProgress clears pendingProgress, so the state is saved first and restored after. The
        // dialog tied to the dying view is dismissed, but its state survives for onViewCreated.
        ProgressState state = pendingProgress;
        if (state != null) {
            stopProgress();
            pendingProgress = state;
        }
        super.onDestroyView();
        Logger.log(TAG, getClass().getSimpleName() + ".onDestroyView@" + Integer.toHexString(hashCode()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every non-EditText view in the new tree gets the keyboard-hiding touch listener before
        // any dialog is restored.
        setupUI(getView());

        // Reopens a dialog that was showing when the previous view was destroyed. startProgress
        // then replaces pendingProgress with an equal new state.
        if (pendingProgress != null) {
            startProgress(pendingProgress.message, pendingProgress.cancelListener);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		Logger.log(TAG, getClass().getSimpleName() + ".onStart@" + Integer.toHexString(hashCode()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(TAG, getClass().getSimpleName() + ".onActivityCreated@" + Integer.toHexString(hashCode()));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        userRecreateHint = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, getClass().getSimpleName() + ".onStop@" + Integer.toHexString(hashCode()));
	}

    /**
     * Обновим видимость кнопки обновления в зависимости от текущего состояния
     * @param menu Меню
     */
    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);

        // Ids of zero or below skip the lookup, so the visibility flag has no effect until
        // setRefreshButtonId is called with a real id.
        if (refreshButtonId > 0) {
            MenuItem button = menu.findItem( refreshButtonId);
            if (button != null) {
                button.setVisible( refreshButtonVisible);
            }
        }
    }

    /**
     * Установим id кнопки обновления, видимость которой зависит от анимации
     * @param buttonId id виджета
     */
    public void setRefreshButtonId( int buttonId) {
        refreshButtonId = buttonId;
    }

	/**
	 * Фрагмент RemoteCursorLoader бросил исключение
	 */
	@Override
    public void onRemoteLoaderError( RemoteCursorLoader loader,
                                     int process,
                                     final Bundle extras) {
        // An open dialog is closed, otherwise the refresh animation stops with the error extras.
        // In both cases handleRemoteError then receives the extras.
        if (isProgressShowing()) {
            stopProgress();
        } else {
            stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, extras);
        }
        handleRemoteError(extras);
    }

    @Override
    public void onRemoteLoaderAbandon( RemoteCursorLoader loader,
                                    int process,
                                    final Bundle extras) {
        if (isProgressShowing()) {
            stopProgress();
        } else {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }


	/**
	 * Фрагмент RemoteCursorLoader запущен
	 */
	@Override
	public void onRemoteLoaderRunning( final RemoteCursorLoader loader,
                                       final int process,
                                       final Bundle extras) {
        // The message decides the mode. Without one only the refresh animation runs; with one, for
        // example from a MESSAGE_ID string resource, a modal dialog is shown.
        String message = getMessage( extras);
        if (message == null) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        } else {
            DialogInterface.OnCancelListener cancelListener = null;
            // A listener is created only for cancelable extras. With a null listener startProgress
            // makes the dialog non-cancelable.
            if (isCancelable( extras)) {
                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The cancel can arrive after the fragment has been detached. Back is
                        // pressed only while an activity exists and the fragment is still added.
                        if (getActivity() != null) {
                            if (BaseFragment.this != null &&
                                    BaseFragment.this.isAdded()) {
                                getActivity().onBackPressed();
                            }
                        }
                    }
                };
            }
            startProgress( message, cancelListener);
        }
	}

    /**
     * Takes the MESSAGE string first and falls back to the MESSAGE_ID resource. The id defaults to
     * -1, and any id of zero or below yields null. extras must not be null.
     */
    public final String getMessage(Bundle extras) {
        String message = extras.getString("RemoteCursorLoader.MESSAGE");
        if (message == null) {
            int resId = extras.getInt("RemoteCursorLoader.MESSAGE_ID", -1);
            if (resId > 0) {
                message = getString(resId);
            }
        }
        return message;
    }

    public final boolean isCancelable(Bundle extras) {
        // A missing CANCELABLE key reads as false, so dialogs are non-cancelable by default.
        return extras.getBoolean("RemoteCursorLoader.CANCELABLE");
    }

    /**
	 * Фрагмент RemoteCursorLoader закончен
	 */
	@Override
    public void onRemoteLoaderFinished(RemoteCursorLoader loader,
                                       int process,
                                       Bundle extras) {
        if (isProgressShowing()) {
            stopProgress();
        } else {
            // With no dialog open, the saved state is dropped here as well, so onViewCreated
            // cannot reopen a dialog for a load that has already finished.
            pendingProgress = null;
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
	}

    /**
     * check UI thread
     */
    public static void checkUIThread() {
        BaseFragmentActivity.checkUIThread();
    }

    /**
     * Check for tablet screen size
     */
    @Override
    public boolean isTablet() {
        // False when the activity is null or is not a BaseFragmentActivity.
        return isTablet( getActivity());
    }

    public boolean is600Dp() {
        // SCREEN_SW600DP is read as a boolean resource id, resolved for the current configuration.
        return getResources().getBoolean(SCREEN_SW600DP);
    }

    public boolean is720Dp() {
        return getResources().getBoolean( SCREEN_SW720DP);
    }

    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isPortrait() {
        // Any orientation other than portrait, the undefined one included, makes isLandscape
        // return true.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isLandscape() {
        return !isPortrait();
    }

    public boolean isScreenSize( int sizeId) {
        // False whenever the fragment is not attached to a BaseFragmentActivity.
        if (getActivity() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getActivity()).isScreenSize(sizeId);
        }
        return false;
    }

    /**
     * Static check for tablet screen size
     * @param context context
     * @return false if the activity is not a BaseFragmentActivity
     */
    public static boolean isTablet( Activity context) {
        if (context instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) context).isTablet();
        }
        return false;
    }

    public static void hideSoftKeyboard(Activity activity) {

        // Hides the keyboard only when focus sits in an EditText. With focus on any other view, or
        // no focus at all, nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null && view instanceof EditText ) {
            hideSoftKeyboard( activity, view);
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        // A view that is not attached to a window has no token, and the call does nothing.
        if (view != null && view.getWindowToken() != null) {

            Object o = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (o == null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager) o;
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void removeHimself() {
        if (getActivity() == null) {
            return;
        }

        // Posted to the UI thread, so isAdded is checked again when the runnable runs. The
        // fragment may have been removed in between. A failed pop is only logged.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    try {
                        getFragmentManager().popBackStack();
                    } catch (Exception ignored) {
                        Logger.e( ignored);
                    }
                }
            }
        });
    }

    public void replaceHimself( Fragment fragment, String title) {
        replaceHimself( fragment, title, true);
    }

    public void replaceHimself( Fragment fragment, String title, boolean addToBackStack) {
        replaceHimself( fragment, title, addToBackStack, true);
    }

    public void replaceHimself( Fragment fragment, String title, boolean addToBackStack, boolean sibling) {
        // When sibling is true, getActivity() is dereferenced, so the fragment must be attached.
        // When it is false, the manager this fragment belongs to is used. The shorter overloads
        // default addToBackStack and sibling to true.
        FragmentManager fragmentManager = sibling ?
                getActivity().getSupportFragmentManager() :
                getFragmentManager();

        replaceFragment(fragmentManager, fragment, title, addToBackStack, sibling);
    }

    public void replaceHimself( Fragment fragment, int titleId) {
        replaceHimself( fragment, titleId, true);
    }

    public void replaceHimself( Fragment fragment, int titleId, boolean addToBackStack) {
        replaceHimself(fragment, titleId, addToBackStack, true);
    }

    public void replaceHimself( Fragment fragment, int titleId, boolean addToBackStack, boolean sibling) {
        FragmentManager fragmentManager = sibling ?
                getActivity().getSupportFragmentManager() :
                getFragmentManager();

        replaceFragment(fragmentManager, fragment, titleId, addToBackStack, sibling);
    }

    public void finishFragmentOrRemoveHimself() {
        if (!isAdded()) {
            return;
        }

        // On tablets only this fragment is popped from the back stack; on phones the hosting
        // activity is finished.
        if (isTablet()) {
            removeHimself();
        } else {
            finishFragmentActivity();
        }
    }

    public void finishFragmentActivity() {
        // finish runs on the UI thread, and any exception it throws is logged rather than
        // rethrown.
        if (isAttached() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().finish();
                    } catch (Exception ignored) {
                        Logger.e( ignored);
                    }
                }
            });
        }
    }

    /**
     * Заменяет фрагмент в контейнере (для sibling - в контейнере самого верхнего родителя).
     * Повторная замена в заблокированном контейнере игнорируется
     */
    public final void replaceFragment(FragmentManager fragmentManager,
                                 Fragment fragment,
                                 Object title,
                                 boolean addToBackStack,
                                 boolean sibling) {

        // The transaction is begun before the lock check. When the container is locked it is never
        // committed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // For a sibling, the id of the outermost ancestor's container is used. For example, if
        // this fragment sits in container A inside a parent P that occupies container B, and P has
        // no parent, the replacement goes into B.
        int containerId = getId();
        if (sibling) {
            Fragment parentFragment = getParentFragment();
            while (parentFragment != null) {
                containerId = parentFragment.getId();
                parentFragment = parentFragment.getParentFragment();
            }
        }

        if (lockedContainerIds.contains(containerId)) {
            Logger.e(TAG, "Container " + containerId + " locked. Fragment ignored: " + fragment);
            return;
        }

        // Only BaseFragment instances take the lock, because only their onCreate releases it. A
        // lock taken for any other fragment type would never be cleared.
        if (fragment instanceof BaseFragment) {
            lockedContainerIds.add(containerId);
        }

        transaction.replace(containerId, fragment);

        // The title may be a String or an Integer resource id. Any other value, null included,
        // sets no breadcrumb title.
        if (title instanceof String) {
            transaction.setBreadCrumbShortTitle( (String) title);
        } else if (title instanceof Integer) {
            transaction.setBreadCrumbShortTitle( (int) title);
        }

        if (addToBackStack) {
            // The entry is named after the current back stack size, so with two entries already
            // present the new one is named "2".
            transaction.addToBackStack(String.valueOf(fragmentManager.getBackStackEntryCount()));
        }
        // Commits even after the state has been saved. In that case the replacement may be lost on
        // restore, but it does not throw.
        transaction.commitAllowingStateLoss();
    }

    public boolean isProgressShowing() {
        // Checks the dialog object, not whether it is visible. After a user cancel this stays true
        // until stopProgress runs.
        return progressDialog != null;
    }

    public void startProgress(int messageId, DialogInterface.OnCancelListener cancelListener) {
        String message = getString(messageId);
        startProgress(message, cancelListener);
    }

    /**
     * Hides soft keyboard when touch somewhere outside edittext. Touch events are processed when fragment
     * content not intercepts them
     * @param view view
     */
    public void setupUI( View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // The listener returns false, so each view still handles its own touches.
            view.setOnTouchListener( touchListener);
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Covers only the children present now. Views added later do not get the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = ((ViewGroup) view).getChildAt(i);
                setupUI(inner);
            }
        }
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reacts only when the finger lifts, not on down or move events.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                hideSoftKeyboard(getActivity());
            }
            return false;
        }
    };


    public void startProgress(final String message,
                                 DialogInterface.OnCancelListener cancelListener) {
        // A visible dialog is closed first; stopProgress clears pendingProgress, which is assigned
        // again on the next line. A dialog that exists but is not showing is replaced without
        // being dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            stopProgress();
        }

        pendingProgress = new ProgressState( message, cancelListener);
        // Themed with DefaultDialog through a wrapper around the activity, so the fragment must be
        // attached.
        progressDialog = new RaltenorProgressDialog(
                new ContextThemeWrapper(getActivity(), R.style.DefaultDialog), R.style.DefaultDialog);

        progressDialog.setMessage(message);
        // With a listener, Back cancels the dialog but a touch outside it does not. Without one,
        // the dialog can only be closed in code.
        if (cancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(cancelListener);
        } else {
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    public void stopProgress() {
        if (progressDialog == null) {
            return;
        }

        // Exceptions from dismiss are ignored, and both fields are cleared either way, so the
        // fragment never holds a dead dialog.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        progressDialog = null;
        pendingProgress = null;
    }

    public void cancelProgress() {
        stopProgress();
    }

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType type) {
        // On tablets the refresh button is hidden while a CUSTOM_VIEW animation runs, and
        // stopRefreshAnimation shows it again. The flag takes effect the next time the menu is
        // prepared.
        if (RefreshAnimation.AnimationType.CUSTOM_VIEW.equals( type)) {
            if (isTablet()) {
                refreshButtonVisible = false;
            }
        }

        super.startRefreshAnimation(type);
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType type) {
        if (RefreshAnimation.AnimationType.CUSTOM_VIEW.equals(type)) {
            if (isTablet()) {
                refreshButtonVisible = true;
            }
        }

        super.stopRefreshAnimation(type);
    }

    public boolean isUserRecreateHint() {
        return userRecreateHint;
    }

    public void setUserRecreateHint(boolean userRecreateHint) {
        this.userRecreateHint = userRecreateHint;

        // Applies the hint to every BaseFragment among the child fragments, and each of them
        // passes it on to its own children. Each fragment clears only its own flag on resume.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setUserRecreateHint( userRecreateHint);
                }
            }
        }
    }

    /**
     * Holds the message and cancel listener needed to rebuild the progress dialog after the view
     * is recreated.
     */
    public static class ProgressState {
        public String message;
        public DialogInterface.OnCancelListener cancelListener;

        public ProgressState( String message, DialogInterface.OnCancelListener cancelListener) {
            this.message = message;
            this.cancelListener = cancelListener;
        }
    }
}
