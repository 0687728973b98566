package ru.raltenor.ux.ib.dep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.lang.annotation.Annotation;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * Details of one deposit. A multi-currency deposit shows its common data, totals and each
 * currency part. On tablets, unless actions are hidden, the deposit actions follow the details,
 * since there is no actions tab there.
 */
public class DepDetailsFragment extends BaseFragment {

    public static final String TAG = DepDetailsFragment.class.getSimpleName();

    public static final String EXTRA_DEPOSIT = "extra_deposit";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";
    public static final String EXTRA_HIDE_ACTIONS = "extra_hide_actions";

    public static final String ACTIONS_FRAGMENT_TAG = "dep_actions";

    public Deposit deposit;
    public IdepMultiCurrencyDeposit multiDeposit;
    public boolean hideActions;
    public AQuery query;

    public static DepDetailsFragment newInstance(Deposit deposit, IdepMultiCurrencyDeposit multiDeposit, boolean hideActions) {
        DepDetailsFragment f = new DepDetailsFragment();
        Bundle args = new Bundle();
        if (deposit != null) {
            args.putSerializable(EXTRA_DEPOSIT, deposit);
        }
        if (multiDeposit != null) {
            args.putSerializable(EXTRA_MULTI_DEPOSIT, multiDeposit);
        }
        args.putBoolean(EXTRA_HIDE_ACTIONS, hideActions);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deposit = (Deposit) getArguments().getSerializable(EXTRA_DEPOSIT);
            multiDeposit = (IdepMultiCurrencyDeposit) getArguments().getSerializable(EXTRA_MULTI_DEPOSIT);
            hideActions = getArguments().getBoolean(EXTRA_HIDE_ACTIONS, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dep_details, container, false);
        query = BaseFragmentUtils.aq(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout info = (LinearLayout) query.id(R.id.ll_depInfo).getView();
        info.removeAllViews();

        if (multiDeposit != null) {
            Deposit main = multiDeposit.idepRUR != null ? multiDeposit.idepRUR : deposit;
            if (main != null) {
                query.id(R.id.tv_depTitle).visible().text(getString(R.string.multivalutniy_x, main.contractNumber));
                info.addView(createDepositWidget(main, FormWidget.FormField2.class));
            }
            bindTotals(info);
            addPart(info, multiDeposit.idepRUR);
            addPart(info, multiDeposit.idepUSD);
            addPart(info, multiDeposit.idepEUR);
        } else if (deposit != null) {
            query.id(R.id.tv_depTitle).gone();
            info.addView(createDepositWidget(deposit, FormWidget.FormField.class));
        }

        if (isTablet() && !hideActions && deposit != null) {
            if (getChildFragmentManager().findFragmentByTag(ACTIONS_FRAGMENT_TAG) == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_depActions, DepActionsFragment.newInstance(deposit, multiDeposit), ACTIONS_FRAGMENT_TAG)
                        .commit();
            }
        } else {
            query.id(R.id.fl_depActions).gone();
        }
    }

    public final View createDepositWidget(Deposit dep, Class<? extends Annotation> annotationClass) {
        ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
        params.setAnnotationClass(annotationClass);
        // Rows without a value are left out.
        params.setNullAccepted(false);
        FormDocumentWidget widget = new FormDocumentWidget(getActivity(), dep, params);
        widget.setFormBinder(new DepositBinder());
        return widget;
    }

    /**
     * Totals of a multi-currency deposit, counted in roubles.
     */
    public final void bindTotals(LinearLayout info) {
        if (multiDeposit.totals == null) return;
        String curr = getCurrName(multiDeposit.idepRUR != null ? multiDeposit.idepRUR.currency : null);
        addAmountRow(info, R.string.nachalnaya_summa, multiDeposit.totals.initAmount, curr);
        addAmountRow(info, R.string.terushaya_summa_vklada, multiDeposit.totals.currentAmount, curr);
        addAmountRow(info, R.string.nachislennie_procenti, multiDeposit.totals.percentAmount, curr);
        addAmountRow(info, R.string.viplachennie_procenti, multiDeposit.totals.paidAmount, curr);
    }

    public final void addAmountRow(LinearLayout container, int nameId, Double amount, String curr) {
        if (amount == null) return;
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_namevalue, container, false);
        ((TextView) row.findViewById(R.id.text1)).setText(nameId);
        ((TextView) row.findViewById(R.id.text2)).setText(cleanNumberDouble(amount) + " " + curr);
        container.addView(row);
    }

    public final void addPart(LinearLayout info, Deposit part) {
        if (part == null) return;
        TextView title = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_dep_part_title, info, false);
        title.setText(part.accDep + " (" + part.currency + ")");
        info.addView(title);
        info.addView(createDepositWidget(part, FormWidget.FormField3.class));
    }

    /**
     * Formats amounts with the deposit's currency, rates as percents, dates and flags.
     */
    public class DepositBinder extends FormDocumentWidget.FormAnnotationBinder {
        @Override
        public boolean bindValue(View view, Object source, int nameId) {
            if (!(source instanceof Deposit)) return false;
            Deposit dep = (Deposit) source;
            TextView value = (TextView) view.findViewById(R.id.text2);
            String curr = getCurrName(dep.currency);
            switch (nameId) {
                case R.string.tekushiy_ostatok:
                    value.setText(cleanNumberDouble(dep.amount) + " " + curr);
                    return true;
                case R.string.nachalnaya_summa:
                    value.setText(cleanNumberDouble(dep.initAmount) + " " + curr);
                    return true;
                case R.string.nachislennie_procenti:
                    value.setText(cleanNumberDouble(dep.percentAmount) + " " + curr);
                    return true;
                case R.string.viplachennie_procenti:
                    value.setText(cleanNumberDouble(dep.paidPercentAmount) + " " + curr);
                    return true;
                case R.string.stavka_po_vkladu:
                case R.string.stavka_percent:
                    value.setText(cleanNumberDouble(dep.rate) + "%");
                    return true;
                case R.string.data_okonchaniya:
                    value.setText(DateUtils.convert(dep.dateClose, DateUtils.DDMMYYYY_FORMAT));
                    return true;
                case R.string.data_razmesheniya:
                    value.setText(DateUtils.convert(dep.dateOpen, DateUtils.DDMMYYYY_FORMAT));
                    return true;
                case R.string.valuta_vklada:
                    value.setText(curr);
                    return true;
                case R.string.viplata_procentov:
                    value.setText(Boolean.TRUE.equals(dep.percentAtTheEnd)
                            ? R.string.dep_percent_at_end : R.string.dep_percent_monthly);
                    return true;
                case R.string.prolongatsiya:
                    value.setText(Boolean.TRUE.equals(dep.prolongational) ? R.string.da : R.string.net);
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
    }
}
