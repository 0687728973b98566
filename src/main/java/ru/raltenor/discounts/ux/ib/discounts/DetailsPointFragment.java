/*
 * Shows the details of one company point: its name, its address, a route button, a map button, and
 * phone, email and fax rows built from the point's JSON contacts. The item arrives as a
 * Serializable argument through newInstance, is read into companyPointItem in onCreate, and that
 * field is then read by onCreateView and by every click handler. On tablets the map button passes
 * the point id to DiscountsTabletFragment; on phones it starts a map intent. A contact row is
 * shown only when it has a value, and tapping its title starts an app chooser through
 * ContactClickListener.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.io.resp.Contact;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;

public class DetailsPointFragment extends BaseFragment {

    public static final String TAG = DetailsPointFragment.class.getSimpleName();
    public static final String EXTRA_COMPANY_POINT_ITEM = "extra_company_point_item";

    /**
     * Filled from the arguments in onCreate and read directly by onCreateView and the click
     * handlers, so it must be set before the view is created.
     */
    public CompanyPointItem companyPointItem;

    /**
     * A null item leaves the key out of the bundle, so onCreate keeps companyPointItem null. An
     * arguments bundle is set in every case, even when it is empty.
     */
    public static DetailsPointFragment newInstance(CompanyPointItem companyPointItem) {
        DetailsPointFragment fragment = new DetailsPointFragment();
        Bundle args = new Bundle();
        if (companyPointItem != null) {
            args.putSerializable(EXTRA_COMPANY_POINT_ITEM, companyPointItem);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the item from the arguments only while the field is still null; later calls return the
     * cached field.
     */
    public CompanyPointItem getCompanyPointItem() {
        if (companyPointItem == null && getArguments().containsKey(EXTRA_COMPANY_POINT_ITEM)) {
            companyPointItem = (CompanyPointItem) getArguments().getSerializable(EXTRA_COMPANY_POINT_ITEM);
        }
        return companyPointItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasRecreateViewOnConfigurationChange(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_COMPANY_POINT_ITEM)) {
                companyPointItem = (CompanyPointItem) arguments.getSerializable(EXTRA_COMPANY_POINT_ITEM);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_point_detail, container, false);

        // name
        TextView companyName = (TextView) view.findViewById(R.id.tv_companyName);
        // companyPointItem is dereferenced without a check here, so the fragment must have been
        // created with a non-null item.
        companyName.setText(companyPointItem.companyName);

        // address
        TextView address = (TextView) view.findViewById(R.id.tv_address);
        address.setText(companyPointItem.address);

        // Проложить маршрут
        Button showRoute = (Button) view.findViewById(R.id.bt_showRoute);
        showRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.vyberite_prilojenie);
                // Coordinates are passed on as the strings stored on the item; LocationUtils
                // builds the route intent, using the chooser title from resources.
                String lat = companyPointItemOf(DetailsPointFragment.this).latitude;
                String lng = companyPointItemOf(DetailsPointFragment.this).longitude;
                Intent intent = LocationUtils.createIntentToRouteMap(getActivity(), lat, lng, title);
                getActivity().startActivity(intent);
            }
        });

        // показать на карте
        Button showInTheMap = (Button) view.findViewById(R.id.bt_showInTheMap);
        showInTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets no intent is started; only the point id is handed to
                // DiscountsTabletFragment.showBalloonOfCompanyPoint.
                if (isTablet()) {
                    DiscountsTabletFragment.showBalloonOfCompanyPoint(getActivity(), companyPointItemOf(DetailsPointFragment.this).id);

                } else {
                    // Marker title is the name plus a space, followed by the address. For example,
                    // name "Cafe" and address "Main 1" give "Cafe Main 1", a name alone gives
                    // "Cafe " and neither gives "".
                    String markerTitle = "";
                    if (!TextUtils.isEmpty(companyPointItemOf(DetailsPointFragment.this).companyName)) {
                        markerTitle += companyPointItemOf(DetailsPointFragment.this).companyName + " ";
                    }
                    if (!TextUtils.isEmpty(companyPointItemOf(DetailsPointFragment.this).address)) {
                        markerTitle += companyPointItemOf(DetailsPointFragment.this).address;
                    }
                    Intent intent = LocationUtils.createIntentToShowInMap(
                            companyPointItemOf(DetailsPointFragment.this).latitude,
                            companyPointItemOf(DetailsPointFragment.this).longitude,
                            markerTitle,
                            getString(R.string.vyberite_prilojenie));
                    getActivity().startActivity(intent);
                }
            }
        });

        // контакты
        final String phoneString;
        final String emailString;
        final String faxString;
        // A blank contacts string, or JSON that parses to null, leaves all three values null, and
        // every contact row below is then hidden.
        if (!TextUtils.isEmpty(companyPointItem.contactsString)) {
            Gson gson = ParserUtils.newGson();
            Contact contacts = gson.fromJson(companyPointItem.contactsString, Contact.class);
            if (contacts != null) {

                // телефон
                phoneString = (!ArrayUtils.isEmpty(contacts.phones) && !TextUtils.isEmpty(contacts.phones[0])) ?
                        contacts.phones[0]
                        : null;

                // email
                emailString = (!ArrayUtils.isEmpty(contacts.emails) && !TextUtils.isEmpty(contacts.emails[0])) ?
                        contacts.emails[0]
                        : null;

                // fax
                faxString = (!ArrayUtils.isEmpty(contacts.faxes) && !TextUtils.isEmpty(contacts.faxes[0])) ?
                        contacts.faxes[0]
                        : null;

            } else {
                phoneString = null;
                emailString = null;
                faxString = null;
            }
        } else {
            phoneString = null;
            emailString = null;
            faxString = null;
        }

        // phone
        View v_delimiterPhone = view.findViewById(R.id.v_delimiterPhone);
        LinearLayout ll_phoneTitle = (LinearLayout) view.findViewById(R.id.ll_phoneTitle);
        TextView tv_Phone = (TextView) view.findViewById(R.id.tv_phone);
        // The delimiter, title row and value are shown or hidden together. The click listener goes
        // on the title row, not on the value text.
        if (!TextUtils.isEmpty(phoneString)) {
            v_delimiterPhone.setVisibility(View.VISIBLE);
            ll_phoneTitle.setVisibility(View.VISIBLE);
            tv_Phone.setVisibility(View.VISIBLE);

            // text
            tv_Phone.setText(phoneString);

            // onClick
            ll_phoneTitle.setOnClickListener(new ContactClickListener(tv_Phone, Intent.ACTION_DIAL));

        } else {
            v_delimiterPhone.setVisibility(View.GONE);
            ll_phoneTitle.setVisibility(View.GONE);
            tv_Phone.setVisibility(View.GONE);
        }

        // email
        View v_delimiterEmail = view.findViewById(R.id.v_delimiterEmail);
        LinearLayout ll_emailTitle = (LinearLayout) view.findViewById(R.id.ll_emailTitle);
        TextView tv_Email = (TextView) view.findViewById(R.id.tv_email);
        if (!TextUtils.isEmpty(emailString)) {
            v_delimiterEmail.setVisibility(View.VISIBLE);
            ll_emailTitle.setVisibility(View.VISIBLE);
            tv_Email.setVisibility(View.VISIBLE);

            // text
            tv_Email.setText(emailString);

            // onClick
            ll_emailTitle.setOnClickListener(new ContactClickListener(tv_Email, Intent.ACTION_SEND));

        } else {
            v_delimiterEmail.setVisibility(View.GONE);
            ll_emailTitle.setVisibility(View.GONE);
            tv_Email.setVisibility(View.GONE);
        }

        // fax
        View v_delimiterFax = view.findViewById(R.id.v_delimiterFax);
        LinearLayout ll_faxTitle = (LinearLayout) view.findViewById(R.id.ll_faxTitle);
        TextView tv_Fax = (TextView) view.findViewById(R.id.tv_fax);
        if (!TextUtils.isEmpty(faxString)) {
            v_delimiterFax.setVisibility(View.VISIBLE);
            ll_faxTitle.setVisibility(View.VISIBLE);
            tv_Fax.setVisibility(View.VISIBLE);

            // text
            tv_Fax.setText(faxString);

            // onClick
            ll_faxTitle.setOnClickListener(new ContactClickListener(tv_Fax, Intent.ACTION_DIAL));

        } else {
            v_delimiterFax.setVisibility(View.GONE);
            ll_faxTitle.setVisibility(View.GONE);
            tv_Fax.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Static accessor used by the anonymous click listeners, so each click reads the current field
     * value.
     */
    public static CompanyPointItem companyPointItemOf(DetailsPointFragment detailsPointFragment) {
        return detailsPointFragment.companyPointItem;
    }

    /**
     * Remote-command callbacks are overridden with empty bodies; this fragment reacts to none of
     * them.
     */
    @Override
    public void onRemoteRunning(int commandId, Bundle data) {

    }

    @Override
    public void onRemoteError(int commandId, Bundle data) {

    }

    @Override
    public void onRemoteFinished(int commandId, Bundle data) {

    }

    /**
     * Inner rather than static, because onClick needs the fragment's getString and getActivity. At
     * click time it reads the value back from the TextView and builds an intent for the given
     * action; any other action gets no data before the chooser.
     */
    public class ContactClickListener implements View.OnClickListener {

        public final String action;
        public final TextView textView;

        public ContactClickListener(TextView textView, String action) {
            this.textView = textView;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            String s = textView.getText().toString();
            Intent intent = new Intent(action);
            if (Intent.ACTION_DIAL.equals(action)) {
                // stripSeparators drops separators such as spaces, brackets and dashes, so "+1
                // (555) 010-2030" becomes "+15550102030". That number is formatted into the
                // phone_mask_to_call_to_bank string, which is parsed as the intent's data URI.
                String phoneNumber = PhoneNumberUtils.stripSeparators(s);
                String mask = getString(R.string.phone_mask_to_call_to_bank, phoneNumber);
                intent.setData(Uri.parse(mask));
            } else if (Intent.ACTION_SEND.equals(action)) {
                // The trimmed address goes into EXTRA_EMAIL as a one-element array, with empty
                // subject and text extras.
                String strEmail = s.trim();
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
            }
            String title = getString(R.string.vyberite_prilojenie);
            // Wrapping the intent in createChooser shows an app picker titled from resources,
            // whatever the action.
            getActivity().startActivity(android.content.Intent.createChooser(intent, title));
        }

    }

}
