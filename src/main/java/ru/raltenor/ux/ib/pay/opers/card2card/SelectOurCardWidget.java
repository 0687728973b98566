/*
 * A card-picker widget that shows the chosen card and, on click, opens a selection screen. When
 * enabled, a click builds SelectCardParams with filters and opens a dialog on tablets or an
 * activity on phones. When disabled, a click shows an alert instead. The chosen card comes back as
 * a JSON list stored in RaltenorContract.AdditionData under this widget's view id. readValues
 * takes that list on a TaskExecutor task, deletes the entry and passes the first card to
 * setCardItem. setCardItem refreshes the view and notifies widgetUpdatedListener.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selectourcard)
public class SelectOurCardWidget extends BaseWidget {
    // Static ---------------------------------------------------------------------
    public static final String TAG = SelectOurCardWidget.class.getSimpleName();

    // View Members ---------------------------------------------------------------
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_text)
    public TextView titleView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.gridElementImage)
    public ImageView cardImageView;

    // Access Members -------------------------------------------------------------
    public AccsCardItem filterCard = null;
    /**
     * Copied into SelectCardParams on every enabled click; includeAccountable is passed inverted
     * as filterAccountable.
     */
    public boolean includeDenyDebit = false;
    public boolean includeAccountable = false;
    /**
     * Shown in an alert when the widget is clicked while disabled. It is set from styled attribute
     * index 4 in postInit or through the setter.
     */
    public String disabledClickMessage;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public AccsCardItem cardItem;

    /**
     * Volatile because setEnabledWidget may write it from any thread, while the click listener and
     * the posted runnable read it on the UI thread.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public volatile boolean enabled = true;

    /**
     * While true, the readValues task does nothing and leaves any stored result in AdditionData
     * for a later call.
     */
    public boolean readValuesPaused = false;
    /**
     * Receives the new item after every setCardItem call, on whatever thread made that call.
     */
    public SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener = null;

    // Constructors ---------------------------------------------------------------
    public SelectOurCardWidget(Context context) {
        super(context);
        init(null);
    }

    public SelectOurCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public SelectOurCardWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    // Access ---------------------------------------------------------------------
    public AccsCardItem getCardItem() {
        return cardItem;
    }

    @Override
    public boolean hasData() {
        // False when no card has been chosen yet; otherwise the card itself decides.
        if (cardItem != null) {
            return cardItem.hasData();
        }

        return false;
    }

    public void setCardItem(AccsCardItem cardItem) {
        this.cardItem = cardItem;
        // readValues calls this from a TaskExecutor task, so the refresh goes through
        // fillValuesInUiThread. The listener below runs on the caller's thread.
        fillValuesInUiThread();

        if (widgetUpdatedListener != null) {
            widgetUpdatedListener.updated(this, cardItem);
        }
    }

    public void setDisabledClickMessage(String disabledClickMessage) {
        this.disabledClickMessage = disabledClickMessage;
    }

    public void setEnabledWidget(boolean enabledWidget) {
        this.enabled = enabledWidget;
        // Posted to the view so setEnabled runs on the UI thread. The runnable reads enabled when
        // it runs, so after quick successive calls the latest value wins.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                titleView.setEnabled(enabled);
            }
        });
    }

    public void setFilterCard(AccsCardItem filterCard) {
        this.filterCard = filterCard;
    }

    public void setImageResource(int resourceId) {
        cardImageView.setImageResource(resourceId);
    }

    /**
     * A null url leaves the current image unchanged; otherwise AQuery loads the image into the
     * card view.
     */
    public void setImageUrl(String url) {
        if (url != null) {
            new AQuery(cardImageView).image(url);
        }
    }

    public void setIncludeAccountable(boolean includeAccountable) {
        this.includeAccountable = includeAccountable;
    }

    public void setIncludeDenyDebit(boolean includeDenyDebit) {
        this.includeDenyDebit = includeDenyDebit;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any outside listener is wrapped so the widget's own picker or disabled-message logic
        // runs first and the outer listener runs afterwards. Example: SelectSourceFragment passes
        // a SourceTypeClickListener, so a click opens the picker and then records the source type.
        // A listener that is already a WidgetClickListener is used as is, so it is not wrapped
        // twice.
        if (l instanceof WidgetClickListener) {
            super.setOnClickListener(l);
        } else {
            super.setOnClickListener(new WidgetClickListener(l));
        }
    }

    public void setReadValuesPause(boolean readValuesPause) {
        this.readValuesPaused = readValuesPause;
    }

    public void setWidgetUpdatedListener(SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener) {
        this.widgetUpdatedListener = widgetUpdatedListener;
    }

    // Inner Behavior -------------------------------------------------------------
    @Override
    public void fillValues() {
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // The styled attributes are read by position in R.styleable.SelectOurCardWidget: 4 is the
        // disabled message, 3 the title and 2 an image resource. Index 0 is read and its value
        // discarded.
        TypedArray attrsArr = null;
        String title = "";

        try {
            attrsArr = getContext().obtainStyledAttributes(attrs, R.styleable.SelectOurCardWidget);
            attrsArr.getString(0);
            disabledClickMessage = attrsArr.getString(4);
            title = attrsArr.getString(3);

            titleView.setText(title);

            if (attrsArr.hasValue(2)) {
                int resId = attrsArr.getResourceId(2, -1);
                // The -1 default from getResourceId fails this check, so a missing or invalid
                // reference leaves the image unchanged.
                if (resId > 0) {
                    setImageResource(resId);
                }
            }
        } finally {
            // TypedArray must be recycled even if reading fails, hence the finally block.
            if (attrsArr != null) {
                attrsArr.recycle();
            }
        }

        // Layout-editor previews get no click handling.
        if (!isInEditMode()) {
            setOnClickListener(new WidgetClickListener(null));
        }

        // Applies the current enabled value to the title once the view is set up.
        titleView.setEnabled(enabled);
    }

    @Override
    public void readValues() {
        // Runs off the UI thread. The widget's Context is passed in as params[0].
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                if (!readValuesPaused) {
                    Context context = (Context) params[0];
                    String key = String.valueOf(getId());
                    String objectJson = RaltenorContract.AdditionData.getString(context, key);

                    // Nothing stored under this widget's id means no new selection, so the current
                    // card stays.
                    if (TextUtils.isEmpty(objectJson)) {
                        return;
                    }

                    // The entry is deleted before parsing so the same selection is not applied
                    // again on a later readValues call.
                    RaltenorContract.AdditionData.remove(context, key);

                    ArrayList<AccsCardItem> cards = ParserUtils.newGson().fromJson(objectJson, new TypeToken<ArrayList<AccsCardItem>>() {
                    }.getType());

                    // Only the first card in the stored list is used.
                    AccsCardItem cardItem = cards.get(0);
                    setCardItem(cardItem);
                }
            }
        }, getContext());
    }

    public class WidgetClickListener implements OnClickListener {
        public final OnClickListener wrappedListener;

        public WidgetClickListener(OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(View v) {
            if (enabled) {
                String whereClause = null;
                String[] whereClauseArgs = null;

                // Keeps the filter card's own account out of the picker by passing its accountCode
                // as the argument of an account_number inequality.
                if (filterCard != null) {
                    whereClause = " ( account_number <> ? ) ";
                    whereClauseArgs = new String[]{filterCard.accountCode};
                }

                // On a tablet the dialog gets a callback that re-runs readValues when a card is
                // picked. On a phone a separate activity is started with the same parameters.
                if (isTablet()) {
                    SelectOurCardTabletFragment.OnCardSelectedCallback callback = SelectOurCardWidget.this::readValues;

                    // If the Context is not a BaseFragmentActivity, no dialog is shown.
                    if (getContext() instanceof BaseFragmentActivity) {
                        final BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getContext();

                        SelectCardParams params = new SelectCardParams();
                        params.selection = whereClause;
                        params.selectionArgs = whereClauseArgs;
                        params.widgetId = getId();
                        params.includeDenyDebit = includeDenyDebit;
                        params.filterAccountable = !includeAccountable;

                        SelectOurCardDialogFragment.showDialog(fragmentActivity, params, callback);
                    }
                } else {
                    SelectCardParams params = new SelectCardParams();
                    params.widgetId = getId();
                    params.selection = whereClause;
                    params.selectionArgs = whereClauseArgs;
                    params.includeDenyDebit = includeDenyDebit;
                    params.filterAccountable = !includeAccountable;

                    SelectOurCardActivity.start(getContext(), params);
                }
            } else {
                // The alert appears only when a message exists and the Context is a
                // BaseFragmentActivity that can host it.
                if (!TextUtils.isEmpty(disabledClickMessage) && getContext() != null) {
                    if (getContext() instanceof BaseFragmentActivity) {
                        final BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getContext();

                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
                        builder.setMessage(disabledClickMessage);
                        builder.show(fragmentActivity);
                    }
                }
            }

            // The wrapped listener runs after either branch, so it also fires when the widget is
            // disabled.
            if (wrappedListener != null) {
                wrappedListener.onClick(v);
            }
        }
    }
}
