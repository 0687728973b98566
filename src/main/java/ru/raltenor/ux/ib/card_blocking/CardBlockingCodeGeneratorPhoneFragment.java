package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.provider.RaltenorContract;

/**
 * Block of only the code generator of a display card (the card stays usable for payments): the
 * client's statement and the request.
 */
public class CardBlockingCodeGeneratorPhoneFragment extends CardBlockingDocFragment {

    public static final String TAG = CardBlockingCodeGeneratorPhoneFragment.class.getSimpleName();

    public TextView statementView;

    public static CardBlockingCodeGeneratorPhoneFragment newInstance(AccsCardItem cardItem) {
        CardBlockingCodeGeneratorPhoneFragment fragment = new CardBlockingCodeGeneratorPhoneFragment();
        fragment.setArguments(buildArgs(cardItem, null));
        return fragment;
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.CODE_GENERATOR;
    }

    @Override
    public void fillDoc(IbCardBlock doc) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cardblockingcodegenerator, container, false);
        statementView = (TextView) root.findViewById(R.id.textView_statement);
        RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>() {
            @Override
            public void callbackInBackground(Context context, final ClientInfo clientInfo) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && clientInfo != null && getCardItem() != null) {
                            statementView.setText(getString(R.string.pay_proshu_zablokirovat_generator,
                                    clientInfo.fullName, getCardItem().number));
                        }
                    }
                });
            }
        });
        root.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocument();
            }
        });
        return root;
    }
}
