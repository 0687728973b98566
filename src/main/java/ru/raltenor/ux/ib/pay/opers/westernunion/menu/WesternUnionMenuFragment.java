package ru.raltenor.ux.ib.pay.opers.westernunion.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.FraudResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.westernunion.receive.search.WesternUnionReceiveActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.receive.search.WesternUnionReceiveFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternSendValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternUnionSendActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternUnionSendFragment;

/**
 * Western Union section: send a transfer or receive (pay out) one. Tablets replace this fragment,
 * phones open the activity.
 */
public class WesternUnionMenuFragment extends BaseFragment {

    public static final String TAG = WesternUnionMenuFragment.class.getSimpleName();
    public static final int TAG_WU_INFO = 1;

    public AQuery aq;

    public static Fragment newInstance() {
        Fragment fragment = new WesternUnionMenuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_westernunion_menu, container, false);
        aq = BaseFragmentUtils.aq(view);
        // The send form gets the terms, the fraud notice and the client's phone from Western/info.
        aq.id(R.id.vg_wuSend).clicked(v -> RemoteRequest.getWUAlerts(getActivity(), getMessageBox(), TAG_WU_INFO));
        aq.id(R.id.vg_wuReceive).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    replaceHimself(WesternUnionReceiveFragment.newInstance(), R.string.viplata_perevoda_wu);
                } else {
                    WesternUnionReceiveActivity.start(getActivity());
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
        FraudResponse info = (FraudResponse) resultData.getSerializable("extra_results");
        WesternSendValues values = new WesternSendValues();
        if (info != null) {
            values.serviceTermsText = info.serviceTermsText;
            values.fraudNoticeText = info.fraudNoticeText;
            values.phoneNumber = info.senderPhone;
        }
        openSend(values);
    }

    @Override
    public void onRemoteError(int requestCode, Bundle resultData) {
        openSend(new WesternSendValues());
    }

    public final void openSend(WesternSendValues values) {
        if (isTablet()) {
            replaceHimself(WesternUnionSendFragment.newInstance(values), R.string.send_perevod_western_union);
        } else {
            WesternUnionSendActivity.start(getActivity(), values);
        }
    }
}
