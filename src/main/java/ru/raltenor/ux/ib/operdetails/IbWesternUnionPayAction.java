/*
 * Displays a Western Union receive transaction on the operation details screen. The response is
 * unwrapped in two JSON steps: first into IbTranDetailsResponse, then its doc field into
 * IbWesternUnionReceive. A fixed layout is inflated, and each row is shown with its text only when
 * the matching field has content; otherwise the row is hidden. The exchange-rate row chooses its
 * direction by comparing the sent and paid-out amounts. Two buttons open the fraud notice and
 * service terms text, either as a replacement fragment on tablets or as a separate activity on
 * phones.
 */
package ru.raltenor.ux.ib.operdetails;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.core.util.CurrencyUtils;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.io.resp.pay.doc.IbWesternUnionReceive;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivityFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivityValues;

public class IbWesternUnionPayAction
        extends BaseOperAction
{
    /**
     * Joins a first name and a last name with one space. The result is trimmed, so a missing half
     * does not leave a stray space.
     */
    public static final String FORMAT = "%s %s";

    public IbWesternUnionPayAction( BaseFragment f, AQuery aq, OperDetailsFragment.Params p )
    {
        super( f, aq, p );

    }

    @Override
    public void mapViews( Serializable doc )
    {
        // Serializes the incoming object and re-reads it as IbTranDetailsResponse so that its doc
        // field can be reached.
        String json = getGson().toJson( doc );
        IbTranDetailsResponse o = getGson().fromJson( json, IbTranDetailsResponse.class );
        // The inner doc is round-tripped a second time to get the typed IbWesternUnionReceive.
        // With Gson, a null doc becomes the JSON text null and parses back to null, which makes
        // the check below skip all view building.
        json = getGson().toJson( o.doc );
        IbWesternUnionReceive receive = getGson().fromJson( json, IbWesternUnionReceive.class );

        ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
        params.setAnnotationClass( FormWidget.FormField.class );
        params.setNeedDelimiter( false );
        if( getFragment().isTablet() )
        {
            params.setNameValueLayoutId( R.layout.list_namevalue_vertical_confirm );
            params.setRowDelimiterId( R.layout.list_image_delimiter_confirm );
            params.setOrientation( Params.Orientation.HORIZONTAL );
            params.setLayoutType( Params.LayoutType.GRID );
            params.setNeedDelimiter( false );
            params.setTablet( getFragment().isTablet() );
        }

        // Nothing is added and the second container is left as it is when there is no receive
        // document.
        if( receive != null )
        {
            LayoutInflater layoutInflater = LayoutInflater.from( getFragment().getActivity() );
            // The layout is inflated with no parent, so it carries no parent layout params until
            // it is added to the first container at the end.
            View viewWesternUnion = layoutInflater.inflate( R.layout.list_western_union_pay_action, null );
            // Each row is a LinearLayout wrapper plus the TextView inside it. The wrapper's
            // visibility is set explicitly in both branches below, so the layout's default
            // visibility never decides what shows.
            LinearLayout llSender = (LinearLayout) viewWesternUnion.findViewById( R.id.llSender );
            TextView tvSender = (TextView) viewWesternUnion.findViewById( R.id.tvSender );
            LinearLayout llSenderText = (LinearLayout) viewWesternUnion.findViewById( R.id.llSenderText );
            TextView tvSenderText = (TextView) viewWesternUnion.findViewById( R.id.tvSenderText );
            LinearLayout llReceiver = (LinearLayout) viewWesternUnion.findViewById( R.id.llReceiver );
            TextView tvReceiver = (TextView) viewWesternUnion.findViewById( R.id.tvReceiver );
            LinearLayout llAddress = (LinearLayout) viewWesternUnion.findViewById( R.id.llAddress );
            TextView tvAddress = (TextView) viewWesternUnion.findViewById( R.id.tvAddress );
            LinearLayout llPhone = (LinearLayout) viewWesternUnion.findViewById( R.id.llPhone );
            TextView tvPhone = (TextView) viewWesternUnion.findViewById( R.id.tvPhone );
            LinearLayout llAccount = (LinearLayout) viewWesternUnion.findViewById( R.id.llAccount );
            TextView tvAccount = (TextView) viewWesternUnion.findViewById( R.id.tvAccount );
            LinearLayout llTypeDoc = (LinearLayout) viewWesternUnion.findViewById( R.id.llTypeDoc );
            TextView tvTypeDoc = (TextView) viewWesternUnion.findViewById( R.id.tvTypeDoc );
            LinearLayout llCountryDoc = (LinearLayout) viewWesternUnion.findViewById( R.id.llCountryDoc );
            TextView tvCountryDoc = (TextView) viewWesternUnion.findViewById( R.id.tvCountryDoc );
            LinearLayout llOrganDoc = (LinearLayout) viewWesternUnion.findViewById( R.id.llOrganDoc );
            TextView tvOrganDoc = (TextView) viewWesternUnion.findViewById( R.id.tvOrganDoc );
            LinearLayout llNumDoc = (LinearLayout) viewWesternUnion.findViewById( R.id.llNumDoc );
            TextView tvNumDoc = (TextView) viewWesternUnion.findViewById( R.id.tvNumDoc );
            LinearLayout llDateDoc = (LinearLayout) viewWesternUnion.findViewById( R.id.llDateDoc );
            TextView tvDateDoc = (TextView) viewWesternUnion.findViewById( R.id.tvDateDoc );
            LinearLayout llBirthday = (LinearLayout) viewWesternUnion.findViewById( R.id.llBirthday );
            TextView tvBirthday = (TextView) viewWesternUnion.findViewById( R.id.tvBirthday );
            LinearLayout llBirthCountry = (LinearLayout) viewWesternUnion.findViewById( R.id.llBirthCountry );
            TextView tvBirthCountry = (TextView) viewWesternUnion.findViewById( R.id.tvBirthCountry );
            LinearLayout llBirthTown = (LinearLayout) viewWesternUnion.findViewById( R.id.llBirthTown );
            TextView tvBirthTown = (TextView) viewWesternUnion.findViewById( R.id.tvBirthTown );
            LinearLayout llNumber = (LinearLayout) viewWesternUnion.findViewById( R.id.llNumber );
            TextView tvNumber = (TextView) viewWesternUnion.findViewById( R.id.tvNumber );
            LinearLayout llDate = (LinearLayout) viewWesternUnion.findViewById( R.id.llDate );
            TextView tvDate = (TextView) viewWesternUnion.findViewById( R.id.tvDate );
            LinearLayout llOperator = (LinearLayout) viewWesternUnion.findViewById( R.id.llOperator );
            TextView tvOperator = (TextView) viewWesternUnion.findViewById( R.id.tvOperator );
            LinearLayout llNalog = (LinearLayout) viewWesternUnion.findViewById( R.id.llNalog );
            TextView tvNalog = (TextView) viewWesternUnion.findViewById( R.id.tvNalog );
            LinearLayout llItogo = (LinearLayout) viewWesternUnion.findViewById( R.id.llItogo );
            TextView tvItogo = (TextView) viewWesternUnion.findViewById( R.id.tvItogo );
            LinearLayout llCountry = (LinearLayout) viewWesternUnion.findViewById( R.id.llCountry );
            TextView tvCountry = (TextView) viewWesternUnion.findViewById( R.id.tvCountry );
            LinearLayout llExchangeRate = (LinearLayout) viewWesternUnion.findViewById( R.id.llExchangeRate );
            TextView tvExchangeRate = (TextView) viewWesternUnion.findViewById( R.id.tvExchangeRate );
            LinearLayout llSum = (LinearLayout) viewWesternUnion.findViewById( R.id.llSum );
            TextView tvSum = (TextView) viewWesternUnion.findViewById( R.id.tvSum );
            Button predButton = (Button) viewWesternUnion.findViewById( R.id.btn_pred );
            Button uslButton = (Button) viewWesternUnion.findViewById( R.id.btn_usl );
            // маппинг значнений
            String senderName = String.format( FORMAT, receive.senderFirstName, receive.senderLastName ).trim();
            // senderName was built by formatting and trimming. For example, "Anna" and "" give
            // "Anna " and then "Anna", while two empty names give " " and then "", which hides the
            // row.
            if( !TextUtils.isEmpty( senderName ) )
            {
                tvSender.setText( senderName );
                llSender.setVisibility( View.VISIBLE );
            } else
                llSender.setVisibility( View.GONE );

            // The message is checked before trimming but shown trimmed.
            if( TextUtils.isEmpty( receive.message ) )
                llSenderText.setVisibility( View.GONE );
            else
            {
                llSenderText.setVisibility( View.VISIBLE );
                tvSenderText.setText( receive.message.trim() );
            }

            String receiverName = String.format( FORMAT, receive.receiverFirstName, receive.receiverLastName ).trim();
            if( !TextUtils.isEmpty( receiverName ) )
            {
                tvReceiver.setText( receiverName );
                llReceiver.setVisibility( View.VISIBLE );
            } else
                llReceiver.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.receiverPhone ) )
            {
                tvPhone.setText( receive.receiverPhone );
                llPhone.setVisibility( View.VISIBLE );
            } else
                llPhone.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.receiverAddress ) )
            {
                tvAddress.setText( receive.receiverAddress.trim() );
                llAddress.setVisibility( View.VISIBLE );
            } else
                llAddress.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.account ) )
            {
                tvAccount.setText( receive.account );
                llAccount.setVisibility( View.VISIBLE );
            } else
                llAccount.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverIdType ) )
            {
                tvTypeDoc.setText( receive.compReceiverIdType );
                llTypeDoc.setVisibility( View.VISIBLE );
            } else
                llTypeDoc.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverIdIssueR ) )
            {
                tvCountryDoc.setText( receive.compReceiverIdIssueR );
                llCountryDoc.setVisibility( View.VISIBLE );
            } else
                llCountryDoc.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverIdPlaceOfIssue ) )
            {
                tvOrganDoc.setText( receive.compReceiverIdPlaceOfIssue );
                llOrganDoc.setVisibility( View.VISIBLE );
            } else
                llOrganDoc.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverIdNumber ) )
            {
                tvNumDoc.setText( receive.compReceiverIdNumber );
                llNumDoc.setVisibility( View.VISIBLE );
            } else
                llNumDoc.setVisibility( View.GONE );

            // The document issue date is reformatted with DDMMYYYY_FORMAT, while the birthday
            // below is shown exactly as received.
            if( !TextUtils.isEmpty( receive.compReceiverIdIssueDate ) )
            {
                tvDateDoc.setText( DateUtils.convert( receive.compReceiverIdIssueDate, DateUtils.DDMMYYYY_FORMAT ) );
                llDateDoc.setVisibility( View.VISIBLE );
            } else
                llDateDoc.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverDateOfBirth ) )
            {
                tvBirthday.setText( receive.compReceiverDateOfBirth );
                llBirthday.setVisibility( View.VISIBLE );
            } else
                llBirthday.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.mtcn ) )
            {
                tvNumber.setText( receive.mtcn );
                llNumber.setVisibility( View.VISIBLE );
            } else
                llNumber.setVisibility( View.GONE );

            // filingDateTime is only null-checked, not checked for emptiness, before it is
            // converted with the same date format.
            if( receive.filingDateTime != null )
            {
                tvDate.setText( DateUtils.convert( receive.filingDateTime, DateUtils.DDMMYYYY_FORMAT ) );
                llDate.setVisibility( View.VISIBLE );
            } else
                llDate.setVisibility( View.GONE );

            // The total row needs both the payout amount and its currency. It is shown as the
            // cleaned amount followed by the currency's display name.
            if( receive.expectedActualPayout != null && !TextUtils.isEmpty( receive.payoutCurrency ) )
            {
                tvItogo.setText( String.format( "%s %s",
                        AmountUtils.cleanNumberDouble( getFragment().getActivity(), receive.expectedActualPayout ),
                        CurrencyUtils.getDisplayNameForCurrency( receive.payoutCurrency )
                ) );
                llItogo.setVisibility( View.VISIBLE );
            } else
                llItogo.setVisibility( View.GONE );

            // The rate row is hidden only when both currency codes are present and equal. If
            // either code is empty, the else branch runs and the row can still appear.
            if( !TextUtils.isEmpty( receive.originatingCurrencyCode ) && !TextUtils
                    .isEmpty( receive.destinationCurrencyCode ) && receive.originatingCurrencyCode
                    .equals( receive.destinationCurrencyCode ) )
            {
                llExchangeRate.setVisibility( View.GONE );
            } else
            {
                llExchangeRate.setVisibility( View.VISIBLE );
                // Both amounts are needed to decide the direction. If either is missing, the row
                // is hidden again after having been made visible.
                if( receive.principal != null && receive.expectedActualPayout != null )
                {
                    // If more was sent than paid out, rate is shown from the originating to the
                    // destination currency. Otherwise currentfx is shown the other way round. For
                    // example, principal 100 with payout 90 uses rate, and principal 100 with
                    // payout 6500 uses currentfx.
                    boolean directRate = receive.principal.doubleValue() > receive.expectedActualPayout.doubleValue();
                    if( directRate )
                        tvExchangeRate.setText( getFragment().getString(
                                R.string.x_x_za_x,
                                AmountUtils.cleanNumberDouble( getFragment().getActivity(), receive.rate ),
                                CurrencyUtils.getDisplayNameForCurrency( receive.originatingCurrencyCode ),
                                CurrencyUtils.getDisplayNameForCurrency( receive.destinationCurrencyCode )
                        ) );
                    else
                        tvExchangeRate.setText( getFragment().getString(
                                R.string.x_x_za_x,
                                AmountUtils.cleanNumberDouble( getFragment().getActivity(), receive.currentfx ),
                                CurrencyUtils.getDisplayNameForCurrency( receive.destinationCurrencyCode ),
                                CurrencyUtils.getDisplayNameForCurrency( receive.originatingCurrencyCode )
                        ) );

                }
                else
                    llExchangeRate.setVisibility( View.GONE );
            }

            if( !TextUtils.isEmpty( receive.compReceiverCountryOfBirth ) )
            {
                tvBirthCountry.setText( receive.compReceiverCountryOfBirth );
                llBirthCountry.setVisibility( View.VISIBLE );
            } else
                llBirthCountry.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.compReceiverCityOfBirth ) )
            {
                tvBirthTown.setText( receive.compReceiverCityOfBirth );
                llBirthTown.setVisibility( View.VISIBLE );
            } else
                llBirthTown.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.transactionOperator ) )
            {
                tvOperator.setText( receive.transactionOperator );
                llOperator.setVisibility( View.VISIBLE );
            } else
                llOperator.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.tax ) )
            {
                tvNalog.setText( receive.tax.trim() );
                llNalog.setVisibility( View.VISIBLE );
            } else
                llNalog.setVisibility( View.GONE );

            if( !TextUtils.isEmpty( receive.originatingcountry ) )
            {
                tvCountry.setText( receive.originatingcountry );
                llCountry.setVisibility( View.VISIBLE );
            } else
                llCountry.setVisibility( View.GONE );

            // The sum row pairs the principal with the originating currency, just as the total row
            // pairs the payout with the payout currency.
            if( receive.principal != null && !TextUtils.isEmpty( receive.originatingCurrencyCode ) )
            {
                tvSum.setText( String.format( "%s %s",
                        AmountUtils.cleanNumberDouble( getFragment().getActivity(), receive.principal ),
                        CurrencyUtils.getDisplayNameForCurrency( receive.originatingCurrencyCode )
                ) );
                llSum.setVisibility( View.VISIBLE );
            } else
                llSum.setVisibility( View.GONE );

            // Both listeners capture receive and read its text only when clicked. Each fills an
            // AlertActivityValues with a button-specific title and the matching content text.
            predButton.setOnClickListener( v -> {
                AlertActivityValues values = new AlertActivityValues();
                values.title = getFragment().getActivity().getString( R.string.western_union_predupr_btn );
                values.content = receive.fraudNoticeText;
                // On tablets the current fragment replaces itself with an AlertActivityFragment
                // titled western_union. On phones a separate AlertActivity is started with the
                // same values.
                if( getFragment().isTablet() )
                {
                    AlertActivityFragment prefs =
                            AlertActivityFragment.newInstance( values );
                    getFragment().replaceHimself( prefs, R.string.western_union );
                } else
                    AlertActivity.start( getFragment().getActivity(), values );
            } );


            uslButton.setOnClickListener( v -> {
                AlertActivityValues values = new AlertActivityValues();
                values.title = getFragment().getActivity().getString( R.string.western_union_usl_btn );
                // Same flow as the fraud notice button, but it shows the service terms text under
                // the usl button's title.
                values.content = receive.serviceTermsText;
                if( getFragment().isTablet() )
                {
                    AlertActivityFragment prefs =
                            AlertActivityFragment.newInstance( values );
                    getFragment().replaceHimself( prefs, R.string.western_union );
                } else
                    AlertActivity.start( getFragment().getActivity(), values );
            } );
            // The filled layout becomes the only content added here, and the second container is
            // hidden.
            linear1Inner.addView( viewWesternUnion );
            linear2Inner.setVisibility( View.GONE );
        }
    }
}
