package ru.raltenor.ux.ib.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.OurAccTransferActivity;
import ru.raltenor.ux.ib.pay.opers.OurAccTransferFragment;

/**
 * In-bank payments: a transfer between the client's own accounts and a ruble transfer to another
 * client of the bank. As in PayFragment, tablets replace this fragment and phones open an activity.
 */
public class PayInsideMenuFragment extends BaseFragment {

    public static final String TAG = PayInsideMenuFragment.class.getSimpleName();

    public AQuery aq;

    public static Fragment newInstance() {
        Fragment fragment = new PayInsideMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payinsidemenu, container, false);
        aq = BaseFragmentUtils.aq(view);

        aq.id(R.id.vg_perevod_na_svoi_scheta).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    replaceHimself(OurAccTransferFragment.newInstance(null, null, null), R.string.perevod_na_svoi_scheta);
                } else {
                    OurAccTransferActivity.start(getActivity(), null, null, null);
                }
            }
        });
        aq.id(R.id.vg_vnutribankovskiy_rubleviy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    replaceHimself(InsidePayRubDetailFragment.newInstance(null, null), R.string.vnutribankovskiy_rubleviy_perevod);
                } else {
                    InsidePayRubActivity.start(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onRemoteRunning(int requestCode, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int requestCode, Bundle resultData) {
    }

    @Override
    public void onRemoteError(int requestCode, Bundle resultData) {
    }
}
