/*
 * Stand-in for the bank's REST server, which can't be had here: payment documents and their
 * confirmation by SMS code and password.
 *   POST Doc/prepare/1.0           ticket, uid, document_type, document (JSON)
 *                                  -> DocPrepareResponse: responseCode "1", doc, payInfo, authMethod, smsInit;
 *                                     responseCode "-1" with checkResult when the document is refused
 *   POST Auth/check_password/1.0   ticket, uid, password -> {"responseCode":"1"} or "-1" with restCount
 *   POST Doc/sms_show/1.0          ticket, uid -> SmsShowResponse (the code goes by SMS to the client's phone)
 *   POST Doc/send/1.0              ticket, uid, secure_method/secure_code pairs (SMS, PWD)
 *                                  -> DocSendResponse: doc and secureCheck; responseCode "-1" with
 *                                     secureCheck.errorExist when a code is wrong
 * Each document type has its rule (DocApi.Rule, registered with DocApi.rule by the area's API
 * class): it checks the posted document, computes fee and amounts and says what sending it does
 * (BankData.Document.effect). Unregistered types answer error 7.
 * Typical payments (document_type ib_card_pay, the app's IbTypePay) are checked against the receiver
 * book: the debit account must be the client's own ruble account, the receiver active, the amount
 * within the receiver's limits, its required fields filled as their patterns say, and the account's
 * available balance must cover the amount and the fee (none for a reduced receiver, commValue percent
 * for "pct", commValue roubles for "fix"). The prepared document waits in the session; the send that
 * brings the SMS code issued for it and the client's password debits the account. Three wrong codes
 * (or passwords) cancel the document.
 * Shapes as io.handlers.GetDocPrepareHandler, GetSmsShowHandler, PostDocHandler and the password
 * check of CheckPasswordExecutor parse them (io.resp.pay.*).
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DocApi {

    /** Confirmation the stand-in asks for: SMS code and password (the app's SmsCommitType). */
    public static final String AUTH_SMS = "SMS";
    public static final String SECURE_SMS = "SMS";
    public static final String SECURE_PASSWORD = "PWD";
    public static final String TYPE_PAY = "ib_card_pay";
    public static final int CODE_ATTEMPTS = 3;

    private static final DateTimeFormatter SMS_DATE = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm", Locale.US);

    private DocApi() {
    }

    static void register(BankServer server) {
        rule(TYPE_PAY, DocApi::typicalPay);
        server.route("POST", "Doc/prepare/1.0", DocApi::prepare);
        server.route("POST", "Auth/check_password/1.0", DocApi::checkPassword);
        server.route("POST", "Doc/sms_show/1.0", DocApi::smsShow);
        server.route("POST", "Doc/send/1.0", DocApi::send);
    }

    /**
     * A document type's rule: checks the client's posted document against the bank's data, computes
     * fee and amounts, and returns the document to keep pending (made by BankData.addDocument, with
     * its doc, payInfo and effect set), or throws a Refusal with the checkResult items. Runs under
     * the data's lock. Each area registers its types with DocApi.rule from its own register().
     */
    public interface Rule {
        BankData.Document prepare(BankServer.Call call, BankData.User user, Map<?, ?> doc)
                throws BankError, Refusal;
    }

    /** What sending a document does; returns fields for the send answer's doc (may be empty). */
    public interface Effect {
        Map<String, Object> apply() throws Refusal;
    }

    /** A refused document: the checkResult items the app shows. */
    public static final class Refusal extends Exception {
        public final List<Object> checks;

        public Refusal(List<Object> checks) {
            super(String.valueOf(checks));
            this.checks = checks;
        }

        public Refusal(String badItem, String message) {
            this(Json.list(List.of(check(badItem, message))));
        }
    }

    private static final Map<String, Rule> RULES = new ConcurrentHashMap<>();

    /** Registers the rule for a document type (the app's document_type, any case). */
    public static void rule(String documentType, Rule rule) {
        RULES.put(documentType.toLowerCase(Locale.ROOT), rule);
    }

    static Object prepare(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        final Rule rule = RULES.get(call.required("document_type").toLowerCase(Locale.ROOT));
        if (rule == null) {
            throw BankError.unsupported();
        }
        final Map<?, ?> doc;
        try {
            doc = (Map<?, ?>) Json.parse(call.required("document"));
        } catch (RuntimeException e) {
            throw BankError.invalidParameter("document");
        }
        synchronized (call.data) {
            final BankData.Document document;
            try {
                document = rule.prepare(call, user, doc);
            } catch (Refusal refusal) {
                return refused(refusal.checks);
            }
            document.posted = doc;
            if (session.pending != null) {
                session.pending.status = BankData.DOC_DELETED;
            }
            session.pending = document;
            final Map<String, Object> answer = Json.obj("responseCode", "1", "doc", docJson(document));
            if (document.payInfo != null) {
                answer.put("payInfo", document.payInfo);
            }
            answer.putAll(document.extra);
            answer.put("authMethod", AUTH_SMS);
            answer.put("smsInit", smsInit(user));
            return answer;
        }
    }

    /** The answers' doc: the rule's fields with the document's id, number and state. */
    static Map<String, Object> docJson(BankData.Document document) {
        final Map<String, Object> out = new LinkedHashMap<>(document.doc);
        out.put("docId", document.id);
        out.put("docNumber", document.number);
        out.put("docStatus", document.status);
        out.put("docStatusDesc", BankData.DOC_SIGNED.equals(document.status) ? "Подписан"
                : BankData.DOC_DELETED.equals(document.status) ? "Удален" : "Новый документ. Не подписан");
        return out;
    }

    /** Typical payment (ib_card_pay): a receiver of the book, its fields, amount within its limits, fee. */
    static BankData.Document typicalPay(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws Refusal {
        final List<Object> errors = new ArrayList<>();
        final BankData.Account account = user.account(String.valueOf(doc.get("accDeb")));
        if (account == null || !"RUR".equals(account.currency) || BankData.TYPE_DEPOSIT.equals(account.type)) {
            errors.add(check("accDeb", "Списание с этого счета невозможно"));
        }
        final BankData.RefEntry receiver = doc.get("recId") instanceof BigDecimal
                ? call.data.ref(BankData.PAY_RECEIVERS, ((BigDecimal) doc.get("recId")).toPlainString()) : null;
        if (receiver == null || receiver.deleted || !Boolean.TRUE.equals(receiver.fields.get("active"))) {
            errors.add(check("recId", "Получатель не принимает платежи"));
            throw new Refusal(errors);
        }
        final BigDecimal amount = doc.get("amount") instanceof BigDecimal
                ? BankData.money((BigDecimal) doc.get("amount")) : null;
        final double min = ((Number) receiver.fields.get("minSum")).doubleValue();
        final double max = ((Number) receiver.fields.get("maxSum")).doubleValue();
        if (amount == null || amount.signum() <= 0 || amount.doubleValue() < min || amount.doubleValue() > max) {
            errors.add(check("amount", String.format(Locale.ROOT, "Сумма платежа должна быть от %s до %s руб.",
                    BigDecimal.valueOf(min).stripTrailingZeros().toPlainString(),
                    BigDecimal.valueOf(max).stripTrailingZeros().toPlainString())));
        }
        final Map<Long, String> values = new LinkedHashMap<>();
        if (doc.get("payProps") instanceof List) {
            for (Object item : (List<?>) doc.get("payProps")) {
                final Map<?, ?> prop = (Map<?, ?>) item;
                if (prop.get("id") instanceof BigDecimal) {
                    values.put(((BigDecimal) prop.get("id")).longValue(), (String) prop.get("value"));
                }
            }
        }
        final long recId = ((Number) receiver.fields.get("id")).longValue();
        final Map<Long, String> props = new LinkedHashMap<>();
        final List<Object> payProps = new ArrayList<>();
        for (Map<String, Object> field : fields(call.data, recId)) {
            final long id = ((Number) field.get("id")).longValue();
            final String value = values.get(id);
            final boolean empty = value == null || value.isEmpty();
            if (empty && Boolean.TRUE.equals(field.get("required"))
                    || !empty && field.get("pattern") != null && !value.matches((String) field.get("pattern"))) {
                errors.add(check("payProps", "Неверно заполнено поле «" + field.get("label") + "»"));
            } else if (!empty) {
                props.put(id, value);
                payProps.add(Json.obj("id", id, "name", field.get("label"), "value", value));
            }
        }
        if (!errors.isEmpty()) {
            throw new Refusal(errors);
        }
        final BigDecimal fee = fee(receiver.fields, amount);
        if (account.otb().compareTo(amount.add(fee)) < 0) {
            throw new Refusal("amount", "Недостаточно средств на счете");
        }
        final BankData.Document document = call.data.addDocument(user.login, TYPE_PAY, user.nextDocNumber++,
                account.code, amount, fee, recId, String.valueOf(receiver.fields.get("label")), props);
        document.doc.putAll(Json.obj("amount", amount, "accDeb", account.code, "recId", recId,
                "recName", document.recName, "payProps", payProps));
        document.payInfo = Json.obj("debInfo", debInfo(account, amount, fee));
        document.effect = () -> {
            debit(account, document.total());
            return Json.obj();
        };
        return document;
    }

    /** The debit side of payInfo: amount, fee (as rec_comm) and the available balance before and after. */
    public static Map<String, Object> debInfo(BankData.Account account, BigDecimal amount, BigDecimal fee) {
        final BigDecimal total = BankData.money(amount.add(fee));
        final List<Object> comms = new ArrayList<>();
        if (fee.signum() > 0) {
            comms.add(Json.obj("commTypeName", "rec_comm", "comm", fee,
                    "percent", fee.divide(amount, 4, RoundingMode.HALF_UP)));
        }
        return Json.obj(
                "acc", account.code, "amount", amount, "amountDeb", amount, "otb", account.otb(),
                "otbAfter", BankData.money(account.otb().subtract(total)), "currency", account.currency,
                "currencyDeb", account.currency, "rate", BigDecimal.ONE, "totalAmount", total,
                "totalAmountDeb", total, "comms", comms);
    }

    /** Takes money from an account, refused when its available balance does not cover it. */
    public static void debit(BankData.Account account, BigDecimal total) throws Refusal {
        if (account.otb().compareTo(total) < 0) {
            throw new Refusal("amount", "Недостаточно средств на счете");
        }
        account.funds = BankData.money(account.funds.subtract(total));
    }

    static Object checkPassword(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            if (user.checkPassword(call.param("password"))) {
                return Json.obj("responseCode", "1");
            }
            document.passwordAttemptsLeft--;
            cancelIfNoAttempts(session, document);
            return Json.obj("responseCode", "-1", "restCount", document.passwordAttemptsLeft);
        }
    }

    static Object smsShow(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            if (user.phone == null) {
                return Json.obj("responseCode", "0", "success", false);
            }
            final Instant now = Instant.now();
            document.smsCode = BankData.newCode();
            document.smsAttemptsLeft = CODE_ATTEMPTS;
            call.data.sendSms(user, String.format(Locale.ROOT, "Platezh %s %s: KOD PODTVERZDENIA %s %s END",
                    document.total().toPlainString(), "RUR", document.smsCode, SMS_DATE.format(now.atZone(BankData.ZONE))));
            final String date = BankData.formatDate(now);
            return Json.obj("responseCode", "1", "success", true, "dateSend", date, "dateToSend", date);
        }
    }

    static Object send(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        final List<String> methods = call.params("secure_method");
        final List<String> codes = call.params("secure_code");
        String sms = null;
        String password = null;
        for (int i = 0; i < methods.size() && i < codes.size(); i++) {
            if (SECURE_SMS.equalsIgnoreCase(methods.get(i))) {
                sms = codes.get(i);
            } else if (SECURE_PASSWORD.equalsIgnoreCase(methods.get(i))) {
                password = codes.get(i);
            }
        }
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            final boolean smsOk = document.smsCode != null && document.smsCode.equals(sms);
            final boolean passwordOk = user.checkPassword(password) || BiometricApi.touchConfirmed(call.data, document, password);
            if (!smsOk || !passwordOk) {
                if (!smsOk && document.smsCode != null) {
                    document.smsAttemptsLeft--;
                }
                if (!passwordOk) {
                    document.passwordAttemptsLeft--;
                }
                final Map<String, Object> smsCheck = smsOk ? Json.obj("responseCode", "1")
                        : Json.obj("responseCode", "-1", "restCount", document.smsAttemptsLeft,
                        "badCount", CODE_ATTEMPTS - document.smsAttemptsLeft);
                final Map<String, Object> passwordCheck = passwordOk ? Json.obj("responseCode", "1")
                        : Json.obj("responseCode", "-1", "restCount", document.passwordAttemptsLeft);
                cancelIfNoAttempts(session, document);
                return Json.obj("responseCode", "-1", "secureCheck", Json.obj("errorExist", true,
                        "smsAndPasswordCheck", Json.obj("smsCheck", smsCheck, "passwordCheck", passwordCheck)));
            }
            final Map<String, Object> applied;
            try {
                applied = document.effect == null ? Json.obj() : document.effect.apply();
            } catch (Refusal refusal) {
                return refused(refusal.checks);
            }
            document.status = BankData.DOC_SIGNED;
            document.sent = Instant.now();
            document.smsCode = null;
            session.pending = null;
            final Map<String, Object> ok = Json.obj("responseCode", "1");
            final Map<String, Object> sentDoc = docJson(document);
            sentDoc.put("srcId", document.id);
            sentDoc.putAll(applied);
            return Json.obj(
                    "responseCode", "1",
                    "doc", sentDoc,
                    "secureCheck", Json.obj("errorExist", false,
                            "smsAndPasswordCheck", Json.obj("smsCheck", ok, "passwordCheck", ok)));
        }
    }

    /** The fields a payment to the receiver asks for, as the property book has them. */
    static List<Map<String, Object>> fields(BankData data, long recId) {
        final List<Map<String, Object>> out = new ArrayList<>();
        for (BankData.RefEntry link : data.refEntries(BankData.PAY_RECEIVER_PROPERTIES)) {
            if (!link.deleted && ((Number) link.fields.get("recId")).longValue() == recId) {
                final BankData.RefEntry field = data.ref(BankData.PAY_PROPERTIES, String.valueOf(link.fields.get("propId")));
                if (field != null && !field.deleted) {
                    out.add(field.fields);
                }
            }
        }
        return out;
    }

    /** The receiver's fee on an amount: none when reduced, else commValue percent ("pct") or roubles ("fix"). */
    static BigDecimal fee(Map<String, Object> receiver, BigDecimal amount) {
        final Object type = receiver.get("commType");
        if (Boolean.TRUE.equals(receiver.get("reduced")) || type == null) {
            return BankData.money(BigDecimal.ZERO);
        }
        final BigDecimal value = new BigDecimal(String.valueOf(receiver.get("commValue")));
        if ("pct".equals(type)) {
            return BankData.money(amount.multiply(value).divide(BigDecimal.valueOf(100)));
        }
        return BankData.money(value);
    }

    /** SMS informing of the client: may send (1) to the phone shown masked, or not connected (0). */
    static Map<String, Object> smsInit(BankData.User user) {
        if (user.phone == null) {
            return Json.obj("responseCode", "0");
        }
        final String phone = user.phone;
        return Json.obj("phone", phone.substring(0, phone.length() - 7) + "***" + phone.substring(phone.length() - 4),
                "startDate", BankData.formatDate(user.phoneSince), "responseCode", "1");
    }

    private static BankData.Document pending(BankData.Session session) throws BankError {
        if (session.pending == null) {
            throw new BankError(BankError.INVALID_PARAMETERS, "Нет документа, ожидающего подтверждения");
        }
        return session.pending;
    }

    private static void cancelIfNoAttempts(BankData.Session session, BankData.Document document) {
        if (document.passwordAttemptsLeft <= 0 || document.smsCode != null && document.smsAttemptsLeft <= 0) {
            document.status = BankData.DOC_DELETED;
            document.smsCode = null;
            session.pending = null;
        }
    }

    public static Map<String, Object> check(String badItem, String message) {
        return Json.obj("errorMessage", message, "badItem", badItem, "type", "error");
    }

    private static Map<String, Object> refused(List<Object> checks) {
        return Json.obj("responseCode", "-1", "checkResult", checks);
    }
}
