/*
 * Base for actions that fill in and finish a payment confirmation screen. It keeps the
 * BaseFragment and AQuery it was built with and forwards most calls to that fragment: strings,
 * resources, loaders, navigation, refresh animations and number formatting. Subclasses must
 * implement completeForm and may override the hooks onSuccessActionOnView, completeDocPayInfo,
 * onSuccessMessageId, getAccountNumber and onSuccessListener, whose defaults return false, null or
 * an empty string. Two helpers have their own logic: finishFragmentResultActivity reports
 * completion to the calling activity, and removeHimself(Class) pops fragments back to a given
 * class.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

public abstract class BaseConfirmationAction {

    public final String TAG = getClass().getCanonicalName().toString();

    /**
     * finishFragmentResultActivity sets this action on the result intent, so a caller receiving
     * RESULT_OK can recognise a completed confirmation.
     */
    public static final String ACTION_CONFIRM_COMPLETE = "ACTION_CONFIRM_COMPLETE";

    public AQuery aq;
    public TwoColumnsWidget tcCommitTwoColumnWidget;

    public BaseFragment fragment;

    public Gson gson;

    public BaseConfirmationAction(BaseFragment fragment, AQuery aq) {
        this.fragment = fragment;
        this.aq = aq;
        // The commit widget is looked up once, by id, in the layout AQuery is bound to, so that
        // view must already be present when the action is built.
        this.tcCommitTwoColumnWidget = (TwoColumnsWidget) aq.id(R.id.tc_commitTwoColumnWidget_ex).getView();
    }

    public abstract void completeForm(String srcName, DocPrepareResponse docprepare, String stringExtra);

    public static AQuery aq(View view) {
        return BaseFragmentActivity.aq(view);
    }

    public boolean onSuccessActionOnView() {
        return false;
    }

    public boolean completeDocPayInfo(DocPayInfo payInfo) {
        return false;
    };

    public String cleanNumber4zeros(Double val) {
        return getFragment().cleanNumber4zeros(val);
    }

    public String cleanNumberDouble(Double mount) {
        return getFragment().cleanNumberDouble(mount);
    }

    public void finishFragmentActivity() {
        getFragment().finishFragmentActivity();
    }

    public void finishFragmentOrRemoveHimself() {
        getFragment().finishFragmentOrRemoveHimself();
    }

    public void finishFragmentResultActivity() {
        // Attachment is checked both before posting and again inside the Runnable, because the
        // fragment may detach in between; runOnUiThread runs the Runnable at once when already on
        // the UI thread.
        if (getFragment().isAttached() && getFragment().getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getFragment().isAttached() && getFragment().getActivity() != null) {
                            Intent confirmCompleteIntent = new Intent();
                            confirmCompleteIntent.setAction(ACTION_CONFIRM_COMPLETE);
                            // The result is set before finish so that RESULT_OK with
                            // ACTION_CONFIRM_COMPLETE reaches the activity that started this one.
                            getFragment().getActivity().setResult(Activity.RESULT_OK, confirmCompleteIntent);
                            getFragment().getActivity().finish();
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
    }

    public FragmentActivity getActivity() {
        return getFragment().getActivity();
    }

    public String getCurrName(String srcCurrency) {
        return getFragment().getCurrName(srcCurrency);
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public Gson getGson() {
        // Created on first use and reused afterwards by this action.
        if (gson == null) {
            gson =  ParserUtils.newGson();
        }
        return gson;
    }

    public LoaderManager getLoaderManager() {
        return getFragment().getLoaderManager();
    }

    public Resources getResources() {
        return getFragment().getResources();
    }

    public String getString(int resId) {
        return getFragment().getString(resId);
    }

    public boolean isCursorNotEmpty(Cursor c) {
        // Short-circuit order keeps a null cursor from being touched; moveToFirst also leaves the
        // cursor on its first row, ready to read.
        return c != null && c.getCount() > 0 && c.moveToFirst();
    }

    public Integer onSuccessMessageId() {
        return null;
    }

    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isTablet() {
        return getFragment().isTablet();
    }

    public void removeHimself() {
        getFragment().removeHimself();
    }

    public void replaceHimself(Fragment fragment, int titleResId) {
        getFragment().replaceHimself(fragment, titleResId);
    }

    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        getFragment().startRefreshAnimation(animationType);
    }

    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        getFragment().stopRefreshAnimation(animationType);
    }

    public String getAccountNumber(String accNum) {
        // This default ignores accNum and returns an empty string.
        return "";
    }

    public String getString(int task_completed2, Object... objects) {
        // Formats the string resource with the given arguments through the fragment.
        return getFragment().getString(task_completed2, objects);
    }

    /**
     * Удаляет все фрагменты до following fragmentClass
     * не включая fragmentClass фрагмент
     */
    public void removeHimself(Class fragmentClass) {
        // Walks the fragment list from the last entry down to index 1, so index 0 is never
        // checked. It pops the back stack once for each BaseFragment whose exact class differs and
        // stops at the first exact match; subclasses do not match. popBackStack is asynchronous,
        // so the list read here does not shrink during the loop. Example: fragments [A, B, C] with
        // target B: C causes one pop, then B matches and the method returns. Entries that are not
        // BaseFragment are skipped without a pop.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        int startIndex = list.size();
        if (startIndex == 0) return;
        for (int i = startIndex - 1; i > 0 ; i--) {
            Fragment temp = list.get(i);
            if (temp instanceof BaseFragment) {
                if (fragmentClass.equals(temp.getClass())) return;
                fm.popBackStack();
            }
        }
    }

    public void replaceHimself(Fragment fragment, int titleResId, boolean isUseCustomGreyTitle) {
        getFragment().replaceHimself(fragment, titleResId, isUseCustomGreyTitle);
    }

    public void replaceHimself(Fragment fragment, String title) {
        getFragment().replaceHimself(fragment, title);
    }

    public void replaceHimself(Fragment fragment, String title, boolean isUseCustomGreyTitle) {
        getFragment().replaceHimself(fragment, title, isUseCustomGreyTitle);
    }

    /**
     * The default supplies no listener.
     */
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse docSendResponse, String srcName) {
        return null;
    }

}
