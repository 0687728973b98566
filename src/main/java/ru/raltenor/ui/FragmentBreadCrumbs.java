/*
 * Renders a row of breadcrumb views for the combined back stack of the host activity's support
 * fragment manager, followed by an optional child fragment manager. updateCrumbs rebuilds the row
 * from scratch: first the previous entry or a base item, as a clickable or plain crumb, then a
 * delimiter and the current entry as a plain crumb. A clickable crumb calls the activity's
 * onBackPressed. A back stack listener triggers each rebuild; it is registered while attributes
 * load, re-registered on attach and removed on detach. Every touch on the row first hides the soft
 * keyboard.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;

public class FragmentBreadCrumbs extends LinearLayout {

    /**
     * Delimiter text used when no delimiter layout attribute is set.
     */
    private static final String DEFAULT_TEXT_DELIMITER = ">";

    /**
     * Resource ids read from attributes; null means the attribute was absent.
     */
    private Integer clickableCrumbLayout;
    private Integer clickableCrumbTextId;
    private Integer plainCrumbLayout;
    private Integer plainCrumbTextId;

    private Integer itemDelimiterRes;
    /**
     * Whether a delimiter goes between the two crumbs; the attribute defaults to true.
     */
    private boolean showItemDelimiter = true;

    /**
     * String resource shown as the first crumb when the stack has fewer than two entries; unset
     * until setBaseItemName.
     */
    private Integer baseItemNameRes;
    private View.OnClickListener backClickListener;
    /**
     * Optional second stack whose entries count as positions after the activity's entries.
     */
    private FragmentManager childFragmentManager;
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;

    /**
     * Each constructor reads attributes before the first updateCrumbs, which inflates crumbs from
     * the layout ids read there.
     */
    public FragmentBreadCrumbs(Context context) {
        super(context);

        loadAttributes(null);
        updateCrumbs();
    }

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
        updateCrumbs();
    }

    @TargetApi(11)
    public FragmentBreadCrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);
        updateCrumbs();
    }

    /**
     * Styleable indices 0 to 5 are read by position, and a resource id equal to the default -1 is
     * stored as null. The TypedArray is recycled in finally even if reading fails.
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray styledAttributes = null;

        try {
            styledAttributes = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.FragmentBreadCrumbs,
                    0,
                    0
            );


            clickableCrumbLayout = styledAttributes.getResourceId(1, -1);
            if (clickableCrumbLayout < 0)
                clickableCrumbLayout = null;

            clickableCrumbTextId = styledAttributes.getResourceId(3, -1);
            if (clickableCrumbTextId < 0)
                clickableCrumbTextId = null;

            itemDelimiterRes = styledAttributes.getResourceId(0, -1);
            if (itemDelimiterRes < 0)
                itemDelimiterRes = null;

            showItemDelimiter = styledAttributes.getBoolean(5, true);

            plainCrumbLayout = styledAttributes.getResourceId(2, -1);
            if (plainCrumbLayout < 0)
                plainCrumbLayout = null;

            plainCrumbTextId = styledAttributes.getResourceId(4, -1);
            if (plainCrumbTextId < 0)
                plainCrumbTextId = null;

        } finally {
            if (styledAttributes != null)
                styledAttributes.recycle();
        }

        // A listener is added only when the context is an activity, so that every later change to
        // its back stack rebuilds the crumbs.
        if (isHostedInActivity()) {
            FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
            backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    updateCrumbs();
                }
            };
            fragmentManager.addOnBackStackChangedListener(backStackChangedListener);
        }
    }

    /**
     * With 3 entries the row is entry 1 as a clickable crumb, a delimiter, then entry 2 as a plain
     * crumb. With 1 entry and a base item it is the clickable base item, a delimiter, then entry
     * 0. With 0 entries only a plain base item is shown, and with no base item nothing at all.
     */
    private void updateCrumbs() {
        // The layout editor has no fragment manager, so a fixed clickable crumb, delimiter and
        // plain crumb are appended without clearing the row.
        if (isInEditMode())  {
            addView(createCrumbView(null, getBackClickListener()));
            // показываем разделитель?
            if (showItemDelimiter) {
                addView(createDelimiterView());
            }
            addView(createCrumbView(null, null));
            return;
        }

        if (!isHostedInActivity())
            return;

        // Cleared so each call rebuilds from the current stack instead of appending to old crumbs.
        removeAllViews();
        // добавляем базовый уровень breadcrumbs
        int backStackEntryCount = countBackStackEntries();
        if (backStackEntryCount > 1) {
            // добавляем ссылку на предыдущий фрагмент и разделитель
            // ссылку добавляем только тогда, когда в стеке не менее двух записей
            FragmentManager.BackStackEntry previous = getBackStackEntry(backStackEntryCount - 2);
            String title = String.valueOf(previous.getBreadCrumbShortTitle());
            addView(createCrumbView(title, getBackClickListener()));
        } else if (baseItemNameRes != null) {
            String title = getContext().getString(baseItemNameRes);
            if (backStackEntryCount > 0) {
                addView(createCrumbView(title, getBackClickListener()));
            } else {
                // показываем базовый элемент как обычную ссылку - тему, если находимся в корневом фрагменте
                addView(createCrumbView(title, null));
            }
        }
        // добавляем текущий фрагмент и разделитель
        if (backStackEntryCount > 0) {
            // показываем разделитель?
            if (showItemDelimiter) {
                addView(createDelimiterView());
            }

            // The last combined position, count - 1, is the current entry; it comes from the child
            // stack when one is set and non-empty.
            FragmentManager.BackStackEntry current = getBackStackEntry(backStackEntryCount - 1);

            if (current != null) {
                String title = String.valueOf(current.getBreadCrumbShortTitle());
                addView(createCrumbView(title, null));
            }
        }
    }

    /**
     * Positions below the activity manager's count are read from the activity stack. Higher
     * positions are shifted down and read from the child stack. For example, with 2 activity
     * entries, position 3 maps to child entry 1.
     */
    private FragmentManager.BackStackEntry getBackStackEntry(int position) {
        FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
        int activityCount = fragmentManager.getBackStackEntryCount();
        if (childFragmentManager != null && position >= activityCount) {
            return childFragmentManager.getBackStackEntryAt(position - activityCount);
        }

        return fragmentManager.getBackStackEntryAt(position);
    }

    /**
     * Depth is the activity stack size plus, when set, the child stack size, matching the
     * positions getBackStackEntry accepts.
     */
    private int countBackStackEntries() {
        FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (childFragmentManager != null)
            backStackEntryCount += childFragmentManager.getBackStackEntryCount();

        return backStackEntryCount;
    }

    private boolean isHostedInActivity() {
        return getContext() instanceof Activity;
    }

    /**
     * The cast requires the activity context to be an AppCompatActivity.
     */
    private AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * A custom delimiter layout is inflated without a parent, so its root layout params are not
     * resolved against this row.
     */
    private View createDelimiterView() {
        View delimiterView;
        if (getItemDelimiter() != null) {
            delimiterView = inflate(getContext(), getItemDelimiter(), null);
        } else {
            TextView delimiterText = new TextView(getContext());
            delimiterText.setText(DEFAULT_TEXT_DELIMITER);
            delimiterView = delimiterText;
        }

        return delimiterView;
    }

    /**
     * A listener selects the clickable layout and text id and is set on the text view, not the
     * whole crumb; null selects the plain layout. Inflating with this row as parent but not
     * attaching applies its layout params while updateCrumbs does the adding. The chosen layout
     * and text id attributes must both be set, since a null Integer fails when unboxed.
     */
    private View createCrumbView(String title, View.OnClickListener backOnClickListener) {
        // In edit mode the title is replaced by one of two fixed strings, chosen by whether the
        // crumb is clickable.
        if (isInEditMode()) {
            if (backOnClickListener == null)
                title = "Мои счета";
            else
                title = "Карточный расчетный счет";
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        TextView breadCrumbText;
        View breadCrumbView;

        if (backOnClickListener != null) {
            breadCrumbView = inflater.inflate(clickableCrumbLayout, this, false);
            breadCrumbText = (TextView) breadCrumbView.findViewById(clickableCrumbTextId);
            breadCrumbText.setOnClickListener(backOnClickListener);
        } else {
            breadCrumbView = inflater.inflate(plainCrumbLayout, this, false);
            breadCrumbText = (TextView) breadCrumbView.findViewById(plainCrumbTextId);
        }
        breadCrumbText.setText(title);

        return breadCrumbView;
    }

    /**
     * Created once and reused by all clickable crumbs. runOnUiThread runs the back press at once
     * when already on the UI thread; any resulting change to the activity's back stack then
     * rebuilds the row through the listener.
     */
    private View.OnClickListener getBackClickListener() {
        if (backClickListener == null) {
            backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isHostedInActivity()) {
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

    public Integer getItemDelimiter() {
        return itemDelimiterRes;
    }

    public int getBaseItemName() {
        return baseItemNameRes;
    }

    /**
     * The rebuild is posted to the view's queue, so it runs on the UI thread after the current
     * message, whichever thread calls this.
     */
    public void setBaseItemName(int baseItemName) {
        this.baseItemNameRes = baseItemName;
        post(new Runnable() {
            @Override
            public void run() {
                updateCrumbs();
            }
        });
    }

    /**
     * Only stored: no listener is added to this manager, so its entries appear at the next
     * rebuild, not when they change.
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    /**
     * The listener is removed before being added so the one registered during construction is not
     * registered twice; the row is then refreshed for changes made while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backStackChangedListener != null && isHostedInActivity()) {
            FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
            fragmentManager.removeOnBackStackChangedListener(backStackChangedListener);
            fragmentManager.addOnBackStackChangedListener(backStackChangedListener);
            updateCrumbs();
        }
    }

    /**
     * Unregistering on detach stops the activity's fragment manager from calling into this view
     * and keeping it referenced while it is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (backStackChangedListener != null && isHostedInActivity()) {
            getHostActivity().getSupportFragmentManager()
                    .removeOnBackStackChangedListener(backStackChangedListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Hides the keyboard on every touch, including ones that miss a crumb, before normal dispatch;
     * the cast throws if the context is not an Activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment.hideSoftKeyboard(Activity.class.cast(getContext()));
        return super.dispatchTouchEvent(ev);
    }
}
