/*
 * Abstract base for app fragments that adds navigation, background tasks, action bar helpers and
 * configuration handling on top of the annotation base. Navigation methods pick a container id,
 * which is either this fragment's own id or that of its top-most ancestor. They then swap in a new
 * fragment through the activity's support FragmentManager. Each swap is guarded by a static set of
 * container locks, shared by every instance and released when the incoming BaseFragment reaches
 * onCreate. A TaskManager is created lazily and follows the lifecycle: started in onStart, stopped
 * in onStop, cancelled in onDestroy.
 */
package ru.raltenor.base.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import java.util.HashSet;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.thread.Task;
import ru.raltenor.base.thread.TaskManager;
import ru.raltenor.utils.Logger;

public abstract class BaseFragment extends BaseAnnotationFragment implements LoaderAccess {
    public static final String NAV_TAG = "NAVIGATION";

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public LoaderManager accessLoaderManager() {
        return getLoaderManager();
    }

    // Контейнеры, заблокированные до onCreate нового фрагмента
    public static HashSet<Integer> containerLocks = new HashSet<>();
    /**
     * Last title applied by setActionBarTitle. It is used as the breadcrumb title of the back
     * stack entries this fragment creates.
     */
    public String actionBarTitle;
    /**
     * True between onStart and onStop, so that a lazily created TaskManager can start at once when
     * the fragment is already visible.
     */
    public boolean started = false;
    public ConfigurationChangeFragmentController configurationChangeController =
            new ConfigurationChangeFragmentController(this);

    public TaskManager taskManager;

    public BaseFragment() {

    }

    /**
     * The manager is created on first use. One created before onStart is started later by onStart,
     * and one created while the fragment is started is started here.
     */
    public final TaskManager getTaskManager() {
        if(taskManager == null) {
            taskManager = new TaskManager();
            if(started) {
                taskManager.start();
            }
        }
        return taskManager;
    }

    /**
     * Returns true when the container is already locked, and the caller then drops the request.
     * Otherwise the container is locked, but only for BaseFragment instances, because only
     * BaseFragment.onCreate releases a lock, by its own id. Example: two quick replaces into one
     * container before the first new fragment is created apply only the first, and the second is
     * logged and ignored.
     */
    public final boolean lockContainer(int containerId, Fragment fragment) {
        if (containerLocks.contains(containerId)) {
            Logger.e(TAG, "Container " + containerId + " locked. Fragment ignored: " + fragment);
            return true;
        }
        if (fragment instanceof BaseFragment) {
            containerLocks.add(containerId);
        }
        return false;
    }



    public boolean compareClassesOfFragments(Fragment f1, Fragment f2) {
        if (f1 == null || f2 == null) return false;
        return f1 == f2 || f2.getClass().equals(f1.getClass());
    }

    public final void replaceFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        if (lockContainer(containerId, fragment)) return;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        boolean startedPendingBackStack = false;
        int backStackEntriesCount = manager.getBackStackEntryCount();
        // With addToBackStack false and entries present, the top entry is popped and the new
        // transaction is still added to the back stack. The new fragment therefore takes the
        // popped entry's place and the depth stays the same, so two entries stay two. With an
        // empty stack nothing is recorded.
        if(!addToBackStack && backStackEntriesCount > 0) {
            manager.popBackStack();
            startedPendingBackStack = true;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if(startedPendingBackStack || addToBackStack) {
            transaction.addToBackStack(tag);
            // The breadcrumb carries the outgoing fragment's title, not the incoming one's.
            transaction.setBreadCrumbTitle(getActionBarTitle());
        }
        // The fragment tag is always the class's canonical name. The tag argument only names the
        // back stack entry.
        transaction.replace(containerId, fragment, fragment.getClass().getCanonicalName());
        transaction.commitAllowingStateLoss();
        // Runs the pop and the replace synchronously, so the new fragment is in place when this
        // returns.
        manager.executePendingTransactions();
    }

