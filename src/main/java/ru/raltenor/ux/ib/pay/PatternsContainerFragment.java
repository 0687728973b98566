/*
 * Hosts a list of saved payment patterns in fl_leftContent and shows the selected pattern's detail
 * fragment in fl_mainContent. Selecting a row in PayPatternsFragment calls onSelectItem, which may
 * ask for confirmation, and then replaceDetail, which builds the detail fragment from the cursor
 * row through createDetailFragment. When a detail fragment reports a deletion, ContainerDelegate
 * sets pendingLoad and asks the list to update, and the next onSwapCursor uses selectedPosition,
 * childRestored and pendingLoad to decide whether to clear, reload or move the detail. A pre-draw
 * listener records the view height so updatePanelLayout can cap the expandable panel at half of it
 * in portrait.
 */
package ru.raltenor.ux.ib.pay;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.ExpandableLayout;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayDetailFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternUnionSendFragment;
import ru.raltenor.ux.tablet.TabletSessionActivity;

@DataChecker.DataCheckerContainer
public class PatternsContainerFragment extends BaseFragment {

    /**
     * Argument keys written by buildArgs and read back in onCreate; each key is written only when
     * its value is non-null, and the doc types key only for a non-empty array.
     */
    public static final String EXTRA_IB_PAY_RECEIVER = "extra_ib_pay_receiver";
    public static final String EXTRA_REG_ID = "extra_reg_id";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_DOC_TYPES = "extra_doc_types";
    /**
     * Menu state passed to the hosting TabletSessionActivity in onStart and taken back in onStop.
     */
    public static final int MENU_STATE_ID = R.string.shabloni;
    public static final String HANDLER_NAME = PatternsContainerFragment.class.getName();

    public static final String TAG = PatternsContainerFragment.class.getSimpleName();

    /**
     * These four values come from the arguments in onCreate; each stays null when its key was
     * absent, and all four are forwarded to the list fragment.
     */
    public IbPayReceiver receiver;
    public Long regId;
    public Long catId;
    public DocType[] docTypes;

    /**
     * Height of the root view measured in the pre-draw listener; while it is 0, updatePanelLayout
     * does nothing.
     */
    public int contentHeight;
    /**
     * Cursor index of the pattern shown in the detail pane, or -1 when none; onSelectItem ignores
     * a selection equal to it.
     */
    public int selectedPosition = -1;

    public PayPatternsFragment patternsFragment;
    @DataChecker.DataCheckerField
    public Fragment mainFragment;

    public View mainContent;
    public View templateNotFoundView;
    public ExpandableLayout panelLayout;
    public View changeStateButton;
    /**
     * One shared instance is handed to every detail fragment that accepts a delegate, so each
     * deletion is reported back to this container.
     */
    public ContainerDelegate delegate = new ContainerDelegate();
    // true while the patterns list was restored by the fragment manager and not yet reselected
    public boolean childRestored = false;
    // set after a pattern is deleted so the next cursor swap reloads the selected detail
    public boolean pendingLoad = false;

    public static final PatternsContainerFragment newInstance(Long regId, IbPayReceiver receiver, Long catId, DocType... docTypes) {
        PatternsContainerFragment fragment = new PatternsContainerFragment();
        fragment.setArguments(buildArgs(regId, receiver, catId, docTypes));
        return fragment;
    }

