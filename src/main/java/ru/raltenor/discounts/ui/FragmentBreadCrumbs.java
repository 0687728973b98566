/*
 * Shows a breadcrumb row for the back stack of the hosting activity's fragment manager, optionally
 * followed by the entries of a child fragment manager. readAttributes picks the item and delimiter
 * layouts from XML attributes. updateCrumbs then rebuilds the row: a clickable crumb for the
 * previous entry (or the base item), a delimiter, and a plain crumb for the top entry. A listener
 * on the activity's manager reruns updateCrumbs on each back stack change of that manager, and
 * clickable crumbs trigger the activity's onBackPressed.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseFragment;

/**
 * Example:
 * <pre>
 * {@code
 * <FragmentBreadCrumbs
 *    android:id="@+id/bread_crumbs"
 *    android:layout_width="match_parent"
 *    android:layout_height="wrap_content"
 *    android:orientation="horizontal"
 * />
 * }
 * </pre>
 *
 */
public class FragmentBreadCrumbs extends LinearLayout {

    /**
     * Text of the TextView built by createDelimiterView when no itemDelimiter layout attribute was
     * given.
     */
    public static final String DEFAULT_TEXT_DELIMITER = ">";

    /**
     * String resource id for the first crumb, used only while the combined back stack has fewer
     * than two entries; null means no such crumb.
     */
    public Integer baseItemName;
    public View.OnClickListener backClickListener;
    /**
     * When set, its entries count after those of the activity's manager in the combined index
     * used by getBackStackEntry.
     */
    public FragmentManager childFragmentManager;

    /**
     * Layout ids come from XML attributes and are null when the attribute is absent;
     * createItemView inflates them, so both layouts must be set for the crumbs to build.
     */
    public Integer clickableItemLayoutId;
    public Integer currentItemLayoutId;
    public Integer itemDelimiter;

    public Integer clickableTextViewId;
    public Integer currentTextViewId;

    /**
     * Read from the showDelimiter attribute with a default of true; when false, updateCrumbs adds
     * crumbs with no delimiter between them.
     */
    public boolean showDelimiter = true;

    /**
     * With no AttributeSet, every attribute takes its default, so both item layout ids stay null.
     */
    public FragmentBreadCrumbs(Context context) {
        super(context);
        readAttributes(null);
        updateCrumbs();
    }

