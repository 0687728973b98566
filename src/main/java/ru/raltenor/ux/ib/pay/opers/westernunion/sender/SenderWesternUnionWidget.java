/*
 * Shows the Western Union sender's account, birth country, card number and phone, and on click
 * opens an editor for them. On tablets the editor is a fragment that replaces the widget;
 * elsewhere it is SenderWesternUnionWidgetActivity. Both receive the widget's id and its current
 * values. Edited values come back as JSON stored in RaltenorContract.AdditionData under that id.
 * readValues reads this JSON on a background task, deletes it, refills the view on the UI thread
 * and notifies the listener when validation passes. The ticket's hasWesternUnionCountry flag is
 * fetched in fillValues, passed to every validate call, and hides the birth-country row when set.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.pay.westernunion.BirthCountry;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.selectors.western.BirthSelectWidget;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.AccountChooseAdditionalFilter;
import ru.raltenor.ux.ib.pay.AccountChooseAndGroupAdditionalFilter;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

/**
 * Виджет отображения отправителя
 */

@ViewAnnotationsUtils.ContentView(
        resourceId = R.layout.widget_sender_westernunion)
public class SenderWesternUnionWidget extends BaseWidget {

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.ll_country_undefined)
    public View countryUndefinedLayout;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.ll_account_undefined)
    public View accountUndefinedLayout;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.birthSelectWidget)
    public BirthSelectWidget birthSelect;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.accountChooseWidget)
    public AccountChooseWidget accountChooser;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.ll_phone_number)
    public View phoneNumberLayout;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.ll_western_card)
    public View westernCardLayout;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.tv_phone_number)
    public TextView phoneNumberText;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.tv_western_card)
    public TextView westernCardText;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.tv_error)
    public TextView errorText;

    @ViewAnnotationsUtils.ViewMember(
            resourceId = R.id.ivSenderArrow)
    public ImageView senderArrow;

    /**
     * Null until values are set, read back or lazily created; hasData and the empty-state branch
     * of fillValues both depend on that.
     */
    @ViewAnnotationsUtils.Saved(
            fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public SenderWesternValues senderValues;

    /**
     * Read from the first styleable attribute in postInit. When true, no click listener is
     * installed and the arrow is hidden.
     */
    public boolean disabled = false;
    /**
     * When true, readValues returns before reading storage, so any pending JSON stays there for a
     * later read.
     */
    public boolean readValuesPaused = false;
    public SenderWesternUnionSelectedListener selectedListener;
    /**
     * Set asynchronously from the ticket callback in fillValues; until that callback runs,
     * validation receives false.
     */
    public boolean hasWesternUnionCountry = false;

    public SenderWesternUnionWidget(Context context) {
        super(context);
        init(null);
    }

    public SenderWesternUnionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public SenderWesternUnionWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public boolean hasData() {
        return senderValues != null;
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // The layout editor has no real context for attributes or listeners.
        if (isInEditMode())
            return;

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SenderWesternUnionWidget, 0, 0);
            // Index 0 is the only attribute read; if it is absent, the widget stays enabled.
            if (a.hasValue(0))
                disabled = a.getBoolean(0, false);
        } finally {
            if (a != null)
                a.recycle();
        }

        if (!disabled) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        // The listener is set on the widget and recursively on every descendant, so a tap on any
        // child view also opens the editor.
        if (!disabled)
            setClickListener(this, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTablet()) {
                        // getSenderWesternValues creates empty values if none exist, so the editor
                        // never receives null.
                        Fragment fragment = SenderWesternUnionWidgetFragment.newInstance(getId(), getSenderWesternValues());
                        replaceHimself(fragment, R.string.send_perevod_western_union);

                    } else {
                        SenderWesternUnionWidgetActivity.start(getContext(), getId(), getSenderWesternValues());
                    }

                }
            });
    }

    @Override
    public void fillValues() {
        senderArrow.setVisibility(disabled ? View.GONE : View.VISIBLE);
        if (this.senderValues != null) {
            // accsAccItem and accCode both set the chooser; when both are present, the accCode
            // call runs second and is the one applied last.
            if (this.senderValues.accsAccItem != null) {
                this.accountChooser.setAccount(this.senderValues.accsAccItem);
                this.accountChooser.setVisibility(View.VISIBLE);
                this.accountUndefinedLayout.setVisibility(View.GONE);
                this.accountChooser.requestLayout();
                this.accountChooser.invalidate();
            }
            if (!TextUtils.isEmpty(this.senderValues.accCode)) {
                this.accountChooser.setAccount(this.senderValues.accCode);
                this.accountChooser.setVisibility(View.VISIBLE);
                this.accountUndefinedLayout.setVisibility(View.GONE);
            }
            if (this.senderValues.birthCountry != null) {
                this.birthSelect.setData(this.senderValues.birthCountry);
                this.birthSelect.setVisibility(View.VISIBLE);
                this.countryUndefinedLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.senderValues.westernCardNumber)) {
                this.westernCardLayout.setVisibility(View.VISIBLE);
                this.westernCardText.setText(this.senderValues.westernCardNumber);
            } else this.westernCardLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(this.senderValues.phoneNumber)) {
                this.phoneNumberLayout.setVisibility(View.VISIBLE);
                this.phoneNumberText.setText(this.senderValues.phoneNumber);
            } else this.phoneNumberLayout.setVisibility(View.GONE);
        } else {
            // Empty state: the chooser is hidden and restricted by filters, and both "undefined"
            // placeholders are shown.
            this.birthSelect.setVisibility(View.GONE);

            // One filter group for each currency/type pair: RUR and USD, each with types 0, 2 and
            // 4, giving six groups in all.
            addAccountFilters("RUR", 0);
            addAccountFilters("RUR", 2);
            addAccountFilters("RUR", 4);
            addAccountFilters("USD", 0);
            addAccountFilters("USD", 2);
            addAccountFilters("USD", 4);

            this.accountChooser.setVisibility(View.GONE);
            this.countryUndefinedLayout.setVisibility(View.VISIBLE);
            this.accountUndefinedLayout.setVisibility(View.VISIBLE);
        }
        // The ticket is fetched on every fill. View changes are posted through runOnUiThread, and
        // only when the context is an Activity.
        RaltenorContract.Ticket.getTicket(getContext(), (context, response) -> {
            if (getContext() == null)
                return;
            // The flag is stored before the Activity check, so validation sees it even when no
            // view change is posted.
            hasWesternUnionCountry = response.hasWesternUnionCountry();
            if (getContext() instanceof Activity)
                ((Activity) getContext()).runOnUiThread(() -> {
                    if (hasWesternUnionCountry) {
                        birthSelect.setVisibility(View.GONE);
                        countryUndefinedLayout.setVisibility(View.GONE);
                    }
                });

        });
    }

    @Override
    public void readValues() {
        // Runs through TaskExecutor with the context as params[0].
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {

                if (readValuesPaused) return;

                final Context ctx = (Context) params[0];
                // The widget's view id is the storage key, matching the id given to the editor in
                // postInit.
                final String key = String.valueOf(getId());
                String json = RaltenorContract.AdditionData.getString(ctx, key);
                if (TextUtils.isEmpty(json))
                    return;

                // Removing the entry means each result is consumed once; a later readValues finds
                // nothing and returns early.
                RaltenorContract.AdditionData.remove(ctx, key);

                senderValues = ParserUtils.newGson().fromJson(json, SenderWesternValues.class);

                // The refill goes through the UI thread because this code runs on a background
                // task.
                fillValuesInUiThread();

                // The listener fires only for values that pass validate with the current country
                // flag.
                if (selectedListener != null && senderValues.validate(hasWesternUnionCountry) == null)
                    selectedListener.onSelected(senderValues);
            }
        }, getContext());

    }


    public void clearError() {
        // Does nothing unless the context is an Activity, the same rule setError follows.
        if (!(getContext() instanceof Activity))
            return;

        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    public void setReadValuesPause(boolean readValuesPause) {
        this.readValuesPaused = readValuesPause;
    }

    /**
     * Lazily creates empty values, so callers never get null; after this call, hasData returns
     * true.
     */
    public SenderWesternValues getSenderWesternValues() {
        if (senderValues == null) {
            senderValues = new SenderWesternValues();
        }
        return senderValues;
    }

    /**
     * Null is accepted and leads back to the empty state on refill.
     */
    public void setData(SenderWesternValues value) {
        senderValues = value;
        fillValuesInUiThread();
    }

    /**
     * Returns true and clears the message when validate gives null; otherwise it shows the string
     * resource that validate returned and returns false.
     */
    public boolean validateSender() {
        Integer stringId = getSenderWesternValues().validate(hasWesternUnionCountry);
        if (stringId == null) {
            clearError();
            return true;

        } else {
            setError(getContext().getString(stringId));
            return false;
        }
    }

    public void setError(String text) {
        if (!(getContext() instanceof Activity))
            return;

        if (TextUtils.isEmpty(text)) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(text);
            errorText.setVisibility(View.VISIBLE);
            // Brings the newly shown error into view.
            BaseFragmentUtils.scrollAndAnimate(errorText);
        }
    }

    /**
     * Depth-first: applies l to v and then to every descendant of each ViewGroup.
     */
    public void setClickListener(View v, OnClickListener l) {
        if (v != null) {
            v.setOnClickListener(l);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    setClickListener(((ViewGroup) v).getChildAt(i), l);
        }
    }


    public void setSelectedSenderListener(SenderWesternUnionSelectedListener listener) {
        selectedListener = listener;
    }


    /**
     * Adds one group that combines two notEqual filters, one on currency and one on type, sharing
     * one message. For example, ("RUR", 2) builds filters on currency "RUR" and type "2".
     */
    public final void addAccountFilters(String currency, int type) {
        AccountChooseAdditionalFilter filterCurr = AccountChooseAdditionalFilter.notEqual("currency", currency, getContext().getString(R.string.ne_sootvetstvuet_valute_spisaniya));
        AccountChooseAdditionalFilter filterType = AccountChooseAdditionalFilter.notEqual("type", String.valueOf(type), getContext().getString(R.string.ne_sootvetstvuet_valute_spisaniya));
        AccountChooseAndGroupAdditionalFilter additionalFilter = new AccountChooseAndGroupAdditionalFilter(getContext().getString(R.string.ne_sootvetstvuet_valute_spisaniya), filterCurr, filterType);
        accountChooser.addAnyAdditionalFilter(additionalFilter);

    }

}
