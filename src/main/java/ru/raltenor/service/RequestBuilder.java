package ru.raltenor.service;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import ru.raltenor.provider.RaltenorContract;

/**
 * Collects the form parameters of one REST call and builds the {@link Request} for it. Every call
 * is sent as an application/x-www-form-urlencoded body (POST, or DELETE for removals), since
 * DemoExecutor and the server read the parameters from the body. Parameters keep the order in
 * which they were added, a name may repeat (account=1&account=2), and null values are skipped.
 * The add methods return the builder, so calls can be chained.
 */
public class RequestBuilder {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";

    public static final String PARAM_TICKET = "ticket";
    public static final String PARAM_UID = "uid";

    public final String url;
    public final String method;

    /**
     * Name/value pairs in the order they were added.
     */
    public final List<String[]> params = new ArrayList<>();

    public RequestBuilder(String url) {
        this(url, METHOD_POST);
    }

    public RequestBuilder(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public RequestBuilder add(String name, String value) {
        if (value != null) {
            params.add(new String[]{name, value});
        }
        return this;
    }

    /**
     * Flags go as "1" / "0", the same values the local database uses.
     */
    public RequestBuilder add(String name, boolean value) {
        return add(name, value ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
    }

    public RequestBuilder addAll(String name, List<String> values) {
        if (values != null) {
            for (String value : values) {
                add(name, value);
            }
        }
        return this;
    }

    public RequestBuilder addTicket(String ticket) {
        return add(PARAM_TICKET, ticket);
    }

    public RequestBuilder addUuid(String uuid) {
        return add(PARAM_UID, uuid);
    }

    public RequestBuilder addAccount(String account) {
        return add("account", account);
    }

    public RequestBuilder addSrcId(String srcId) {
        return add("src_id", srcId);
    }

    public RequestBuilder addSrcType(String srcType) {
        return add("src_type", srcType);
    }

    public RequestBuilder addReversal(String reversal) {
        return add("reversal", reversal);
    }

    public RequestBuilder addShowLast(String showLast) {
        return add("show_last", showLast);
    }

    public RequestBuilder addDate_from(String dateFrom) {
        return add("date_from", dateFrom);
    }

    public RequestBuilder addDate_to(String dateTo) {
        return add("date_to", dateTo);
    }

    public RequestBuilder addCardId(String cardId) {
        return add("card_id", cardId);
    }

    public RequestBuilder addCardsId(List<String> cardIds) {
        return addAll("card_id", cardIds);
    }

    public RequestBuilder addIdepId(String idepId) {
        return add("idep_id", idepId);
    }

    public RequestBuilder addTillId(String tillId) {
        return add("till_id", tillId);
    }

    public RequestBuilder addDocType(String docType) {
        return add("document_type", docType);
    }

    public RequestBuilder addDocContent(String document) {
        return add("document", document);
    }

    public RequestBuilder addDocId(String docId) {
        return add("doc_id", docId);
    }

    public RequestBuilder addOptParams(String optParams) {
        return add("opt_params", optParams);
    }

    /**
     * A JSON object, e.g. {"cardId":1}.
     */
    public RequestBuilder addParams(String params) {
        return add("params", params);
    }

    public RequestBuilder addTime(String time) {
        return add("time", time);
    }

    public RequestBuilder addId(String id) {
        return add("id", id);
    }

    public RequestBuilder addShowImages(boolean showImages) {
        return add("show_images", showImages);
    }

    public RequestBuilder addShowRates(boolean showRates) {
        return add("show_rates", showRates);
    }

    public RequestBuilder addLabel(String label) {
        return add("label", label);
    }

    public RequestBuilder addPatternId(String patternId) {
        return add("pattern_id", patternId);
    }

    public RequestBuilder addPhoneName(String phoneName) {
        return add("phone_name", phoneName);
    }

    public RequestBuilder addApayTicket(String apayTicket) {
        return add("apay_ticket", apayTicket);
    }

    /**
     * Confirmation methods and their codes are two parallel arrays; entry i of one goes with entry
     * i of the other, so each pair is sent as secure_method, secure_code.
     */
    public RequestBuilder addSecure(String[] methods, String[] codes) {
        final int count = Math.max(methods == null ? 0 : methods.length, codes == null ? 0 : codes.length);
        for (int i = 0; i < count; i++) {
            add("secure_method", methods != null && i < methods.length ? methods[i] : "");
            add("secure_code", codes != null && i < codes.length ? codes[i] : "");
        }
        return this;
    }

    public Request build() {
        final FormBody.Builder body = new FormBody.Builder();
        for (String[] param : params) {
            body.add(param[0], param[1]);
        }
        final Request.Builder builder = new Request.Builder().url(url);
        if (METHOD_DELETE.equals(method)) {
            builder.delete(body.build());
        } else {
            builder.post(body.build());
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