    /**
     * A non-null listener selects the clickable layout and goes on its TextView, not on the whole
     * item; null selects the current-item layout. The view is inflated without attaching, so the
     * caller adds it.
     */
    public final View createItemView(String name, View.OnClickListener onClickListener) {
        // The layout preview passes null names, so fixed sample names are shown instead.
        if (isInEditMode()) {
            // just showing certain value for dev mode
            name = onClickListener == null ? "Мои счета" : "Карточный расчетный счет";
        }

        View view;
        TextView tvName;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        if (onClickListener != null) {
            view = inflater.inflate(clickableItemLayoutId, this, false);
            tvName = ((TextView) view.findViewById(clickableTextViewId));
            tvName.setOnClickListener(onClickListener);
        } else {
            view = inflater.inflate(currentItemLayoutId, this, false);
            tvName = ((TextView) view.findViewById(currentTextViewId));
        }
        tvName.setText(name);
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch reaching the row, before normal dispatch.
        BaseFragment.hideSoftKeyboard((Activity) getContext());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The cast throws ClassCastException unless the view's context is an AppCompatActivity.
     */
    public final AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Created lazily and cached, so every back crumb shares one listener instance.
     */
    public final View.OnClickListener getBackClickListener() {
        if (backClickListener == null) {
            backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an Activity context the click does nothing.
                    if (isActivityContext()) {
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getHostActivity().onBackPressed();
                            }
                        });
                    }
                }
            };
        }
        return backClickListener;
    }

    /**
     * The index spans both stacks, activity entries first. Example: with 3 activity entries and 2
     * child entries, index 4 maps to child entry 1.
     */
    public final FragmentManager.BackStackEntry getBackStackEntry(int index) {
        int activityCount = getHostActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (childFragmentManager != null && index >= activityCount) {
            return childFragmentManager.getBackStackEntryAt(index - activityCount);
        }
        // An index beyond the combined count makes a manager throw, so callers must
        // keep index below getTotalBackStackCount().
        return getHostActivity().getSupportFragmentManager().getBackStackEntryAt(index);
    }

    public int getBaseItemName() {
        return baseItemName;
    }

    public Integer getItemDelimiter() {
        return itemDelimiter;
    }

    /**
     * Sum of both stacks' entry counts, which is the exclusive upper bound for getBackStackEntry
     * indexes.
     */
    public final int getTotalBackStackCount() {
        int stackCount = getHostActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (childFragmentManager != null) {
            stackCount += childFragmentManager.getBackStackEntryCount();
        }
        return stackCount;
    }

    public final View createDelimiterView() {
        if (getItemDelimiter() != null) {
            // Inflated with no parent, so addView gives it default LinearLayout params.
            return inflate(getContext(), getItemDelimiter(), null);
        } else {
            TextView view = new TextView(getContext());
            view.setText(DEFAULT_TEXT_DELIMITER);
            return view;
        }
    }

    /**
     * Must run before updateCrumbs, which inflates the layouts read here.
     */
    public final void readAttributes(AttributeSet attributes) {
        TypedArray styledAttributes = null;
        try {
            styledAttributes = getContext().obtainStyledAttributes(attributes, R.styleable.FragmentBreadCrumbs, 0, 0);
            // A missing attribute returns the default -1, which is stored as null.
            clickableItemLayoutId = styledAttributes.getResourceId(R.styleable.FragmentBreadCrumbs_itemLayoutIdClickable, -1);
            if (clickableItemLayoutId < 0) {
                clickableItemLayoutId = null;
            }
            clickableTextViewId = styledAttributes.getResourceId(R.styleable.FragmentBreadCrumbs_itemTextViewIdClickable, -1);
            if (clickableTextViewId < 0) {
                clickableTextViewId = null;
            }
            itemDelimiter = styledAttributes.getResourceId(R.styleable.FragmentBreadCrumbs_itemDelimiter, -1);
            if (itemDelimiter < 0) {
                itemDelimiter = null;
            }
            showDelimiter = styledAttributes.getBoolean(R.styleable.FragmentBreadCrumbs_showDelimiter, true);
            currentItemLayoutId = styledAttributes.getResourceId(R.styleable.FragmentBreadCrumbs_itemLayoutIdCurrent, -1);
            if (currentItemLayoutId < 0) {
                currentItemLayoutId = null;
            }
            currentTextViewId = styledAttributes.getResourceId(R.styleable.FragmentBreadCrumbs_itemTextViewIdCurrent, -1);
            if (currentTextViewId < 0) {
                currentTextViewId = null;
            }
        } finally {
            // The TypedArray is recycled even if a lookup throws.
            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }
        // Registered once per constructor call, and only on the activity's manager, so changes to
        // the child manager's stack do not rebuild the row by themselves.
        if (isActivityContext()) {
            getHostActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    updateCrumbs();
                }
            });
        }
    }

    public final boolean isActivityContext() {
        return getContext() instanceof Activity;
    }

    /**
     * Clears and rebuilds the row from the current stacks. Example: with 3 entries, the back crumb
     * takes entry 1's short title and the current crumb takes entry 2's; with 1 entry, the base
     * item is clickable and the current crumb is entry 0; with 0 entries, only a non-clickable
     * base item is shown.
     */
    public final void updateCrumbs() {
        // The layout preview has no fragment managers, so it shows a sample back crumb, delimiter
        // and current crumb.
        if (isInEditMode()) {
            addView(createItemView(null, getBackClickListener()));
            if (showDelimiter) {
                addView(createDelimiterView());
            }
            addView(createItemView(null, null));
            return;
        }
        if (isActivityContext()) {
            removeAllViews();
            int backStackEntryCount = getTotalBackStackCount();

            // back item
            if (backStackEntryCount > 1) {
                // The previous screen is the second-to-last entry of the combined index.
                CharSequence name = getBackStackEntry(backStackEntryCount - 2).getBreadCrumbShortTitle();
                View item = createItemView(String.valueOf(name), getBackClickListener());
                addView(item);
            } else if (baseItemName != null) {
                String name = getContext().getString(baseItemName);
                View baseItemView;
                if (backStackEntryCount > 0) { // only when there is at least one screen is pushed to the stack
                    baseItemView = createItemView(name, getBackClickListener());
                } else {
                    baseItemView = createItemView(name, null);
                }
                addView(baseItemView);
            }

            // pushed back stack entry
            if (backStackEntryCount > 0) {
                // This delimiter is added even when no back crumb precedes it, namely with one
                // entry and no base item.
                if (showDelimiter) {
                    addView(createDelimiterView());
                }

                // The top entry is the last index of the combined range; its short title may be
                // null, and String.valueOf then yields the text null.
                FragmentManager.BackStackEntry backStackEntry = getBackStackEntry(backStackEntryCount - 1);
                if (backStackEntry == null) {
                    return;
                }
                String name = String.valueOf(backStackEntry.getBreadCrumbShortTitle());
                View item = createItemView(name, null);
                addView(item);
            }
        }
    }

    public void setBaseItemName(int resId) {
        baseItemName = resId;
        // Posted rather than called directly, so the rebuild runs on a later pass of the UI
        // thread's message loop.
        post(new Runnable() {
            @Override
            public void run() {
                updateCrumbs();
            }
        });
    }

    /**
     * Does not rebuild the row; the child entries appear at the next updateCrumbs call.
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        updateCrumbs();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FragmentBreadCrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        updateCrumbs();
    }
}
