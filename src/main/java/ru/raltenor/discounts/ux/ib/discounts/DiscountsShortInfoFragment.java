/*
 * Renders a discount summary from a Params object that is passed in the fragment arguments as a
 * Gson JSON string. onCreateView shows each text section, together with its delimiter, only when
 * that text is non-empty. It then builds one row per discount card, sorted with the largest
 * discount first and ties broken by card order number. params.cards acts as the lookup table for
 * card names and order numbers by id. When conditions text exists, tapping the validity row opens
 * the conditions screen: on a tablet through DiscountValidityFragment.show, and otherwise through
 * an activity chosen by the host activity's type.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CardTypeItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;

public class DiscountsShortInfoFragment extends BaseFragment {
    public final static String TAG = DiscountsShortInfoFragment.class.getSimpleName();
    /**
     * Argument key for the JSON form of Params.
     */
    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Plain fields serialized by Gson. cards is the id lookup used by cardNameById and
     * orderNumberById; discountCards holds the per-card discounts shown as rows.
     */
    public static class Params {
        public String companyName;
        public String discount;
        public String conditions;
        public String validity;
        public String instructions;
        public String announcement;
        public LinkedList<CardTypeItem> cards;
        public List<DiscountCardTypeItem> discountCards = new ArrayList<DiscountCardTypeItem>();
        public String caption;
    }

    public Params params;

    /**
     * If params is null, the bundle stays empty and onCreate leaves the params field unset.
     */
    public static DiscountsShortInfoFragment newInstance(Params params) {
        DiscountsShortInfoFragment fragment = new DiscountsShortInfoFragment();
        Bundle bundle = new Bundle();
        
        Gson gson = ParserUtils.newGson();
        
        if (params != null) {
            // The whole object is stored as one string argument and rebuilt in onCreate, because
            // arguments are kept across fragment recreation.
            String json = gson.toJson(params);
            bundle.putString(EXTRA_PARAMS, json);
        }
        
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();
           
            if (getArguments().containsKey(EXTRA_PARAMS)) {
                String json = getArguments().getString(EXTRA_PARAMS);
                // Each onCreate builds a fresh Params from the JSON.
                params = gson.fromJson(json, Params.class);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discountshortinfo, container, false);
        
        final View vDelimiterDiscountCardInfo = root.findViewById(R.id.v_delimiterDiscountCardInfo);
        final View vDelimiterCards = root.findViewById(R.id.v_delimiterCards);
        final View vDelimiterValidity = root.findViewById(R.id.v_delimiterValidity);
        final View vDelimiterCaption = root.findViewById(R.id.v_delimiterCaption);
        final View vDelimiterAnnouncement = root.findViewById(R.id.v_delimiterAnnouncement);
        final View vDelimiterDiscount = root.findViewById(R.id.v_delimiterDiscount);

        TextView tvDiscountCardInfo = (TextView) root.findViewById(R.id.tv_discountCardInfo);
        TextView tvDiscountCaption = (TextView) root.findViewById(R.id.tv_discountCaption);
        TextView tvDiscountAnnouncement = (TextView) root.findViewById(R.id.tv_discountAnnouncement);
        TextView tvDiscountDiscount = (TextView) root.findViewById(R.id.tv_discountDiscount);
        
        final LinearLayout llCards = (LinearLayout) root.findViewById(R.id.ll_cards);
        
        final LinearLayout llDiscountValidity = (LinearLayout) root.findViewById(R.id.ll_discountValidity);
        LinearLayout llDiscountInstruction = (LinearLayout) root.findViewById(R.id.ll_discountInstruction);

        TextView tvDiscountValidity = (TextView) root.findViewById(R.id.tv_discountValidity);
        TextView tvDiscountInstructions = (TextView) root.findViewById(R.id.tv_discountInstructions);

        ImageView ivArrow = (ImageView) root.findViewById(R.id.iv_arrow);
        
        // Every text section follows the same rule: trimmed text plus a visible delimiter when
        // present, and both views hidden otherwise.
        if (!TextUtils.isEmpty(params.discount)) {
            tvDiscountDiscount.setText(params.discount.trim());
            tvDiscountDiscount.setVisibility(View.VISIBLE);
            vDelimiterDiscount.setVisibility(View.VISIBLE);
        } else {
            tvDiscountDiscount.setVisibility(View.GONE);
            vDelimiterDiscount.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.announcement)) {
            tvDiscountAnnouncement.setText(params.announcement.trim());
            tvDiscountAnnouncement.setVisibility(View.VISIBLE);
            vDelimiterAnnouncement.setVisibility(View.VISIBLE);
        } else {
            tvDiscountAnnouncement.setVisibility(View.GONE);
            vDelimiterAnnouncement.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.caption)) {
            tvDiscountCaption.setText(params.caption.trim());
            tvDiscountCaption.setVisibility(View.VISIBLE);
            vDelimiterCaption.setVisibility(View.VISIBLE);
        } else {
            tvDiscountCaption.setVisibility(View.GONE);
            vDelimiterCaption.setVisibility(View.GONE);
        }

        if (params.discountCards != null && params.discountCards.size() > 0) {
            // Joins the known card names with ", " and skips ids that have no name. For example,
            // names A, empty and B give "A, B". The result is then formatted into the string
            // resource.
            String discountCardInfo = "";
            for (DiscountCardTypeItem item : params.discountCards) {
                String cardName = cardNameById(item.cardTypeId);
                if (!TextUtils.isEmpty(cardName)) {
                    if (!TextUtils.isEmpty(discountCardInfo)) {
                        discountCardInfo += ", ";
                    }
                    discountCardInfo += cardName;
                }
            }
            discountCardInfo = getString(R.string.dlya_polucheniya_skidki_x_, discountCardInfo);
            tvDiscountCardInfo.setText(discountCardInfo);
            
            tvDiscountCardInfo.setVisibility(View.VISIBLE);
            vDelimiterDiscountCardInfo.setVisibility(View.VISIBLE);
        } else {
            tvDiscountCardInfo.setVisibility(View.GONE);
            vDelimiterDiscountCardInfo.setVisibility(View.GONE);
        }

        if (params.discountCards != null && params.discountCards.size() != 0) {
            llCards.setVisibility(View.VISIBLE);
            vDelimiterCards.setVisibility(View.VISIBLE);
            
            // Sorts params.discountCards in place, so the row loop below sees the sorted order.
            Collections.sort(params.discountCards, new Comparator<DiscountCardTypeItem>() {

                // A null sorts before any number. The difference is truncated to int, so 5.5
                // against 5.2 gives 0 and the pair goes to the order-number tiebreak.
                public int compare(Number lhs, Number rhs) {
                    int result;
                    if (lhs != null && rhs != null) {
                        result = (int) (lhs.doubleValue() - rhs.doubleValue());
                    } else if (lhs == null && rhs != null) {
                        result = -1;
                    } else if (lhs != null && rhs == null) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    return result;
                }
                
                // rhs is passed first, so the order is descending. For example, lhs 10 and rhs 20
                // give compare(20, 10) = 10, which places rhs first. Ties compare order numbers in
                // the same descending order, and an unknown card counts as -1.
                @Override
                public int compare(DiscountCardTypeItem lhs, DiscountCardTypeItem rhs) {
                    Double max1 = rhs.maxDiscount;
                    Double min1 = rhs.minDiscount;
                    max1 = pickMaxDiscount(max1, min1);
                    
                    Double max2 = lhs.maxDiscount;
                    Double min2 = lhs.minDiscount;
                    max2 = pickMaxDiscount(max2, min2);
                    
                    int result = compare(max1, max2);
                    
                    if (result == 0) {
                        Long orderNumer1 = orderNumberById(rhs.cardTypeId);
                        Long orderNumer2 = orderNumberById(lhs.cardTypeId);
                        result = compare(orderNumer1, orderNumer2);
                    }
                    return result;
                }
                
            });
            
            for (DiscountCardTypeItem item : params.discountCards) {
                // Cards whose id has no name in params.cards produce no row.
                View view = inflater.inflate(R.layout.list_card_name_value, null);
                String cardName = cardNameById(item.cardTypeId);
                if (!TextUtils.isEmpty(cardName)) {
                    ((TextView) view.findViewById(R.id.tv_name)).setText(cardName);
                    
                    Double maxDiscount = item.maxDiscount;
                    Double minDiscount = item.minDiscount;
                    maxDiscount = pickMaxDiscount(maxDiscount, minDiscount);
                    String discount = formatDiscount(maxDiscount);
                    ((TextView) view.findViewById(R.id.tv_discount)).setText(discount);
                    
                    // Stops adding rows once the fragment reports that it is not attached.
                    if (isAttached()) {
                        llCards.addView(view);
                    } else {
                        break;
                    }
                }
            }

        } else {
            llCards.setVisibility(View.GONE);
            vDelimiterCards.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.validity)) {
            tvDiscountValidity.setText(params.validity.trim());

            llDiscountValidity.setVisibility(View.VISIBLE);
            vDelimiterValidity.setVisibility(View.VISIBLE);

            // The arrow and the click handler appear only when there is conditions text to open.
            if (!TextUtils.isEmpty(params.conditions)) {
                ivArrow.setVisibility(View.VISIBLE);
                llDiscountValidity.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        DiscountValidityFragment.Params paramsValidity = new DiscountValidityFragment.Params();
                        paramsValidity.companyName = params.companyName;
                        paramsValidity.conditions = params.conditions;
                        // The host type picks the variant: menu-based hosts get the menu activity,
                        // and all others get the dashboard one.
                        if (isTablet()) {
                            DiscountValidityFragment.show(getActivity(), paramsValidity);
                        } else {
                            if (getActivity() instanceof DiscountBaseMenuActivity) {
                                DiscountValidityMenuActivity.start(getActivity(), paramsValidity);
                            } else {
                                DiscountValidityDashboardActivity.start(getActivity(), paramsValidity);
                            }
                        }
                    }
                });
            } else {
                ivArrow.setVisibility(View.GONE);
            }

        } else {
            llDiscountValidity.setVisibility(View.GONE);
            vDelimiterValidity.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.instructions)) {
            tvDiscountInstructions.setText(params.instructions.trim());
            llDiscountInstruction.setVisibility(View.VISIBLE);
        } else {
            llDiscountInstruction.setVisibility(View.GONE);
            // With no instructions, the validity delimiter is hidden as well.
            vDelimiterValidity.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * A null value or one below 0.01 yields the "podarok" string. A whole number prints without
     * decimals, for example 15.0 gives "15%"; any other value goes through cleanNumberDouble with
     * "%" appended.
     */
    public String formatDiscount(Double maxDiscount) {
        if (maxDiscount != null && !(maxDiscount < 0.01)) {
            String discount;
            if (maxDiscount == maxDiscount.intValue()) {
                discount = String.valueOf(maxDiscount.intValue()) + "%";
            } else {
                discount = cleanNumberDouble(maxDiscount) + "%";
            }
            return discount;
        } else {
            return getString(R.string.podarok);
        }
    }

    /**
     * Returns the larger of the two values when both are set. Otherwise it returns whichever is
     * non-null: (10, 5) gives 10, (null, 5) gives 5, (10, null) gives 10 and (null, null) gives
     * null.
     */
    public Double pickMaxDiscount(Double maxDiscount1, Double minDiscount1) {
        if (maxDiscount1 != null) {
            if (minDiscount1 == null) {
                minDiscount1 = maxDiscount1;
            } else {
                minDiscount1 = Math.max(maxDiscount1, minDiscount1);
            }
        }
        return minDiscount1;
    }

    /**
     * Linear search over params.cards. It returns an empty string for a null id or an id that is
     * not in the list.
     */
    public String cardNameById(Long cardTypeId) {
        if (cardTypeId != null) {
            for (int i = 0; i < params.cards.size(); i++) {
                if (cardTypeId.equals(params.cards.get(i).id)) {
                    return params.cards.get(i).name;
                }
            }
            return "";
        } else {
            return "";
        }
    }
    
    /**
     * Returns -1 when the id is not found; a matching card with no order number yields null.
     * cardTypeId must not be null, because equals is called on it.
     */
    public Long orderNumberById(Long cardTypeId) {
        for (int i = 0; i < params.cards.size(); i++) {
            if (cardTypeId.equals(params.cards.get(i).id)) {
                return params.cards.get(i).orderNumber;
            }
        }
        return -1L;
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {

    }
}
