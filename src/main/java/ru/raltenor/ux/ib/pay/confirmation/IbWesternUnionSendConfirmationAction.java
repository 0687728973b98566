/*
 * Renders the confirmation of an outgoing money transfer as one inflated card appended to linear1.
 * completeForm parses the send document and a dictionary of sources, and it returns early only
 * when the dictionary string is null. The document fills the optional user rows. The dictionary
 * feeds the sender, receiver, amount and additional-info widgets that are found inside the same
 * inflated layout.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbWesternUnionSend;
import ru.raltenor.io.resp.pay.westernunion.WesternUnionSources;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternUnionWidget;

public class IbWesternUnionSendConfirmationAction extends BaseConfirmationAction {


    public IbWesternUnionSendConfirmationAction(BaseFragment activity, AQuery aq) {
        super(activity, aq);
    }

    @Override
    public void completeForm(String result, DocPrepareResponse responseType, String dictionary) {
        // Only the dictionary string is checked here; a null or empty document string is expected
        // to parse to null, and the user block is then skipped below.
        if (dictionary != null) {
            IbWesternUnionSend send = getGson().fromJson(result, IbWesternUnionSend.class);
            WesternUnionSources sources = getGson().fromJson(dictionary, WesternUnionSources.class);

            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_western_union, null);
            // All four sub-widgets must exist in R.layout.list_western_union with these ids and
            // types, because they are cast directly.
            SenderWesternUnionWidget senderWestern = (SenderWesternUnionWidget) view.findViewById(R.id.senderWesternUnionWidget);
            ReceiverWesternUnionWidget receiverWestern = (ReceiverWesternUnionWidget) view.findViewById(R.id.receiverWesternUnionWidget);
            AmountWesternUnionWidget amountWestern = (AmountWesternUnionWidget) view.findViewById(R.id.amountWesternUnionWidget);
            AdditionalInfoWesternUnionWidget additionalInfo = (AdditionalInfoWesternUnionWidget) view.findViewById(R.id.additionalInfoWesternUnionWidget);


            // The user-info block is shown whenever the document parsed, and each of its rows is
            // revealed only for a non-empty field, so an empty value leaves that row in its layout
            // state.
            if (send != null) {
                LinearLayout ll = (LinearLayout)view.findViewById(R.id.llUserInfo);
                ll.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(send.userFIO)) {
                    LinearLayout llUserFio = (LinearLayout) view.findViewById(R.id.llUserFio);
                    TextView tvUserFio = (TextView) view.findViewById(R.id.tvUserFio);
                    llUserFio.setVisibility(View.VISIBLE);
                    tvUserFio.setText(send.userFIO);
                }

                if (!TextUtils.isEmpty(send.userDoc)) {
                    LinearLayout llUserDoc = (LinearLayout)view.findViewById(R.id.llUserDoc);
                    TextView tvUserDoc = (TextView)view.findViewById(R.id.tvUserDoc);
                    llUserDoc.setVisibility(View.VISIBLE);
                    tvUserDoc.setText(send.userDoc);
                }

                if (!TextUtils.isEmpty(send.userBirthday)) {
                    LinearLayout llUserBirthday = (LinearLayout)view.findViewById(R.id.llUserBirthday);
                    TextView tvUserBirthday = (TextView)view.findViewById(R.id.tvUserBirthday);
                    llUserBirthday.setVisibility(View.VISIBLE);
                    tvUserBirthday.setText(send.userBirthday);
                }
                if (!TextUtils.isEmpty(send.userAddr)) {
                    LinearLayout llUserAddress = (LinearLayout)view.findViewById(R.id.llUserAddress);
                    TextView tvUserAddress = (TextView)view.findViewById(R.id.tvUserAddress);
                    llUserAddress.setVisibility(View.VISIBLE);
                    tvUserAddress.setText(send.userAddr);
                }
                if (!TextUtils.isEmpty(send.userAddrLive)) {
                    LinearLayout llUserAddressLive = (LinearLayout)view.findViewById(R.id.llUserAddressLive);
                    TextView tvUserAddressLive = (TextView)view.findViewById(R.id.tvUserAddressLive);
                    llUserAddressLive.setVisibility(View.VISIBLE);
                    tvUserAddressLive.setText(send.userAddrLive);
                }
            }

            // Each sub-widget receives its own slice of the dictionary; if the dictionary parses
            // to null, the widgets keep whatever their layout shows.
            if (sources != null) {
                senderWestern.setData(sources.senderWesternValues);
                receiverWestern.setData(sources.receiverWesternValues);
                amountWestern.setData(sources.amountWesternUnionValues);
                additionalInfo.setData(sources.additionalInfoWesternValues);
            }

            ((LinearLayout)aq.find(R.id.linear1).getView()).addView(view);
            // The card is appended after existing children of linear1, and the container is always
            // made visible once a dictionary was present, even when both parsed objects are null.
            aq.find(R.id.linear1).visible();
        }
    }

}
