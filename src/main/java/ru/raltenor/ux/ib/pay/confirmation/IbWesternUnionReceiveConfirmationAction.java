/*
 * Renders the confirmation of a received money transfer as a single inflated card appended to
 * linear1. completeForm needs both the transfer JSON and a JSON list of countries; if either is
 * null, or the transfer parses to null, nothing is shown. The transfer supplies the codes,
 * amounts, names, optional sender and user details, and the exchange rate. The country list is
 * used only to turn the sender and receiver country codes into display names through
 * WesternUnionUtils.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.ReceiveResponse;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.WesternUnionUtils;

public class IbWesternUnionReceiveConfirmationAction extends BaseConfirmationAction {

	/**
	 * Amount followed by currency code; for example, if cleanNumberDouble returns "150" and the
	 * code is "EUR", the text becomes "150 EUR".
	 */
	public static final String FORMAT_MONEY = "%s %s";

	public IbWesternUnionReceiveConfirmationAction(BaseFragment activity, AQuery aq) {
		super(activity, aq);
	}

	@Override
	public void completeForm(String result, DocPrepareResponse responseType, String dictionary) {
		// Both strings must be present before anything is parsed, so a missing dictionary
		// suppresses the whole card even when the transfer itself is available.
		if (dictionary != null && result != null) {
			ReceiveResponse.ReceiveResult receive = getGson().fromJson(result, ReceiveResponse.ReceiveResult.class);
			List<DestinationCountry> destinationCountries = getGson().fromJson(dictionary,
					new TypeToken<ArrayList<DestinationCountry>>(){}.getType());
			if (receive != null) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_western_union_receive, null);
				TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
				TextView tvAccCode = (TextView) view.findViewById(R.id.tvAccCode);
				TextView tvPaymentReceive = (TextView) view.findViewById(R.id.tvPaymentReceive);
				TextView tvPaymentSent = (TextView) view.findViewById(R.id.tvPaymentSent);
				TextView tvKurs = (TextView) view.findViewById(R.id.tvKurs);
				LinearLayout llKurs = (LinearLayout) view.findViewById(R.id.llKurs);

				TextView tvReceiverFirstname = (TextView) view.findViewById(R.id.tvReceiverFirstname);
				TextView tvReeciverLastName = (TextView) view.findViewById(R.id.tvReeciverLastName);
				TextView tvReceiverMiddlename = (TextView) view.findViewById(R.id.tvReceiverMiddlename);
				TextView tvReceiverCountry = (TextView) view.findViewById(R.id.tvReceiverCountry);

				TextView tvSenderFirstname = (TextView) view.findViewById(R.id.tvSenderFirstname);
				TextView tvSenderLastName = (TextView) view.findViewById(R.id.tvSenderLastName);
				// The sender phone and street are written only when non-empty; this code does not
				// change the visibility of their rows.
				if (!TextUtils.isEmpty(receive.getSenderPhone())) {
					LinearLayout llSenderPhone = (LinearLayout)view.findViewById(R.id.llSenderPhone);
					TextView tvSenderPhone = (TextView)view.findViewById(R.id.tvSenderPhone);
					tvSenderPhone.setText( receive.getSenderPhone());
				}

				if (!TextUtils.isEmpty(receive.getSenderStreet())) {
					LinearLayout llSenderAddress = (LinearLayout)view.findViewById(R.id.llSenderAddress);
					TextView tvSenderAddress = (TextView)view.findViewById(R.id.tvSenderAddress);
					tvSenderAddress.setText( receive.getSenderStreet());
				}

				TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
				TextView tvSenderCountry = (TextView) view.findViewById(R.id.tvSenderCountry);




				// The user-info block is always shown, while each of its optional rows is revealed
				// only when the matching field is non-empty, so empty values keep the layout's
				// default visibility.
				LinearLayout ll = (LinearLayout)view.findViewById(R.id.llUserInfo);
				ll.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(receive.getUserDoc())) {
					LinearLayout llUserDoc = (LinearLayout)view.findViewById(R.id.llUserDoc);
					TextView tvUserDoc = (TextView)view.findViewById(R.id.tvUserDoc);
					llUserDoc.setVisibility(View.VISIBLE);
					tvUserDoc.setText(receive.getUserDoc());
				}

				if (!TextUtils.isEmpty(receive.getUserMobilePhone())) {
					LinearLayout llUserPhone = (LinearLayout)view.findViewById(R.id.llUserPhone);
					TextView tvUserPhone = (TextView)view.findViewById(R.id.tvUserPhone);
					llUserPhone.setVisibility(View.VISIBLE);
					tvUserPhone.setText(receive.getUserMobilePhone());
				}

				if (!TextUtils.isEmpty(receive.getUserBirthday())) {
					LinearLayout llUserBirthday = (LinearLayout)view.findViewById(R.id.llUserBirthday);
					TextView tvUserBirthday = (TextView)view.findViewById(R.id.tvUserBirthday);
					llUserBirthday.setVisibility(View.VISIBLE);
					tvUserBirthday.setText(receive.getUserBirthday());
				}
				if (!TextUtils.isEmpty(receive.getUserAddr())) {
					LinearLayout llUserAddress = (LinearLayout)view.findViewById(R.id.llUserAddress);
					TextView tvUserAddress = (TextView)view.findViewById(R.id.tvUserAddress);
					llUserAddress.setVisibility(View.VISIBLE);
					tvUserAddress.setText(receive.getUserAddr());
				}
				if (!TextUtils.isEmpty(receive.getUserAddrLive())) {
					LinearLayout llUserAddressLive = (LinearLayout)view.findViewById(R.id.llUserAddressLive);
					TextView tvUserAddressLive = (TextView)view.findViewById(R.id.tvUserAddressLive);
					llUserAddressLive.setVisibility(View.VISIBLE);
					tvUserAddressLive.setText(receive.getUserAddrLive());
				}



				tvAccCode.setText(receive.getAccCode());
				tvNumber.setText(receive.getMtcn());
				// Sent and paid-out amounts are each paired with their own currency code: the
				// principal with the originating currency and the expected payout with the
				// destination currency.
				tvPaymentSent.setText(String.format(FORMAT_MONEY, cleanNumberDouble(receive.getPrincipal()), receive.getOriginatingCurrencyCode()));
				tvPaymentReceive.setText(String.format(FORMAT_MONEY, cleanNumberDouble(receive.getExpectedActualPayout()), receive.getDestinationCurrencyCode()));
				// The rate row appears only for a cross-currency transfer; for example, an
				// originating code of USD and a destination code of RUB show R.string.x_x_za_x
				// filled with the rate from cleanNumber4zeros followed by both codes, while USD to
				// USD hides the row.
				if (!receive.getDestinationCurrencyCode().equals(receive.getOriginatingCurrencyCode())) {
					llKurs.setVisibility(View.VISIBLE);
					tvKurs.setText(getString(R.string.x_x_za_x, cleanNumber4zeros(receive.getCurrentfx()), receive.getOriginatingCurrencyCode(), receive.getDestinationCurrencyCode()));
				}
				else {
					llKurs.setVisibility(View.GONE);
				}

				tvReceiverFirstname.setText(receive.getReceiverFirstName());
				tvReeciverLastName.setText(receive.getReceiverLastName());
				tvReceiverMiddlename.setText(receive.getReceiverMiddleName());

				// The given name takes priority over the first name; if both are empty, the field
				// keeps its layout text.
				if (!TextUtils.isEmpty(receive.getSenderGivenName())) {
					tvSenderFirstname.setText(receive.getSenderGivenName());
				}
				else
				if (!TextUtils.isEmpty(receive.getSenderFirstName())) {
					tvSenderFirstname.setText(receive.getSenderFirstName());
				}

				// When a maternal name exists it fills the last-name field and the row title
				// changes to R.string.mothername; only otherwise is the plain last name used.
				if (!TextUtils.isEmpty(receive.getSenderMaternalName())) {
					tvSenderLastName.setText(receive.getSenderMaternalName());
					TextView tvTitleSenderLastName = (TextView)view.findViewById(R.id.tvTitleSenderLastName);
					tvTitleSenderLastName.setText(R.string.mothername);
				}
				else
				if (!TextUtils.isEmpty(receive.getSenderLastName())) {
					tvSenderLastName.setText(receive.getSenderLastName());
				}

				// The paternal name has its own row, which is revealed only when the value is
				// non-empty.
				if (!TextUtils.isEmpty(receive.getSenderPaternalName())) {
					LinearLayout llSenderParentalName = (LinearLayout)view.findViewById(R.id.llSenderParentalName);
					TextView tvSenderParentalName = (TextView)view.findViewById(R.id.tvSenderParentalName);
					llSenderParentalName.setVisibility(View.VISIBLE);
					tvSenderParentalName.setText(receive.getSenderPaternalName());
				}

				if (!TextUtils.isEmpty(receive.getSenderCity())) {
					LinearLayout llSenderCity = (LinearLayout)view.findViewById(R.id.llSenderCity);
					TextView tvSenderCity = (TextView)view.findViewById(R.id.tvSenderCity);
					tvSenderCity.setText(receive.getSenderCity());
				}


				// Both country codes are resolved against the same dictionary list; what appears
				// for an unknown code is decided by WesternUnionUtils.findCountryName.
				tvSenderCountry.setText(WesternUnionUtils.findCountryName(destinationCountries, receive.getOriginatingCountry()));
				tvReceiverCountry.setText(WesternUnionUtils.findCountryName(destinationCountries, receive.getReceiverCountry()));

				// The message field always shows R.string.ne_ukazano, whatever the transfer
				// contains.
				tvMessage.setText(getString(R.string.ne_ukazano));

				((LinearLayout)aq.find(R.id.linear1).getView()).addView(view);
				aq.find(R.id.linear1).visible();
			}
		}
	}
}
