/*
 * Shows the details of a received by-phone transfer as a vertical list of name/value rows in the
 * layout's linear1 container. mapViews converts the incoming object with Gson into
 * IbTranDetailsResponse, then converts its doc into FpSendByPhoneDoc. It then clears the container
 * and appends rows in a fixed order. addNameValueRow inflates and appends one row per call, and
 * formatAmount turns the amount string into currency text. The sender phone row comes from its own
 * layout and sits between the sender row and the sender bank row.
 */
package ru.raltenor.ux.ib.operdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.core.util.CurrencyUtils;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

public class FpSendByPhoneOperActionReceive extends BaseOperAction {

	public FpSendByPhoneOperActionReceive(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable jsonObject) {
		Context c = getFragment().getContext();

		// Writing the Serializable to JSON and reading it back turns it into the typed response;
		// doc goes through the same round trip to be read as FpSendByPhoneDoc.
		String json = getGson().toJson(jsonObject);
		IbTranDetailsResponse obj = getGson().fromJson(json, IbTranDetailsResponse.class);
		FpSendByPhoneDoc data = getGson().fromJson(getGson().toJson(obj.doc), FpSendByPhoneDoc.class);
		LinearLayout container = (LinearLayout) aq.find(R.id.linear1).getView();
		// Clearing first keeps a repeated mapViews call from stacking a second copy of every row.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(c);

		// The phone field drops the first three characters: a 12-character string keeps its last
		// 9, and a null value or one shorter than 3 shows as empty.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_phone_choose, null);
		((TextView) view.findViewById(R.id.tv_prop_name)).setText(R.string.fp_telephone_otpravitel);
		((PhoneEditText) view.findViewById(R.id.phone_edittext)).setText(
				data.fpPhoneOtpravitel != null && data.fpPhoneOtpravitel.length() >= 3 ? data.fpPhoneOtpravitel.substring(3) : "");

		addNameValueRow(container, inflater, c.getString(R.string.schet_zachisleniya), data.code, true);
		addNameValueRow(container, inflater, c.getString(R.string.summa_perevoda), formatAmount(data.amount), true);
		addNameValueRow(container, inflater, c.getString(R.string.otpravitel), data.fpotpravitel, true);
		// Rows appear in the order they are added, so this call sets where the phone row sits.
		container.addView(view);
		addNameValueRow(container, inflater, c.getString(R.string.fp_bank_otpravitel), data.bankName, true);
		addNameValueRow(container, inflater, c.getString(R.string.fp_message_to_poluchatel), data.message, true);
		addNameValueRow(container, inflater, c.getString(R.string.fp_operation_date),
				DateUtils.convert(data.docDatBnk, "dd.MM.yyyy HH:mm:ss"), true);
		// The operation id row is added only when operId is present and non-empty.
		if (data.operId != null && !data.operId.isEmpty())
			addNameValueRow(container, inflater, c.getString(R.string.operId),
					String.valueOf(data.operId), true);
	}

	/**
	 * Each call inflates a fresh list_namevalue row and appends it; when delimiter is false, GONE
	 * removes the separator and the space it takes.
	 */
	public final void addNameValueRow(LinearLayout container, LayoutInflater inflater, String name,
			String value, boolean delimiter) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_namevalue, null);
		((TextView) view.findViewById(R.id.text1)).setText(name);
		((TextView) view.findViewById(R.id.text2)).setText(value);
		view.findViewById(R.id.delimeter1).setVisibility(delimiter ? View.VISIBLE : View.GONE);
		container.addView(view);
	}

	/**
	 * Double.parseDouble throws on a null or non-numeric amount. The parsed value and the curr_rur
	 * string go to CurrencyUtils.getCurrShortName, and its result is returned as is.
	 */
	public final String formatAmount(String amount) {
		String currName = CurrencyUtils.getCurrShortName(getFragment().getContext(), Double.parseDouble(amount), fragment.getString(R.string.curr_rur));
		return currName;
	}
}
