/*
 * Offers three buttons that open history results, history by period and the patterns screen
 * through PayRouter, each passing the receiver, category, reg id and doc types filter. newInstance
 * stores these values in the arguments, onCreate reads them back through readArguments, and the
 * options menu hides every item. The patterns button's visibility can be set before or after the
 * view exists, because it is kept in buttonVisibility and applied in onCreateView.
 */
package ru.raltenor.ux.ib.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;

public class PayActionsFragment extends BaseFragment {

    public static final String TAG = PayActionsFragment.class.getSimpleName();

    /**
     * Same key strings as in PatternsContainerFragment.
     */
    public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
    public static final String EXTRA_REG_ID = "extra_reg_id";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_DOC_TYPES = "extra_doc_types";


    public IbPayReceiver receiver;
    public DocType[] docTypes;
    public Long catId;
    public Long regId;

    public Button shablonyButton;
    /**
     * Kept so a visibility set before onCreateView is applied once the view is built.
     */
    public int buttonVisibility = View.VISIBLE;

    /**
     * Parameters come in the order receiver, catId, regId, unlike
     * PatternsContainerFragment.buildArgs; the doc types are stored by enum name.
     */
    public static PayActionsFragment newInstance(IbPayReceiver receiver, Long catId, Long regId,
                                                 DocType... docTypes) {

        PayActionsFragment fragment = new PayActionsFragment();
        Bundle bundle = new Bundle();

        if (receiver != null) {
            bundle.putString(EXTRA_IB_PAY_RECEIVER,
                    ParserUtils.newGson().toJson(receiver));
        }

        if (catId != null) {
            bundle.putLong(EXTRA_CAT_ID, catId);
        }

        if (regId != null) {
            bundle.putLong(EXTRA_REG_ID, regId);
        }

        if (docTypes != null && docTypes.length > 0) {

            String[] array = new String[docTypes.length];

            for (int i = 0; i < docTypes.length; i++) {
                array[i] = docTypes[i].name();
            }

            bundle.putStringArray(EXTRA_DOC_TYPES, array);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves every field null when there are no arguments, and each one null when its key is
     * absent; DocType.valueOf throws on an unknown name.
     */
    public final void readArguments() {

        if (getArguments() == null) return;

        if (getArguments().containsKey(EXTRA_IB_PAY_RECEIVER)) {
            this.receiver = ParserUtils.newGson()
                    .fromJson(getArguments().getString(EXTRA_IB_PAY_RECEIVER), IbPayReceiver.class);
        }

        if (getArguments().containsKey(EXTRA_CAT_ID)) {
            this.catId = getArguments().getLong(EXTRA_CAT_ID);
        }

        if (getArguments().containsKey(EXTRA_REG_ID)) {
            this.regId = getArguments().getLong(EXTRA_REG_ID);
        }

        if (getArguments().containsKey(EXTRA_DOC_TYPES)) {
            String[] array = getArguments().getStringArray(EXTRA_DOC_TYPES);

            docTypes = new DocType[array.length];

            for (int i = 0; i < array.length; i++) {
                docTypes[i] = DocType.valueOf(array[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments();
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);

        if (menu == null) return;

        // Runs after the superclass has filled the menu, so each item present at that point is
        // hidden.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_actions, null);

        Button historyLast10ByAllPayReceivers = (Button) view.findViewById(R.id.button_Poslednie10);
        historyLast10ByAllPayReceivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button passes null for the reg id and the next argument, while the period
                // button below passes regId.
                PayRouter.showPayHistoryResult(PayActionsFragment.this, R.string.istoriya,
                        receiver, catId, null, null,
                        docTypes);
            }
        });

        Button historyByAllPayReceivers = (Button) view.findViewById(R.id.button_ZaPeriod);
        historyByAllPayReceivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayRouter.showPayHistory(PayActionsFragment.this, R.string.istoriya,
                        receiver, catId, regId, docTypes);
            }
        });

        shablonyButton = (Button) view.findViewById(R.id.button_Shablony);
        shablonyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayRouter.showPayPatterns(PayActionsFragment.this, R.string.shabloni,
                        regId, receiver, catId, docTypes);
            }
        });

        // The header text view follows the stored visibility only here, when the view is created.
        shablonyButton.setVisibility(buttonVisibility);
        view.findViewById(R.id.textView_HeaderShablony).setVisibility(buttonVisibility);

        return view;
    }

    @Override
    public void onRemoteRunning(int actionId, Bundle requestBundle) {

    }

    @Override
    public void onRemoteFinished(int actionId, Bundle requestBundle) {

    }

    @Override
    public void onRemoteError(int actionId, Bundle requestBundle) {

    }

    /**
     * Stores the value and updates the button if it already exists, but not the header; returns
     * this for chaining after newInstance.
     */
    public PayActionsFragment setVisibilityButtonShablony(int visibility) {
        buttonVisibility = visibility;
        if(shablonyButton != null){
           shablonyButton.setVisibility(visibility);
        }
        return this;
    }
}