    /**
     * Scans entries from the oldest and looks up each entry name as a fragment tag. It therefore
     * finds only fragments whose back stack name equals their tag, as with the class-name tag used
     * by replaceHimselfWithBackStack(Fragment).
     */
    public <T extends Fragment> Fragment findFragmentInBackStack(Class<T> fragmentClass) {
        int count = this.getFragmentManager().getBackStackEntryCount();
        for(int i =0;i < count; i++) {
            FragmentManager.BackStackEntry entry = this.getFragmentManager().getBackStackEntryAt(i);
            Fragment fragment = this.getFragmentManager().findFragmentByTag(entry.getName());
            if(fragmentClass.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public void goneActionBarSubTitle() {
        if (!(getActivity() instanceof AppCompatActivity)) return;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    public abstract void handleRemoteError(@Nullable ReasonException e);

    public void hideSoftKeyboard() {
        hideSoftKeyboard(getActivity());
    }

    public boolean isLandscape() {
        // Anything that is not portrait, including an undefined orientation, counts as landscape.
        return !isPortrait();
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChangeController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Удалим блокировку по текущему id контейнера
        containerLocks.remove(getId());
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled before the superclass tears the fragment down.
        if(taskManager != null) {
            taskManager.cancelAll();
        }

        super.onDestroy();
        Logger.log(NAV_TAG, getClass().getCanonicalName() + " onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if(taskManager != null) {
            taskManager.start();
        }
        Logger.log(NAV_TAG, getClass().getCanonicalName() + " onStart");
    }

    @Override
    public void onStop() {
        // Cleared before stopping, so a getTaskManager call from here on no longer starts a new
        // manager.
        started = false;

        if(taskManager != null) {
            taskManager.stop();
        }

        super.onStop();
        Logger.log(NAV_TAG, getClass().getCanonicalName() + " onStop");
    }

    @Override
    public void post(Runnable action) {
        getTaskManager().post(action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        getTaskManager().postDelayed(action, delayMillis);
    }

    public void removeCallbacks(Runnable action) {
        getTaskManager().removeCallbacks(action);
    }

    public void replaceHimselfWithBackStack(Fragment fragment) {
        replaceHimselfWithBackStack(fragment, fragment.getClass().getCanonicalName());
    }

    public void replaceHimselfWithoutBackStack(Fragment fragment) {
        replaceHimselfWithoutBackStack(getId(), fragment, fragment.getClass().getCanonicalName());
    }

    public void replaceParentWithBackStack(Fragment fragment, String tag) {
        int targetId = getId();
        Fragment parent = getParentFragment();
        // Walks up to the top-most ancestor so that the replacement lands in the container holding
        // the whole fragment tree. For a child of a child of a root fragment, the root's id is
        // used.
        while (parent != null) {
            targetId = parent.getId();
            parent = parent.getParentFragment();
        }
        replaceFragment(targetId, fragment, tag, true);
    }

    public void replaceParentWithoutBackStack(Fragment fragment) {
        int targetId = getId();
        Fragment parent = getParentFragment();
        while (parent != null) {
            targetId = parent.getId();
            parent = parent.getParentFragment();
        }
        replaceHimselfWithoutBackStack(targetId, fragment, fragment.getClass().getCanonicalName());
    }

    public void runInBackground(Task task) {
        getTaskManager().runInBackground(task);
    }

    public void setActionBarSubTitle(@StringRes int subtitleResId) {
        setActionBarSubTitle(getString(subtitleResId));
    }

    public void setActionBarTitle(@StringRes int titleId) {
        setActionBarTitle(getString(titleId));
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The keyboard is hidden only when the focused view is an EditText; any other focus leaves
        // it as it is.
        if (view != null && view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void replaceHimselfWithBackStack(Fragment fragment, String tag) {
        replaceFragment(getId(), fragment, tag, true);
    }

    public void replaceHimselfWithoutBackStack(Fragment fragment, String tag) {
        replaceHimselfWithoutBackStack(getId(), fragment, tag);
    }

    public void runInBackground(Runnable action) {
        getTaskManager().runInBackground(action);
    }

    public void setActionBarSubTitle(String subtitle) {
        if (!(getActivity() instanceof AppCompatActivity)) return;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (!isAdded() || actionBar == null) return;
        actionBar.setSubtitle(subtitle);
    }

    public void setActionBarTitle(String title) {
        if (!(getActivity() instanceof AppCompatActivity)) return;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (!isAdded() || actionBar == null) return;
        // The title is remembered only when it could actually be applied to the action bar.
        this.actionBarTitle = title;
        actionBar.setTitle(title);

    }

    public void replaceHimselfWithBackStack(Fragment fragment, boolean addToBackStack) {
        // Passes the flag straight to replaceFragment, so false swaps out the top back stack entry
        // when one exists.
        replaceFragment(getId(), fragment, fragment.getClass().getCanonicalName(), addToBackStack);
    }

    public void replaceHimselfWithoutBackStack(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Clears the entire back stack immediately and before the lock check, so the stack is
        // emptied even if the lock then rejects the fragment.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (lockContainer(containerId, fragment)) return;

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment, fragment.getClass().getCanonicalName());
        transaction.disallowAddToBackStack();
        // Unlike replaceFragment, pending transactions are not executed here, so the swap
        // completes asynchronously.
        transaction.commitAllowingStateLoss();
    }

    public void setHasRecreateViewOnConfigurationChange(boolean value) {
        configurationChangeController.setHasRecreateViewOnConfigurationChange(value);
    }


}
