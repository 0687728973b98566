/*
 * Shows the details of one company point: its name, its address, a route button, a map button and
 * up to three contact rows. newInstance puts the point into the fragment arguments, and onCreate
 * reads it from there, so onCreateView depends on onCreate having run first. Contacts are kept on
 * the point as a JSON string, which Gson parses into a Contact. Only the first phone, the first
 * email and the first fax are shown. A row with no value is hidden completely. Tapping the title
 * of a shown row runs a ContactActionListener, which builds a dial or send intent and offers it in
 * a chooser.
 */
package ru.raltenor.ux.ib.discounts;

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

import ru.raltenor.R;
import ru.raltenor.io.resp.CompanyPointItem;
import ru.raltenor.io.resp.Contact;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;

public class DetailsPointFragment extends BaseFragment {


    private static final String TAG = DetailsPointFragment.class.getSimpleName();
    private static final String EXTRA_COMPANY_POINT_ITEM = "extra_company_point_item";

    private CompanyPointItem companyPointItem;

    /**
     * The point is added to the arguments only when it is not null. A null point gives an empty
     * bundle, so companyPointItem stays null after onCreate. Fragment arguments are kept when the
     * fragment is re-created, so the point is restored along with it.
     */
    public static DetailsPointFragment newInstance(final CompanyPointItem companyPointItem) {
        DetailsPointFragment fragment = new DetailsPointFragment();
        Bundle bundle = new Bundle();
        if (companyPointItem != null) {
            bundle.putSerializable(EXTRA_COMPANY_POINT_ITEM, companyPointItem);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public DetailsPointFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasRecreateViewOnConfigurationChange(true);

        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_COMPANY_POINT_ITEM)) {
                companyPointItem = (CompanyPointItem) getArguments().getSerializable(EXTRA_COMPANY_POINT_ITEM);
            }
        }
    }

    /**
     * Reads the point from the arguments lazily if onCreate has not set the field yet. Returns
     * null if neither the field nor the arguments hold a point.
     */
    public CompanyPointItem getCompanyPointItem() {

        if (companyPointItem == null) {
            if (getArguments().containsKey(EXTRA_COMPANY_POINT_ITEM)) {
                companyPointItem = (CompanyPointItem) getArguments().getSerializable(EXTRA_COMPANY_POINT_ITEM);
            }
        }
        return companyPointItem;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_company_point_detail, container, false);

        //название площадки
        TextView tvCompanyName = (TextView) root.findViewById(R.id.tv_companyName);
        // companyPointItem is used here without a null check, so it must have been set from the
        // arguments in onCreate. The name and address are shown exactly as stored.
        tvCompanyName.setText(companyPointItem.companyName);

        //адрес площадки
        TextView tvAddress = (TextView) root.findViewById(R.id.tv_address);
        tvAddress.setText(companyPointItem.address);

        //клик на показать маршрут
        Button btShowRoute = (Button) root.findViewById(R.id.bt_showRoute);
        btShowRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LocationUtils builds the route intent from the raw latitude and longitude
                // strings. The caption comes from the vyberite_prilojenie string resource.
                String caption = getString(R.string.vyberite_prilojenie);
                String latitude = companyPointItem.latitude;
                String longitude = companyPointItem.longitude;
                final Intent intent = LocationUtils.createIntentToRouteMap(getActivity(), latitude, longitude, caption);
                getActivity().startActivity(intent);
            }
        });
        //клик показать на карте
        Button btShowInTheMap = (Button) root.findViewById(R.id.bt_showInTheMap);
        btShowInTheMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //отрываем баллон с описанием точки
                if (isTablet()) {
                    DiscountsTabletFragment.showBalloonOfCompanyPoint(getActivity(), companyPointItem.id);
                } else {
                    // The description joins whichever of name and address are not empty. Name
                    // "Cafe" with address "Main St 1" gives "Cafe Main St 1". The name alone gives
                    // "Cafe " with a trailing space. Neither gives "".
                    String description = "";
                    if (!TextUtils.isEmpty(companyPointItem.companyName)) {
                        description += companyPointItem.companyName + " ";
                    }

                    if (!TextUtils.isEmpty(companyPointItem.address)) {
                        description += companyPointItem.address;
                    }
                    String latitude = companyPointItem.latitude;
                    String longitude = companyPointItem.longitude;
                    String title = getString(R.string.vyberite_prilojenie);
                    final Intent intent = LocationUtils.createIntentToShowInMap(latitude, longitude, description, title);
                    getActivity().startActivity(intent);
                }
            }
        });

        //разбор контактов

        String phone = null;
        String email = null;
        String fax = null;

        // Each contact stays null unless the JSON parses to a non-null Contact whose array has a
        // non-empty first element. Later elements are ignored, so phones ["", "123"] shows no
        // phone. Malformed JSON makes fromJson throw, and nothing here catches it.
        if (!TextUtils.isEmpty(companyPointItem.contactsString)) {
            Gson parser = ParserUtils.newGson();
            Contact cnts = parser.fromJson(companyPointItem.contactsString, Contact.class);

            if (cnts != null) {
                if (!ArrayUtils.isEmpty(cnts.phones) && !TextUtils.isEmpty(cnts.phones[0])) {
                    phone = cnts.phones[0];
                }
                if (!ArrayUtils.isEmpty(cnts.emails) && !TextUtils.isEmpty(cnts.emails[0])) {
                    email = cnts.emails[0];
                }
                if (!ArrayUtils.isEmpty(cnts.faxes) && !TextUtils.isEmpty(cnts.faxes[0])) {
                    fax = cnts.faxes[0];
                }
            }
        }

        //отображаем телефон


        final View vDelimiterPhone = root.findViewById(R.id.v_delimiterPhone);
        final LinearLayout llPhoneTitle = (LinearLayout) root.findViewById(R.id.ll_phoneTitle);
        final TextView tvPhone = (TextView) root.findViewById(R.id.tv_phone);
        // The delimiter, the title row and the value view are shown or hidden together. GONE means
        // a hidden row takes up no space. A click listener is attached only when the row is shown.
        if (!TextUtils.isEmpty(phone)) {
            vDelimiterPhone.setVisibility(View.VISIBLE);
            llPhoneTitle.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phone);

            // The listener is attached to the title row but reads the number from tvPhone at click
            // time, so it uses whatever text tvPhone holds then.
            final ContactActionListener listener = new ContactActionListener(tvPhone, Intent.ACTION_DIAL);
            llPhoneTitle.setOnClickListener(listener);
        } else {
            vDelimiterPhone.setVisibility(View.GONE);
            llPhoneTitle.setVisibility(View.GONE);
            tvPhone.setVisibility(View.GONE);
        }


        //отображаем email


        final View vDelimiterEmail = root.findViewById(R.id.v_delimiterEmail);
        final LinearLayout llEmailTitle = (LinearLayout) root.findViewById(R.id.ll_emailTitle);
        final TextView tvEmail = (TextView) root.findViewById(R.id.tv_email);
        if (!TextUtils.isEmpty(email)) {
            vDelimiterEmail.setVisibility(View.VISIBLE);
            llEmailTitle.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(email);
            // Email uses ACTION_SEND. The fax row below reuses ACTION_DIAL, so tapping it opens a
            // dialer with the fax number.
            final ContactActionListener listener = new ContactActionListener(tvEmail, Intent.ACTION_SEND);
            llEmailTitle.setOnClickListener(listener);
        } else {
            vDelimiterEmail.setVisibility(View.GONE);
            llEmailTitle.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
        }

        //Отображаем факс


        final View vDelimiterFax = root.findViewById(R.id.v_delimiterFax);
        final LinearLayout llFaxTitle = (LinearLayout) root.findViewById(R.id.ll_faxTitle);
        final TextView tvFax = (TextView) root.findViewById(R.id.tv_fax);
        if (!TextUtils.isEmpty(fax)) {
            vDelimiterFax.setVisibility(View.VISIBLE);
            llFaxTitle.setVisibility(View.VISIBLE);
            tvFax.setVisibility(View.VISIBLE);
            tvFax.setText(fax);
            final ContactActionListener listener = new ContactActionListener(tvFax, Intent.ACTION_DIAL);
            llFaxTitle.setOnClickListener(listener);
        } else {
            vDelimiterFax.setVisibility(View.GONE);
            llFaxTitle.setVisibility(View.GONE);
            tvFax.setVisibility(View.GONE);
        }
        return root;
    }


    /**
     * This is an inner class, so it can call the fragment's getString and getActivity. The action
     * decides how the intent is filled. For an action other than dial or send, the chooser gets a
     * bare intent with that action.
     */
    class ContactActionListener implements View.OnClickListener {
        private final TextView textView;
        private final String action;

        public ContactActionListener(TextView textView, String action) {
            this.textView = textView;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            String s = textView.getText().toString();
            final Intent intent = new Intent(action);
            if (Intent.ACTION_DIAL.equals(action)) {
                // stripSeparators removes formatting such as spaces, dashes and brackets, so
                // "12-34 56" becomes "123456". The result is put into the
                // phone_mask_to_call_to_bank format to form the URI.
                String number = PhoneNumberUtils.stripSeparators(s);

                final Uri uri = Uri.parse(getString(R.string.phone_mask_to_call_to_bank, number));
                intent.setData(uri);
            } else if (Intent.ACTION_SEND.equals(action)) {
                s = s.trim();
                // The address goes into EXTRA_EMAIL as a one-element array, after the text has
                // been trimmed. Subject and body are empty. The type is the literal string
                // "plain/text".
                intent.setType("plain/text");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{s});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            }

            String title = getString(R.string.vyberite_prilojenie);
            // createChooser makes the user pick a handling app each time, under the
            // vyberite_prilojenie title.
            getActivity().startActivity(Intent.createChooser(intent, title));
        }

    }


    /**
     * The remote callbacks are empty overrides; nothing in this fragment reacts to remote request
     * results.
     */
    @Override
    public void onRemoteRunning(final int tagId, final Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(final int tagId, final Bundle resultData) {

    }

    @Override
    public void onRemoteError(final int tagId, final Bundle resultData) {

    }

}