    /**
     * The receiver is stored as a Gson JSON string and the doc types as their enum names, e.g.
     * {IB_PAY_RUB, IB_CARD2CARD} becomes ["IB_PAY_RUB", "IB_CARD2CARD"], which onCreate maps back
     * with valueOf.
     */
    public static Bundle buildArgs(Long regId, IbPayReceiver receiver, Long catId, DocType... docTypes) {
        Bundle bundle = new Bundle();

        if (receiver != null) {
            bundle.putString(EXTRA_IB_PAY_RECEIVER,
                    ParserUtils.newGson().toJson(receiver));
        }

        if (regId != null) {
            bundle.putLong(EXTRA_REG_ID, regId);
        }

        if (catId != null) {
            bundle.putLong(EXTRA_CAT_ID, catId);
        }

        if (docTypes != null && docTypes.length > 0) {

            String[] array = new String[docTypes.length];

            for (int i = 0; i < docTypes.length; i++) {
                array[i] = docTypes[i].name();
            }

            bundle.putStringArray(EXTRA_DOC_TYPES, array);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        setUseProxyOnBackPressedToFragment(true);
        setHasRecreateViewOnConfigurationChange(true);

        // Reading only when the key exists keeps regId null rather than the 0 that getLong returns
        // for a missing key.
        if (args.containsKey(EXTRA_REG_ID)) {
            this.regId = args.getLong(EXTRA_REG_ID);
        }

        if (args.containsKey(EXTRA_IB_PAY_RECEIVER)) {
            this.receiver = ParserUtils.newGson().fromJson(args.getString(EXTRA_IB_PAY_RECEIVER),
                    IbPayReceiver.class);
        }

        if (args.containsKey(EXTRA_CAT_ID)) {
            this.catId = args.getLong(EXTRA_CAT_ID);
        }

        // DocType.valueOf throws IllegalArgumentException for a stored name that is not a DocType
        // constant.
        if (args.containsKey(EXTRA_DOC_TYPES)) {
            String[] array = getArguments().getStringArray(EXTRA_DOC_TYPES);
            docTypes = new DocType[array.length];

            for (int i = 0; i < array.length; i++) {
                docTypes[i] = DocType.valueOf(array[i]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patterns_container, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated so it does not keep firing against a
        // destroyed view.
        getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the host to be a TabletSessionActivity; onStop mirrors this check so
        // the set and remove calls stay paired.
        if (!isUserRecreateHint()) {
            ((TabletSessionActivity) getActivity()).setMenuState(MENU_STATE_ID);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!isUserRecreateHint()) {
            ((TabletSessionActivity) getActivity()).removeMenuState(MENU_STATE_ID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset so a new view is not sized with the height of the previous one before the listener
        // measures it again.
        contentHeight = 0;
        mainContent = view.findViewById(R.id.fl_mainContent);
        templateNotFoundView = view.findViewById(R.id.textView_templateNotFound);
        panelLayout = (ExpandableLayout) view.findViewById(R.id.ll_panelExpandableEx);
        changeStateButton = view.findViewById(R.id.ib_changePanelExpandableStateEx);


        // After recreation the child fragment manager already holds the list; reusing it and
        // setting childRestored stops the first cursor swap from changing the restored detail.
        patternsFragment = (PayPatternsFragment) getChildFragmentManager().findFragmentById(R.id.fl_leftContent);

        if (patternsFragment == null) {


            patternsFragment = PayPatternsFragment.newInstance(regId, receiver, catId, docTypes);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.replace(R.id.fl_leftContent,
                    patternsFragment
            );

            transaction.commit();
        } else {
            childRestored = true;
        }

        // The delegate is set on both a new and a restored list fragment.
        patternsFragment.setDelegate(new PayPatternsFragment.PayPatternsDelegate() {

            @Override
            public void onSelectItem(final Cursor cursor, final int position, final IbPayReceiver receiver, final Long regId) {

                if (position == selectedPosition) return;
                // A user selection ends the restored state, so later cursor swaps are handled
                // again.
                childRestored = false;

                if (mainFragment != null) {

                    // A detail fragment that reports entered data is not replaced at once:
                    // confirming calls replaceDetail, cancelling moves the list selection back to
                    // selectedPosition, and the return makes the replacement wait for the dialog.
                    if (mainFragment instanceof HasDataInterface) {
                        if (((HasDataInterface) mainFragment).hasData()) {

                            final String title = getString(R.string.nekotorie_polya_formi_bili_zapolneni);
                            final String msg = getString(R.string.pokinut_razdel_);
                            final String cancelTitle = getString(R.string.ostatsya);
                            final String successTitle = getString(R.string.pokinut);

                            final AlertDialogFragment.OnSuccessListener successListener = new AlertDialogFragment.OnSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    replaceDetail(cursor, position);
                                }
                            };

                            final AlertDialogFragment.OnCancelListener cancelListener = new AlertDialogFragment.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    patternsFragment.setSelectedItem(selectedPosition);
                                }
                            };

                            new AlertDialogFragment.Builder()
                                    .setTitle(title)
                                    .setMessage(msg)
                                    .setSuccessListener(successTitle, successListener)
                                    .setCancelListener(cancelTitle, cancelListener)
                                    .setShowCancelButton(true)
                                    .setShowSuccessButton(true)
                                    .show(PatternsContainerFragment.this.getActivity());
                            return;
                        }
                    }
                } else {

                    // With no detail shown yet, the placeholder text is hidden in a posted
                    // runnable before the first detail is added.
                    if (templateNotFoundView.getVisibility() == View.VISIBLE) {

                        templateNotFoundView.post(new Runnable() {
                            @Override
                            public void run() {
                                templateNotFoundView.setVisibility(View.GONE);
                            }
                        });

                    }

                    updatePanelLayout(true);
                }


                replaceDetail(cursor, position);
            }

            @Override
            public void onSwapCursor(Cursor cursor) {
                // Only a non-null cursor with a live, not-restored detail is handled: an empty
                // cursor removes the detail and shows the placeholder; an index still in range is
                // reloaded only after a deletion; an index past the end moves to the last row,
                // e.g. selection 4 with a new count of 4 selects and loads row 3.
                if (cursor != null) {
                    if (mainFragment != null && !childRestored) {
                        if (cursor.getCount() == 0) {
                            selectedPosition = -1;
                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            transaction.remove(mainFragment);

                            transaction.commit();
                            mainFragment = null;
                            getView().findViewById(R.id.textView_templateNotFound).
                                    setVisibility(View.VISIBLE);
                        } else if (selectedPosition < cursor.getCount()) {
                            // After a deletion the same index holds a different pattern, e.g. row
                            // 2 of 5 deleted leaves 4 rows and row 2 is reloaded with the pattern
                            // that followed it.
                            if (pendingLoad) {
                                patternsFragment.setSelectedItem(selectedPosition);
                                replaceDetail(cursor, selectedPosition);
                            }
                        } else {
                            int selectedPosition = cursor.getCount() - 1;
                            patternsFragment.setSelectedItem(selectedPosition);
                            replaceDetail(cursor, selectedPosition);
                        }
                    }
                }
                // Cleared on every swap, including a null cursor, so a deletion affects only the
                // next swap.
                pendingLoad = false;
            }
        }
        );

        // On recreation the detail is taken back from the fragment manager, and the placeholder is
        // hidden when one exists.
        mainFragment = getChildFragmentManager().findFragmentById(R.id.fl_mainContent);
        if (mainFragment != null) {
            View notFoundTeplate = view.findViewById(R.id.textView_templateNotFound);

            notFoundTeplate.setVisibility(View.GONE);
        }

        this.getView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    /**
     * Runs before each draw, records the root height and resizes the panel without animation;
     * returning true lets the draw go ahead.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (getView() == null) return true;
            contentHeight = getView().getHeight();
            updatePanelLayout(false);

            return true;
        }
    };

    /**
     * Acts only in portrait with a detail shown, a measured height and a panel; it makes the
     * detail container's parent and the toggle button visible if hidden, then caps the panel at
     * half the height, e.g. 1200 px gives 600.
     */
    public final void updatePanelLayout(boolean isAnimate) {
        if (isPortrait() && mainFragment != null && contentHeight != 0 && panelLayout != null) {

            View view = (View) mainContent.getParent();

            if (view.getVisibility() != View.VISIBLE) {
                changeStateButton.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                view.requestLayout();
            }

            panelLayout.setMaxHeight(contentHeight / 2, isAnimate);
        }
    }

    /**
     * selectedPosition is stored before the fragment is built, so the cancel listener and
     * onSwapCursor refer to the new row; replace drops the previous detail.
     */
    public final void replaceDetail(Cursor cursor, int position) {
        selectedPosition = position;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        mainFragment = createDetailFragment(cursor, position);

        transaction.replace(R.id.fl_mainContent,
                mainFragment

        );

        transaction.commit();
    }

    /**
     * Moves the cursor to the row and reads its type, doc JSON and label, and maps the row to an
     * IbDocPattern; the type is uppercased with Locale.ROOT, so "ib_pay_rub" maps to IB_PAY_RUB on
     * any device locale.
     */
    public final Fragment createDetailFragment(Cursor cursor, int position) {

        cursor.moveToPosition(position);

        String typeObjStr = ParserUtils.getColumnStr(cursor, "type");
        String docObjStr = ParserUtils.getColumnStr(cursor, "doc");
        String patternName = ParserUtils.getColumnStr(cursor, "label");
        IbDocPattern pattern = ParserUtils.mapCursor(cursor, IbDocPattern.class);

        Gson gson = ParserUtils.newGson();

        switch (DocType.valueOf(typeObjStr.toUpperCase(Locale.ROOT))) {
            case IB_PAY_RUB: {

                OutsidePayRubDetailFragment fragment = OutsidePayRubDetailFragment.newInstance(pattern,
                        gson.fromJson(docObjStr, IbPayRub.class));
                fragment.setDelegate(delegate);

                return fragment;
            }
            case IB_INSIDE_PAY_RUB: {
                InsidePayRubDetailFragment fragment = (InsidePayRubDetailFragment) InsidePayRubDetailFragment.newInstance(pattern,
                        gson.fromJson(docObjStr, IbInsidePayRub.class));
                fragment.setDelegate(delegate);

                return fragment;
            }
            // This type also receives the container's receiver, the row label and regId.
            case IB_CARD_PAY: {
                TypePayDetailFragment fragment = TypePayDetailFragment.newInstance(receiver, patternName, pattern,
                        gson.fromJson(docObjStr, IbTypePay.class), regId);
                fragment.setDelegate(delegate);

                return fragment;
            }
            // This case is the only one that sets no delegate, so a deletion from this detail does
            // not go through ContainerDelegate.
            case IB_CARD2CARD: {
                return CardToCardFragment.newInstance(gson.fromJson(docObjStr, IbCard2Card.class), pattern);
            }
            case IB_WESTERN_UNION: {

                WesternUnionSendFragment fragment = WesternUnionSendFragment
                        .newInstance(pattern);
                fragment.setDelegate(delegate);

                return fragment;
            }
            // Any DocType without a case here, such as IB_OUR_ACC_TRANSFER, gets an empty
            // fragment.
            default: {
                return BlankFragment.newInstance();
            }
        }
    }

    /**
     * The remote callbacks required by BaseFragment do nothing here.
     */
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
     * onDelete sets pendingLoad and clears childRestored before asking the list to update, so the
     * refreshed cursor delivered to onSwapCursor reloads or moves the detail.
     */
    public class ContainerDelegate implements OutsidePayRubDetailFragment.Delegate,
            InsidePayRubDetailFragment.Delegate,
            TypePayDetailFragment.Delegate,
            WesternUnionSendFragment.Delegate {

        @Override
        public void onDelete() {
            PatternsContainerFragment.this.pendingLoad = true;
            PatternsContainerFragment.this.childRestored = false;
            PatternsContainerFragment.this.patternsFragment.update();
        }
    }

}
