/*
 * Shows a summary of a ruble payment's status and details as HTML text, opens an editor when
 * tapped, and takes the edited result back. On phones a tap starts
 * OutsidePayRubStatusWidgetActivity with this view's id and the values. On tablets the view
 * replaces itself with OutsidePayRubStatusWidgetFragment. The editor writes its result as JSON
 * into RaltenorContract.AdditionData under the widget id as a string. readValues later reads that
 * entry on a background task, deletes it, and refills the text on the UI thread.
 * statusPayRubValues is the shared state: it is created lazily, replaced by the setter, and saved
 * in the state bundle.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_outside_pay_rub_type)
public class OutsidePayRubStatusWidget extends BaseWidget {

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_tipPlateja)
    public TextView tipView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_errorTypePlateja)
    public TextView errorView;

    /**
     * Stays null until getStatusPayRubValues, setStatusPayRubValues or readValues assigns it, so
     * hasData and saveDataState treat null as "no data".
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public EditStatusPayRubValues statusPayRubValues;

    /**
     * Read inside the background task that readValues schedules and written by setReadValuesPause.
     */
    public boolean readValuesPaused = false;

    public OutsidePayRubStatusWidget(Context context) {
        super(context);
        // Each constructor passes its attrs on to init; none exist here, so null is passed.
        init(null);
    }

    public OutsidePayRubStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public OutsidePayRubStatusWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void clearError() {
        // Does nothing unless the context is an Activity. Posting to the view's queue makes the
        // view change run on the UI thread.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                errorView.setText("");
                errorView.setVisibility(GONE);
            }
        });
    }

    /**
     * Returns "" for a null value or an empty string, so a missing field adds no line. Any other
     * value, including a number such as 0, gives a line break, the upper-cased bold label and the
     * value. For example, label text "Oktmo" and value "123" give "<BR /><b>OKTMO </b>123".
     */
    public String createPayStatusStringLine(int nameResId, Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            if (TextUtils.isEmpty((String) value)) {
                return "";
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<BR />");
        sb.append("<b>");
        sb.append(getResources().getText(nameResId).toString().toUpperCase());
        sb.append(" </b>");
        sb.append(value);
        return sb.toString();
    }

    @Override
    public void fillValues() {
        // In a layout preview there is no data to show.
        if (isInEditMode()) {
            return;
        }
        EditStatusPayRubValues values = getStatusPayRubValues();

        String resultText = "";
        // An empty status picks the "no status" text, and "13" and "24" pick their own texts. Any
        // other non-empty status leaves the heading empty, but the detail lines below are still
        // added.
        if (TextUtils.isEmpty(values.payStatus)) {
            resultText = getContext().getResources().getText(R.string.nebudjetniy_platej_bez_statusa).toString();
        } else {
            if (values.payStatus.equals("13")) {
                resultText = getContext().getResources().getText(R.string.nalogoviy_platej_status_13).toString();
            } else if (values.payStatus.equals("24")) {
                resultText = getContext().getResources().getText(R.string.inie_plateji_v_budjet_status_24).toString();
            }
        }

        // Detail lines are shown only for a non-empty status. This break separates the heading
        // from the first field, which brings its own leading break.
        if (!TextUtils.isEmpty(values.payStatus)) {
            resultText += "<BR />";

            resultText += createPayStatusStringLine(R.string.kbk, values.kbk.description);
            resultText += createPayStatusStringLine(R.string.oktmo, values.oktmo);
            resultText += createPayStatusStringLine(R.string.osnovanie, values.basis.description);
            resultText += createPayStatusStringLine(R.string.nalogoviy_period, values.period.code);
            resultText += createPayStatusStringLine(R.string.nomer_documenta, values.number);
            resultText += createPayStatusStringLine(R.string.data_dokumenta, values.docDate);
            resultText += createPayStatusStringLine(R.string.tip_plateja, values.type.description);
            resultText += createPayStatusStringLine(R.string.uip, values.uip);
            resultText += createPayStatusStringLine(R.string.ocherednost_plateja, values.queue);
        }
        // Html.fromHtml turns the <BR /> and <b> tags built above into line breaks and bold text.
        tipView.setText(Html.fromHtml(resultText));
    }

    public EditStatusPayRubValues getStatusPayRubValues() {
        // Creating the object on first access means callers, including the click handler, never
        // get null.
        if (statusPayRubValues == null) {
            statusPayRubValues = new EditStatusPayRubValues();
        }
        return statusPayRubValues;
    }

    @Override
    public boolean hasData() {
        // Reports false without creating an empty values object.
        if (statusPayRubValues != null) {
            return statusPayRubValues.hasData();
        }
        return false;
    }

    @Override
    public void postInit(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone path starts a separate screen. Its result comes back only through
                // AdditionData, which readValues picks up.
                if (!isTablet()) {
                    OutsidePayRubStatusWidgetActivity.start(getContext(),
                            getId(),
                            getStatusPayRubValues());
                } else {
                    Fragment  fragment = OutsidePayRubStatusWidgetFragment.newInstance(getId(),
                                    getStatusPayRubValues());
                    // The tablet path swaps this widget for the edit fragment in place, titled
                    // with the payment-type string.
                    replaceHimself(fragment, R.string.tip_plateja);
                }
            }
        });
    }

    /**
     * Picks up values stored under the widget id by the edit screen and removes them from storage.
     */
    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                // The pause flag is checked when the task runs, not when it is scheduled.
                if (readValuesPaused) {
                    return;
                }
                // params[0] is the context given as the trailing argument to TaskExecutor.execute.
                Context context = (Context) params[0];
                // Must match the key the fragment's saveResult writes: the widget id as a decimal
                // string.
                String key = String.valueOf(getId());
                String value = RaltenorContract.AdditionData.getString(context, key);
                // With no stored entry, the current values are kept unchanged.
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                // The entry is deleted before it is parsed, so a stored result is applied at most
                // once.
                RaltenorContract.AdditionData.remove(context, key);
                EditStatusPayRubValues statusPayRubValues
                        = ParserUtils.newGson().fromJson(value, EditStatusPayRubValues.class);
                setStatusPayRubValues(statusPayRubValues);
                fillValuesInUiThread();
            }
        }, getContext());
    }

    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();
        if (statusPayRubValues != null) {
            // With no values the returned bundle is empty, since nothing is stored under
            // "editStatusPayRubValues".
            bundle.putBundle("editStatusPayRubValues", statusPayRubValues.saveDataState());
        }
        return bundle;
    }

    public void setError(final String error) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // A null or empty message hides the error view, the same as clearError.
                if (TextUtils.isEmpty(error)) {
                    errorView.setText("");
                    errorView.setVisibility(GONE);
                    return;
                }
                errorView.setText(error);
                errorView.setVisibility(VISIBLE);
                // Scrolls to the newly shown error so the user sees it.
                BaseFragmentUtils.scrollAndAnimate(errorView);
            }
        });
    }

    /** While paused, readValues() leaves stored values untouched. */
    public void setReadValuesPause(boolean pause) {
        this.readValuesPaused = pause;
    }

    public void setStatusPayRubValues(EditStatusPayRubValues statusPayRubValues) {
        this.statusPayRubValues = statusPayRubValues;
        fillValuesInUiThread();
    }

    public boolean validateValues() {
        // Needs statusPayRubValues to be set, because validate is called on the field directly.
        // validate returns a string resource id on failure and null on success.
        Integer errorTextResId = statusPayRubValues.validate();
        if (errorTextResId != null) {
            setError(getContext().getString(errorTextResId));
            return false;
        }
        clearError();
        return true;
    }

}
