/*
 * Static helpers that open the payment screens in one of two ways. On a tablet the calling
 * BaseFragment replaces itself with a detail fragment under the given title. On a phone a separate
 * activity is started from the fragment's host activity or from a plain Context. The int-title
 * overloads only resolve the id with getString and pass everything on to the String-title
 * overload, which does the tablet check and, on phones, calls the Context overload. Documents,
 * patterns, receivers and the DocType varargs pass through unchanged to the fragment factories and
 * activity starters.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Context;

import ru.raltenor.R;
import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.rec.IbPayReceiver;
import ru.raltenor.service.DocType;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.history.PayHistoryResultFragment;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubDetailFragment;
import ru.raltenor.ux.ib.pay.opers.TypePayActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayDetailFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternUnionSendActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.send.WesternUnionSendFragment;

public class PayRouter {

    public static void showCard2Card(BaseFragment source, String title, IbCard2Card card2Card, IbDocPattern pattern ) {
        // The isTablet branch follows the same pattern as the other fragment-based entry points:
        // the tablet branch swaps the current fragment in place, and the phone branch falls
        // through to the Context overload with the host activity.
        if (source.isTablet()) {
            source.replaceHimself(CardToCardFragment.newInstance(card2Card, pattern), title);
        } else {
            showCard2CardPay(source.getActivity(), card2Card, pattern);
        }
    }

    public static void showCard2CardPay(Context context, IbCard2Card card2Card, IbDocPattern pattern) {
        CardToCardActivity.start(context, card2Card, pattern);
    }

    /**
     * Converts the string resource id, so callers can pass a title id; showCard2Card makes the
     * tablet or phone choice.
     */
    public static void showCard2CardPayRub(BaseFragment source, int title, IbCard2Card card2Card, IbDocPattern pattern ) {
        showCard2Card(source, source.getString(title), card2Card, pattern);
    }

    public static void showInsidePayRub(Context context, IbInsidePayRub payRub, IbDocPattern pattern) {
        InsidePayRubActivity.start(context, payRub, pattern);
    }

    public static void showOutsidePayRub(Context context, IbPayRub ribPayRub, IbDocPattern pattern) {
        OutsidePayRubActivity.start(context, ribPayRub, pattern);
    }

    public static void showPayHistory(Context context, IbPayReceiver ibPayReceiver, Long id, Long patternRecId, DocType... types) {
        PayHistoryActivity.start(context, ibPayReceiver, id, patternRecId,  types);
    }

    public static void showPayHistoryResult(Context context, IbPayReceiver ibPayReceiver, Long patternRecId, String dataFrom, String dataTo, DocType... types) {
        PayHistoryResultActivity.start(context, ibPayReceiver, patternRecId, dataFrom, dataTo, types);
    }

    public static void showPayPatterns(Context context, Long categoryId, IbPayReceiver payReceiver, Long patternRecId, DocType... types) {
        PayPatternsActivity.start(context, categoryId, payReceiver, patternRecId, types);
    }

    public static void showTypePay(Context context, IbPayReceiver payReceiver, String title, IbTypePay typePay, IbDocPattern pattern, Long patternRecId) {
        TypePayActivity.start(context, payReceiver, title, typePay, pattern, patternRecId);
    }

    /**
     * This int-title overload does not turn the title into a string; the id goes straight to
     * replaceHimself.
     */
    public static void showWesternUnionSend(BaseFragment source, int title, WesternUnionDoc western) {
        if (source.isTablet()) {
            source.replaceHimself(WesternUnionSendFragment.newInstance(western), title);
        } else {
            showWesternUnionSend(source.getActivity(), western);
        }
    }

    public static void showWesternUnionSend(Context context, WesternUnionDoc doc) {
        WesternUnionSendActivity.start(context, doc);
    }

    /**
     * Opens the same fragment class and activity as showWesternUnionSend, but starts from a saved
     * IbDocPattern instead of a WesternUnionDoc.
     */
    public static void showWesternUnionTemplate(BaseFragment source, String title, IbDocPattern doc) {
        if (source.isTablet()) {
            source.replaceHimself(WesternUnionSendFragment.newInstance(doc), title);
        } else {
            showWesternUnionTemplate(source.getActivity(), doc);
        }
    }

    public static void showWesternUnionTemplate(Context context, IbDocPattern doc) {
        WesternUnionSendActivity.start(context, doc);
    }

    /**
     * Each int-title overload from here to showTypePay only converts the resource id with
     * getString and calls the String-title version below, keeping the other arguments in the same
     * positional order.
     */
    public static void showInsidePayRub(BaseFragment source, int title, IbInsidePayRub payRub, IbDocPattern pattern) {
        showInsidePayRub(source, source.getString(title), payRub, pattern);
    }

    public static void showOutsidePayRub(BaseFragment source, int title, IbPayRub ribPayRub, IbDocPattern pattern) {
        showOutsidePayRub(source, source.getString(title), ribPayRub, pattern);
    }

    public static void showPayHistory(BaseFragment source, int title, IbPayReceiver ibPayReceiver, Long id, Long patternRecId, DocType... types) {
        showPayHistory(source, source.getString(title), ibPayReceiver, id, patternRecId,  types);
    }

    public static void showPayHistoryResult(BaseFragment source, int title, IbPayReceiver ibPayReceiver, Long patternRecId, String dataFrom, String dataTo, DocType... types) {
        showPayHistoryResult(source, source.getString(title), ibPayReceiver, patternRecId, dataFrom, dataTo, types);
    }

    public static void showPayPatterns(BaseFragment source, int title, Long categoryId, IbPayReceiver payReceiver, Long patternRecId, DocType... types) {
        showPayPatterns(source, source.getString(title), categoryId, payReceiver, patternRecId, types);
    }

    public static void showTypePay(BaseFragment source, int title, IbPayReceiver payReceiver, String order, IbTypePay typePay, IbDocPattern pattern, Long patternRecId) {
        showTypePay(source, source.getString(title), payReceiver, order, typePay, pattern, patternRecId);
    }

    public static void showInsidePayRub(final  BaseFragment source, String title, IbInsidePayRub payRub, IbDocPattern pattern) {
        if (source.isTablet()) {
            // The factory takes the pattern first and the payment second, the reverse of this
            // method's parameter order.
            source.replaceHimself(InsidePayRubDetailFragment.newInstance(pattern, payRub), title);
        } else {
            showInsidePayRub(source.getActivity(), payRub, pattern);
        }
    }

    public static void showOutsidePayRub(final BaseFragment source, String title, IbPayRub ribPayRub, IbDocPattern pattern) {
        if (source.isTablet()) {
            source.replaceHimself(OutsidePayRubDetailFragment.newInstance(pattern, ribPayRub), title);
        } else {
            showOutsidePayRub(source.getActivity(), ribPayRub, pattern);
        }
    }

    /**
     * On tablets history is not shown at once: a date-range dialog opens first, and the result
     * fragment replaces the source only when a range is committed.
     */
    public static void showPayHistory(final BaseFragment source, final String title, final IbPayReceiver payReceiver, final Long patternRecId, final Long addFromPayment, final DocType... types) {
        if (source.isTablet()) {
            // The dialog reuses the screen title and takes its submit label from R.string.gotovo.
            DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();
            params.title = title;
            params.textButtonSubmit = source.getString(R.string.gotovo);
            DialogDateFromToFragment.showDialog(source.getActivity(), new DialogDateFromToFragment.CommitCallback() {
                @Override
                public void commit(String dateFrom, String dateTo) {
                    // replaceHimself runs on the captured source at commit time, not when
                    // showPayHistory returns.
                    source.replaceHimself(PayHistoryResultFragment.newInstance(payReceiver, patternRecId, dateFrom, dateTo, types), title);
                }
            }, params);
        } else {
            // Phones go straight to the history activity, which receives patternRecId and
            // addFromPayment as its id and patternRecId arguments.
            showPayHistory(source.getActivity(), payReceiver, patternRecId, addFromPayment, types);
        }
    }

    public static void showPayHistoryResult(BaseFragment source, String title, IbPayReceiver ibPayReceiver, Long patternRecId, String dataFrom, String dataTo, DocType... types) {
        if (source.isTablet()) {
            source.replaceHimself(PayHistoryResultFragment.newInstance(ibPayReceiver, patternRecId, dataFrom, dataTo, types), title);
        } else {
            showPayHistoryResult(source.getActivity(), ibPayReceiver, patternRecId, dataFrom, dataTo, types);
        }
    }

    public static void showPayPatterns(BaseFragment source, String title, Long categoryId, IbPayReceiver payReceiver, Long patternRecId, DocType... types) {
        if (source.isTablet()) {
            // A boolean resource decides between a container fragment and the single patterns
            // list. Because it is a resource value it can differ by device configuration, so the
            // same call may produce either fragment.
            if (source.getResources().getBoolean(R.bool.double_fragment_container)) {
                source.replaceHimself(PatternsContainerFragment.newInstance(categoryId, payReceiver, patternRecId, types), title);
            } else {
                source.replaceHimself(PayPatternsFragment.newInstance(categoryId, payReceiver, patternRecId, types), title);
            }


        } else {
            showPayPatterns(source.getActivity(), categoryId, payReceiver, patternRecId, types);
        }
    }

    public static void showTypePay(BaseFragment source, String title, IbPayReceiver payReceiver, String order, IbTypePay typePay, IbDocPattern pattern, Long patternRecId) {
        if (source.isTablet()) {
            // The order string is the factory's second argument; on phones the same value goes
            // into the activity starter's title parameter.
            source.replaceHimself(TypePayDetailFragment.newInstance(payReceiver, order, pattern, typePay, patternRecId), title);
        } else {
            showTypePay(source.getActivity(), payReceiver, order, typePay, pattern, patternRecId);
        }
    }
}
