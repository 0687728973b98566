/*
 * Shows a one-time tutorial overlay pointing at a view, keeping the overlay on screen in a static
 * field. show hides any overlay still visible in the same activity, derives a preference key from
 * the title and text strings, and asks PrefsNotClean whether that key was already shown. If not,
 * it marks the key shown and builds the new overlay on the anchor view's message queue.
 */
package ru.raltenor.utils.project;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import ru.raltenor.R;

public class ShowCaseUtils {

    public static ShowcaseView showcaseView;

    public static ShowcaseView setActiveShowcase(ShowcaseView view) {
        ShowCaseUtils.showcaseView = view;
        return view;
    }

    public static void show(final FragmentActivity activity, final View anchorView, final int targetId,
                            final int titleRes, final int textRes, final OnShowcaseEventListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        boolean hidPrevious = false;
        if (showcaseView != null && showcaseView.isShowing()) {
            Context currentContext = showcaseView.getContext();
            if (activity.equals(currentContext)) {
                showcaseView.hide();
                hidPrevious = true;
            }
        }
        showcaseView = null;
        String titleStr = activity.getResources().getString(titleRes);
        String contentStr = activity.getResources().getString(textRes);
        // The same title and text always give the same key, so the overlay appears once per pair
        // of strings, not once per target view.
        final String key = "showcase_" + titleStr.hashCode() + "_" + contentStr.hashCode();
        // The target view is looked up by id only when the overlay asks for its point, so it need
        // not exist or be laid out when show is called.
        final Target target = new Target() {
            @Override
            public Point getPoint() {
                return new ViewTarget(activity.findViewById(targetId)).getPoint();
            }
        };

        final boolean hidPreviousFinal = hidPrevious;
        PrefsNotClean.getShowCaseStatus(activity, key, new PrefsExchanger.ExchangerCallback<Boolean>() {
            @Override
            public void backgroundResult(Boolean status) {
                // A null status aborts. A stored true aborts too, unless an overlay was just
                // hidden in this activity, in which case this one is shown to replace it.
                if (status == null || status && !hidPreviousFinal) {
                    return;
                }

                PrefsNotClean.writeShowCaseStatus(activity, key, true, null);
                anchorView.post(new Runnable() {
                    @Override
                    public void run() {
                        setActiveShowcase(new ShowcaseView.Builder(activity)
                                .setTarget(target)
                                .setStyle(R.style.ShowcaseTheme)
                                .setContentTitle(titleRes)
                                .setContentText(textRes)
                                .hideOnTouchOutside()
                                .setShowcaseEventListener(listener)
                                .build());
                    }
                });
            }
        });
    }

}
