/*
 * Shows a ShowcaseView tutorial overlay that highlights one view of an activity, remembering per
 * title and text pair whether it was already shown. A single static reference tracks the current
 * overlay, and a new call hides it when it belongs to the same activity. The shown flag is read
 * through PrefsNotClean's callback, and the overlay is built in a Runnable posted to the root
 * view.
 */
package ru.raltenor.utils;

import android.graphics.Point;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import ru.raltenor.R;

public class ShowCaseUtils {

    private static ShowcaseView showcaseView;

    public static void show(final FragmentActivity activity, final View rootViewPost, final int showElementId, final int contentTitle, final int contentText, final OnShowcaseEventListener onShowcaseEventListener) {
        if (activity == null || activity.isFinishing())
            return;
        // A one-element array lets the inner callback read the value; true means this activity's
        // overlay was visible and got hidden, which forces showing again even if already marked as
        // shown.
        final boolean[] isThisShowcaseShown = new boolean[]{false};
        if (showcaseView != null && showcaseView.isShowing()
                && activity.equals(showcaseView.getViewContext())) {
            showcaseView.hide();
            isThisShowcaseShown[0] = true;
        }
        showcaseView = null;

        // Built from hash codes of the resolved title and text strings, so changing either text
        // gives a new key and the tip shows again.
        final String prefKey = "showcase_" +
                activity.getResources().getString(contentTitle).hashCode() +
                "_" + activity.getResources().getString(contentText).hashCode();
        // The view is looked up only when the point is requested, so it need not exist at call
        // time.
        final Target viewTarget = new Target() {
            @Override
            public Point getPoint() {
                return new ViewTarget(activity.findViewById(showElementId)).getPoint();
            }
        };
        PrefsNotClean.getShowCaseStatus(activity, prefKey, new PrefsExchanger.ExchangerCallback<Boolean>() {
            @Override
            public void backgroundResult(Boolean result) {
                // A null status shows nothing; false, or an overlay just hidden above, shows it,
                // and the status is stored as true before the overlay is built.
                if (result != null) {
                    if (result == false
                            || isThisShowcaseShown[0]) {
                        PrefsNotClean.writeShowCaseStatus(activity, prefKey, true, null);
                        rootViewPost.post(new Runnable() {
                            @Override
                            public void run() {
                                showcaseView = new ShowcaseView.Builder(activity)
                                        .setTarget(viewTarget)
                                        .setStyle(R.style.ShowcaseTheme)
                                        .setContentTitle(contentTitle)
                                        .setContentText(contentText)
                                        .hideOnTouchOutside()
                                        .setShowcaseEventListener(onShowcaseEventListener)
                                        .build();
                            }
                        });

                    }
                }
            }
        });
    }
}
