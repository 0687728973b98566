/*
 * A custom view that lets the user pick one of their accounts and then shows that choice. Tapping
 * it opens an account chooser, as a dialog on tablets or a separate activity otherwise, keyed by
 * this view's id. readValues later picks the chosen account up from AdditionData storage under
 * that same id, as a JSON list. It stores the account in accItem and passes it to
 * widgetUpdatedListener. postInit reads the title, image and disabled message from XML attributes,
 * and the use* flags are copied into the chooser parameters on every tap.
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

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.AccountChooseActivity;
import ru.raltenor.ux.ib.pay.AccountChooseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseParams;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selectouraccount)
public class SelectOurAccountWidget extends BaseWidget {

    public static final String TAG = SelectOurCardWidget.class.getSimpleName();

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_text)
    public TextView textView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.gridElementImage)
    public ImageView imageView;
    /**
     * Saved as an object by the annotation-driven state handling; null means nothing is chosen,
     * and hasData then returns false.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public AccsAccItem accItem;

    /**
     * Decides what a tap does: open the chooser when true, otherwise show disabledClickMessage if
     * there is one.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.BOOLEAN)
    public boolean enabled = true;
    public String title;
    public String disabledClickMessage;
    /**
     * While true, readValues neither reads nor removes the stored JSON, so a later read with the
     * pause cleared can still consume it.
     */
    public boolean readValuesPaused = false;

    public boolean useMinOtb = true;
    public boolean useMinBalance = false;
    public boolean useCheckActiveCard = true;
    public boolean useCheckExpiredCard = true;

    /**
     * The most recent tablet chooser dialog, kept so it can be dismissed once an account is
     * selected.
     */
    public DialogFragment dialog = null;

    public SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener = null;

    public SelectOurAccountWidget(Context context) {
        super(context);
        init(null);
    }

    public SelectOurAccountWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public SelectOurAccountWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AccsAccItem getAccItem() {
        return accItem;
    }

    @Override
    public boolean hasData() {
        return accItem != null ? accItem.hasData() : false;
    }

    @Override
    public void fillValues() {
    }

    @Override
    public void postInit(AttributeSet attrs) {
        TypedArray a = null;
        try {
            // The indexes 0 to 3 below are positions inside R.styleable.SelectOurAccountWidget,
            // not raw attribute ids.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SelectOurAccountWidget);

            a.getString(0);
            title = a.getString(2);
            disabledClickMessage = a.getString(3);

            if (a.hasValue(1)) {
                int imageId = a.getResourceId(1, -1);
                // The default is -1, so the image is replaced only when a positive resource id was
                // given; otherwise the layout's own image stays.
                if (imageId > 0) {
                    imageView.setImageResource(imageId);
                }
            }

        } finally {
            // Recycling in finally returns the TypedArray to its pool even if one of the lookups
            // throws.
            if (a != null) {
                a.recycle();
            }
        }

        textView.setText(title);
        textView.setEnabled(enabled);

        // The layout editor gets no click handling, since a tap would start activities and
        // dialogs.
        if (!isInEditMode()) {
            // Installs the wrapper with no delegate, so taps open the chooser even if no outside
            // listener is ever set.
            super.setOnClickListener(new AccountClickListener(null));
        }
    }

    public void setFilterAccount(AccsAccItem account) {
    }

    @Override
    public void readValues() {
        // The context is handed to the task as params[0] and read back from there.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                if (!readValuesPaused) {
                    Context context = (Context) params[0];
                    // The view id is the storage key, the same id the chooser receives in onClick,
                    // so two widgets with one id would share a slot.
                    String key = String.valueOf(getId());
                    String accItemJson = RaltenorContract.AdditionData.getString(context, key);
                    if (TextUtils.isEmpty(accItemJson)) {
                        return;
                    }
                    // The entry is removed before parsing, so each stored value is consumed once,
                    // even when it turns out to be malformed.
                    RaltenorContract.AdditionData.remove(context, key);
                    Gson gson = ParserUtils.newGson();
                    ArrayList<AccsAccItem> list = null;
                    try {
                        list = gson.fromJson(accItemJson, new TypeToken<ArrayList<AccsAccItem>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        Logger.e(e);
                    }
                    // Exactly one element is accepted: "[]", a list of two, or a parse failure all
                    // call setAccItem(null), which clears any earlier choice.
                    setAccItem(list != null && list.size() == 1 ? list.get(0) : null);

                }
            }
        }, getContext());
    }

    public void setAccItem(AccsAccItem accItem) {
        this.accItem = accItem;
        fillValuesInUiThread();
        // The listener is told about every assignment, including null.
        if (widgetUpdatedListener != null) {
            widgetUpdatedListener.updated(SelectOurAccountWidget.this, accItem);
        }
    }

    public void setDisabledClickMessage(String message) {
        disabledClickMessage = message;
    }

    public void setEnabledWidget(boolean enabled) {
        this.enabled = enabled;
        // Posts the change so it runs on the view's thread; the field is read only when the
        // runnable runs, so rapid calls end with the last value.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setEnabled(SelectOurAccountWidget.this.enabled);
            }
        });

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Wraps l so the chooser logic runs first and l after it; passing null keeps the chooser
        // logic and drops any earlier outside listener.
        super.setOnClickListener(new AccountClickListener(l));
    }

    public void setReadValuesPause(boolean readValuesPause) {
        this.readValuesPaused = readValuesPause;
    }

    public void setUseCheckActiveCard(boolean useCheckActiveCard) {
        this.useCheckActiveCard = useCheckActiveCard;
    }

    public void setUseCheckExpiredCard(boolean useCheckExpiredCard) {
        this.useCheckExpiredCard = useCheckExpiredCard;
    }

    public void setUseMinBalance(boolean useMinBalance) {
        this.useMinBalance = useMinBalance;
    }

    public void setUseMinOtb(boolean useMinOtb) {
        this.useMinOtb = useMinOtb;
    }

    public void setWidgetUpdatedListener(SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener) {
        this.widgetUpdatedListener = widgetUpdatedListener;
    }

    /**
     * The click handler every tap goes through; it runs the widget's own logic and then the
     * optional delegate.
     */
    public class AccountClickListener implements OnClickListener {

        public final OnClickListener delegate;

        public AccountClickListener(OnClickListener l) {
            delegate = l;
        }

        @Override
        public void onClick(View v) {
            if (enabled) {
                AccountChooseParams params = new AccountChooseParams();
                params.currency = "ANY";
                params.hint = getContext().getString(R.string.viberite_schet);
                params.accountType = -1;
                params.useMinOtb = true;
                params.useMinBalance = false;
                params.useCheckActiveCard = true;
                params.useCheckExpiredCard = true;
                params.minOtb = 0.01;
                params.minBalance = null;

                // The widget's own flags replace the values just set, while minOtb stays 0.01 and
                // minBalance stays null.
                params.useMinOtb = useMinOtb;
                params.useMinBalance = useMinBalance;
                params.useCheckActiveCard = useCheckActiveCard;
                params.useCheckExpiredCard = useCheckExpiredCard;

                // On tablets a dialog carries a callback that reads the result at once; elsewhere
                // the activity is started with this view's id, and its choice is found under that
                // id when readValues next runs.
                if (isTablet()) {
                    AccountChooseFragment.OnAccountSelectedCallback callback = new AccountChooseFragment.OnAccountSelectedCallback() {

                        @Override
                        public void onAccountSelected() {
                            // readValues reads the entry the chooser stored under getId(), then
                            // the dialog is closed.
                            readValues();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    };

                    // The dialog needs a BaseFragmentActivity; with any other context the tap
                    // opens nothing and dialog keeps its earlier value.
                    if (getContext() instanceof BaseFragmentActivity) {
                        BaseFragmentActivity base = (BaseFragmentActivity) getContext();
                        dialog = SelectOurAccountDialogFragment.showDialog(base, params, getId(), callback);
                    }

                } else {
                    AccountChooseActivity.start(getContext(), getId(), params);
                }
            } else if (!TextUtils.isEmpty(disabledClickMessage)) {
                if (getContext() != null && getContext() instanceof BaseFragmentActivity) {
                    BaseFragmentActivity base = (BaseFragmentActivity) getContext();
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
                    builder.setMessage(disabledClickMessage);
                    builder.show(base);
                }
            }
            // The delegate runs on every tap, whether enabled or not.
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}
