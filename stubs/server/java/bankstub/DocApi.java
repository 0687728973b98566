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
 *
 * Confirmation methods: each client has one (DocApi.setAuthMethod; the bankstub.authMethod property
 * sets it for clients with none; SMS otherwise), one of the app's DocPrepareResponse.CommitType names,
 * and the prepare answer carries the init object of each of its secure methods. OTP and scratch codes
 * come from the client's active scratch card (CardsApi.ScratchCard: its current password, which a
 * confirmation uses up), display card codes from the generator of the client's display card while it
 * is active (its secret is DocApi.Devices); with none of them the method can't confirm.
 *   POST Doc/otp_show/1.0          -> {responseCode "1", cardCode (the number of the scratch card's current password), restCount, badCount}
 *   POST Doc/scratch_show/1.0      -> {responseCode "1", cardNum, numPas (the code's number on the scratch card)}
 *   POST Doc/dc_via_http_show/1.0  -> {responseCode "1", challenge, cardNum}: the display card answers the challenge
 *   POST Doc/dc_via_sms_show/1.0   -> {responseCode "1", success, dateSend, dateToSend}: the challenge goes by SMS
 *   POST Doc/qr_show/1.0           pk -> {responseCode "1", pk, qrLink}
 *   POST Doc/qr_check/1.0          pk, start_time -> {status IN_PROGRESS|CONFIRMED|REJECTED|UNKNOWN}; the bank's
 *                                  other channel confirms or rejects with DocApi.confirmQr
 *   POST Doc/pay_system_auth_show/1.0 -> {responseCode "1", redirectURL}: the payment system's page
 *   GET/POST Doc/pay_system_page/1.0  pk: that page; its form confirms the document and leads to
 *                                  raltenor-mobile://?responseCode=1&srcId=...&srcType=...
 *   Doc/send/1.0 takes the secure methods of one of the ways the client's method allows (SMS+PWD, SMS,
 *   PWD, OTP, SCRETCH, DC_VIA_HTTP, DC_VIA_SMS, QR with code = pk, NONE with code = noneAuthInit.code);
 *   three wrong codes cancel the document.
 *   POST Statement/oper_details/1.0 src_type, src_id: for a document type (www_card_pay for ib_card_pay)
 *                                  the stored document as IbTranDetailsResponse {docOpers, doc}; other
 *                                  source types are StatementApi.operDetails'.
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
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
        server.route("POST", "Doc/otp_show/1.0", call -> codeShow(call, "OTP"));
        server.route("POST", "Doc/scratch_show/1.0", call -> codeShow(call, "SCRETCH"));
        server.route("POST", "Doc/dc_via_http_show/1.0", call -> codeShow(call, "DC_VIA_HTTP"));
        server.route("POST", "Doc/dc_via_sms_show/1.0", call -> codeShow(call, "DC_VIA_SMS"));
        server.route("POST", "Doc/qr_show/1.0", DocApi::qrShow);
        server.route("POST", "Doc/qr_check/1.0", DocApi::qrCheck);
        server.route("POST", "Doc/pay_system_auth_show/1.0", call -> paySystemShow(call, server.url()));
        server.route("GET", "Doc/pay_system_page/1.0", DocApi::paySystemPage);
        server.route("POST", "Doc/pay_system_page/1.0", DocApi::paySystemPage);
        server.route("POST", "Statement/oper_details/1.0", DocApi::operDetails);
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
            document.authMethod = authMethod(call.data, user);
            answer.put("authMethod", document.authMethod);
            answer.putAll(inits(call.data, user, document));
            if (doc.get("patternId") instanceof BigDecimal) {
                HistoryApi.patternUsed(call.data, user, ((BigDecimal) doc.get("patternId")).longValue());
            }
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
                    document.total().toPlainString(), currency(user, document), document.smsCode, SMS_DATE.format(now.atZone(BankData.ZONE))));
            final String date = BankData.formatDate(now);
            return Json.obj("responseCode", "1", "success", true, "dateSend", date, "dateToSend", date);
        }
    }

    static Object send(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        final List<String> methods = call.params("secure_method");
        final List<String> codes = call.params("secure_code");
        final Map<String, String> sent = new LinkedHashMap<>();
        for (int i = 0; i < methods.size() && i < codes.size(); i++) {
            sent.put(methods.get(i).toUpperCase(Locale.ROOT), codes.get(i));
        }
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            List<String> way = null;
            for (List<String> allowed : ways(document.authMethod == null ? AUTH_SMS : document.authMethod)) {
                if (new HashSet<>(allowed).equals(sent.keySet())) {
                    way = allowed;
                }
            }
            if (way == null) {
                throw BankError.invalidParameter("secure_method");
            }
            final Map<String, Object> checked;
            if (way.contains(SECURE_PASSWORD)) {
                final Map<String, Object> failed = smsAndPassword(call.data, user, document, way.contains(SECURE_SMS), sent);
                if (failed != null) {
                    cancelIfNoAttempts(session, document);
                    return Json.obj("responseCode", "-1", "secureCheck", failed);
                }
                final Map<String, Object> ok = Json.obj("responseCode", "1");
                checked = Json.obj("smsAndPasswordCheck", way.contains(SECURE_SMS)
                        ? Json.obj("smsCheck", ok, "passwordCheck", ok) : Json.obj("passwordCheck", ok));
            } else {
                final String method = way.get(0);
                final String expected = SECURE_SMS.equals(method) ? document.smsCode : valid(call.data, user, method, document.codes.get(method));
                final boolean good = expected != null && expected.equals(sent.get(method))
                        && (!"QR".equals(method) || "CONFIRMED".equals(document.qrStatus));
                if (!good) {
                    if (SECURE_SMS.equals(method)) {
                        document.smsAttemptsLeft -= document.smsCode != null ? 1 : 0;
                    } else if (expected != null) {
                        document.codeAttemptsLeft--;
                    }
                    final Map<String, Object> check = codeCheck(call.data, user, document, method, expected != null);
                    cancelIfNoAttempts(session, document);
                    return Json.obj("responseCode", "-1", "secureCheck", check);
                }
                checked = checkKey(method) == null ? Json.obj()
                        : Json.obj(checkKey(method), Json.obj("responseCode", "1"));
                if ("OTP".equals(method) || "SCRETCH".equals(method)) {
                    final CardsApi.ScratchCard used = CardsApi.activeScratch(call.data, user);
                    used.active = ++used.current <= used.codes;
                }
            }
            final Map<String, Object> answer;
            try {
                answer = sign(document);
            } catch (Refusal refusal) {
                return refused(refusal.checks);
            }
            session.pending = null;
            checked.put("errorExist", false);
            answer.put("secureCheck", checked);
            return answer;
        }
    }

    /** Signs a confirmed document: applies its effect and answers {responseCode "1", doc}. */
    static Map<String, Object> sign(BankData.Document document) throws Refusal {
        final Map<String, Object> applied = document.effect == null ? Json.obj() : document.effect.apply();
        document.status = BankData.DOC_SIGNED;
        document.sent = Instant.now();
        document.smsCode = null;
        document.codes.clear();
        final Map<String, Object> sentDoc = docJson(document);
        sentDoc.put("srcId", document.id);
        sentDoc.putAll(applied);
        return Json.obj("responseCode", "1", "doc", sentDoc);
    }

    /** The SMS code (when the way asks for it) and password check; null when both are right, else the secureCheck to answer. */
    private static Map<String, Object> smsAndPassword(BankData data, BankData.User user, BankData.Document document, boolean withSms,
                                                      Map<String, String> sent) {
        final boolean smsOk = !withSms || document.smsCode != null && document.smsCode.equals(sent.get(SECURE_SMS));
        final boolean passwordOk = user.checkPassword(sent.get(SECURE_PASSWORD))
                || BiometricApi.touchConfirmed(data, document, sent.get(SECURE_PASSWORD));
        if (smsOk && passwordOk) {
            return null;
        }
        if (!smsOk && document.smsCode != null) {
            document.smsAttemptsLeft--;
        }
        if (!passwordOk) {
            document.passwordAttemptsLeft--;
        }
        final Map<String, Object> passwordCheck = passwordOk ? Json.obj("responseCode", "1")
                : Json.obj("responseCode", "-1", "restCount", document.passwordAttemptsLeft);
        final Map<String, Object> both = Json.obj("passwordCheck", passwordCheck);
        if (withSms) {
            both.put("smsCheck", smsOk ? Json.obj("responseCode", "1")
                    : Json.obj("responseCode", "-1", "restCount", document.smsAttemptsLeft,
                    "badCount", CODE_ATTEMPTS - document.smsAttemptsLeft));
        }
        return Json.obj("errorExist", true, "smsAndPasswordCheck", both);
    }

    /** The secureCheck of a wrong (or not yet asked for) code of one secure method. */
    private static Map<String, Object> codeCheck(BankData data, BankData.User user, BankData.Document document,
                                                 String method, boolean asked) {
        final CardsApi.ScratchCard scratch = CardsApi.activeScratch(data, user);
        final int rest = SECURE_SMS.equals(method) ? document.smsAttemptsLeft : document.codeAttemptsLeft;
        final Map<String, Object> check = Json.obj("responseCode", "-1", "restCount", rest, "badCount", CODE_ATTEMPTS - rest);
        switch (method) {
            case "OTP":
                check.put("cardCode", scratch == null ? null : scratch.number);
                break;
            case "SCRETCH":
                check.put("cardNum", scratch == null ? null : scratch.number);
                break;
            case "DC_VIA_HTTP":
            case "DC_VIA_SMS":
                check.clear();
                check.putAll(Json.obj("responseCode", asked ? "-2" : "-1", "cardNum", displayNumber(user)));
                break;
            case "QR":
                check.clear();
                check.putAll(Json.obj("responseCode", "-1", "status", document.qrStatus,
                        "resultMessage", "Документ не подтвержден по QR-коду"));
                break;
            default:
                break;
        }
        final Map<String, Object> out = Json.obj("errorExist", true);
        if (checkKey(method) != null) {
            out.put(checkKey(method), check);
        }
        return out;
    }

    /** Where DocSendResponse.secureCheck carries a secure method's check. */
    private static String checkKey(String method) {
        switch (method) {
            case SECURE_SMS:
                return "smsCheck";
            case "OTP":
                return "otpCheck";
            case "SCRETCH":
                return "scretchCheck";
            case "DC_VIA_HTTP":
            case "DC_VIA_SMS":
                return "dcCheck";
            case "QR":
                return "qrCheck";
            default:
                return null;
        }
    }

    // ===== confirmation methods =====

    /** The clients' confirmation methods (login to CommitType name), their devices and the QR documents by pk. */
    public static final class Confirmations {
        /** The method of clients with none set: the bankstub.authMethod property, else SMS. */
        public String fallback = System.getProperty("bankstub.authMethod", AUTH_SMS);
        public final Map<String, String> methods = new HashMap<>();
        final Map<String, Devices> devices = new HashMap<>();
        final Map<String, BankData.Document> qr = new HashMap<>();
        /** The session that opened the payment system's page of a pk. */
        final Map<String, BankData.Session> pages = new HashMap<>();

        Confirmations(BankData data) {
        }
    }

    static Confirmations confirmations(BankData data) {
        return data.part(Confirmations.class, Confirmations::new);
    }

    /** Sets how the client confirms documents: one of the app's DocPrepareResponse.CommitType names. */
    public static void setAuthMethod(BankData data, String login, String method) {
        synchronized (data) {
            confirmations(data).methods.put(login.toLowerCase(Locale.ROOT), method.toUpperCase(Locale.ROOT));
        }
    }

    static String authMethod(BankData data, BankData.User user) {
        final Confirmations confirmations = confirmations(data);
        return confirmations.methods.getOrDefault(user.login.toLowerCase(Locale.ROOT),
                confirmations.fallback.toUpperCase(Locale.ROOT));
    }

    /** The sets of secure methods that confirm a document under a CommitType (any one set will do). */
    static List<List<String>> ways(String authMethod) {
        final List<String> smsPwd = List.of(SECURE_SMS, SECURE_PASSWORD);
        switch (authMethod) {
            case "SMS":
                return List.of(smsPwd);
            case "SMSPWD_OR_OTP":
                return List.of(smsPwd, List.of("OTP"));
            case "SMSPWD_OR_SCRETCH":
                return List.of(smsPwd, List.of("SCRETCH"));
            case "SMSPWD_OR_DC_VIA_HTTP":
                return List.of(smsPwd, List.of("DC_VIA_HTTP"));
            case "SMS_OR_OTP":
                return List.of(List.of(SECURE_SMS), List.of("OTP"));
            case "SMS_OR_SCRETCH":
                return List.of(List.of(SECURE_SMS), List.of("SCRETCH"));
            case "OTHERS_OTP":
                return List.of(List.of("OTP"));
            case "OTHERS_SCRETCH":
                return List.of(List.of("SCRETCH"));
            case "OTHERS_DC_VIA_HTTP":
                return List.of(List.of("DC_VIA_HTTP"));
            case "PAY_SYSTEM":
                return List.of();
            default:
                return List.of(List.of(authMethod));
        }
    }

    /** The init objects of the secure methods the document's CommitType allows. */
    static Map<String, Object> inits(BankData data, BankData.User user, BankData.Document document) {
        final Set<String> methods = new LinkedHashSet<>();
        for (List<String> way : ways(document.authMethod)) {
            methods.addAll(way);
        }
        final CardsApi.ScratchCard scratch = CardsApi.activeScratch(data, user);
        final String scratchNumber = scratch == null ? null : scratch.number;
        final String rest = String.valueOf(document.codeAttemptsLeft);
        final String bad = String.valueOf(CODE_ATTEMPTS - document.codeAttemptsLeft);
        final Map<String, Object> out = new LinkedHashMap<>();
        if (methods.contains(SECURE_SMS)) {
            out.put("smsInit", smsInit(user));
        }
        if (methods.contains("OTP")) {
            out.put("otpInit", Json.obj("responseCode", "0", "cardCode", scratchNumber, "badCount", bad, "restCount", rest));
        }
        if (methods.contains("SCRETCH")) {
            out.put("scretchInit", Json.obj("responseCode", "0", "cardNumber", scratchNumber, "badCount", bad, "restCount", rest));
        }
        if (methods.contains("DC_VIA_HTTP")) {
            out.put("dcViaHttpInit", Json.obj("responseCode", "0", "cardNum", displayNumber(user)));
        }
        if (methods.contains("DC_VIA_SMS")) {
            final Map<String, Object> sms = smsInit(user);
            out.put("dcViaSmsInit", Json.obj("responseCode", 0, "dcStatus", 0, "cardNum", displayNumber(user),
                    "smsStatus", sms.get("responseCode"), "phone", sms.get("phone"), "startDate", sms.get("startDate")));
        }
        if (methods.contains("QR") || "PAY_SYSTEM".equals(document.authMethod)) {
            final String pk = "QR" + document.id + BankData.newCode();
            document.codes.put("QR", pk);
            document.qrStatus = "IN_PROGRESS";
            confirmations(data).qr.put(pk, document);
            if (methods.contains("QR")) {
                out.put("qrInit", Json.obj("type", "QR", "responseCode", "0", "resultCode", "SUCCESS",
                        "longTicketStatus", "NONE", "pk", pk, "qrLink", qrLink(pk)));
            }
        }
        if (methods.contains("NONE")) {
            final String code = BankData.newCode();
            document.codes.put("NONE", code);
            out.put("noneAuthInit", Json.obj("code", code));
        }
        if ("PAY_SYSTEM".equals(document.authMethod)) {
            out.put("paySystemAuthInit", Json.obj("responseCode", "1"));
        }
        return out;
    }

    static String qrLink(String pk) {
        return "https://www.bank.example/ibMobile/qr/" + pk;
    }

    /** The secret of the client's display card's code generator. */
    public static final class Devices {
        private final String key = BankData.newCode() + BankData.newCode();

        /** The code the display card shows for a challenge typed into it. */
        public String displayAnswer(String challenge) {
            try {
                final byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest((key + ":" + challenge).getBytes(StandardCharsets.UTF_8));
                final int value = ((hash[0] & 0x7f) << 24) | ((hash[1] & 0xff) << 16) | ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);
                return String.format(Locale.ROOT, "%06d", value % 1_000_000);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The client's devices, made on first use. */
    public static Devices devices(BankData data, String login) {
        synchronized (data) {
            return confirmations(data).devices.computeIfAbsent(login.toLowerCase(Locale.ROOT), l -> new Devices());
        }
    }

    /** The masked number of the client's display card whose code generator works, or null. */
    static String displayNumber(BankData.User user) {
        for (BankData.Account account : user.accounts) {
            for (BankData.Card card : account.cards) {
                if (!card.archived && CardsApi.generatorActive(card)) {
                    return card.maskedNumber();
                }
            }
        }
        return null;
    }

    /** A code issued for a secure method, while the scratch card's password or the generator that gave it still works; else null. */
    static String valid(BankData data, BankData.User user, String method, String code) {
        final CardsApi.ScratchCard scratch = CardsApi.activeScratch(data, user);
        switch (method) {
            case "OTP":
            case "SCRETCH":
                return scratch != null && scratch.passwords.get(scratch.current - 1).equals(code) ? code : null;
            case "DC_VIA_HTTP":
            case "DC_VIA_SMS":
                return displayNumber(user) != null ? code : null;
            default:
                return code;
        }
    }

    /** The currency of the document's debit account (roubles when it has none). */
    static String currency(BankData.User user, BankData.Document document) {
        final BankData.Account account = user.account(String.valueOf(document.accountCode));
        return account == null ? "RUR" : account.currency;
    }

    /** Issues the code a secure method asks for, for the pending document, and answers its show call. */
    static Object codeShow(BankServer.Call call, String method) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            final Devices devices = devices(call.data, user.login);
            final CardsApi.ScratchCard scratch = CardsApi.activeScratch(call.data, user);
            if (("OTP".equals(method) || "SCRETCH".equals(method)) ? scratch == null : displayNumber(user) == null) {
                return Json.obj("responseCode", "0", "success", false);
            }
            switch (method) {
                case "OTP":
                    document.codes.put(method, scratch.passwords.get(scratch.current - 1));
                    return Json.obj("responseCode", "1", "cardCode", String.valueOf(scratch.current),
                            "restCount", document.codeAttemptsLeft, "badCount", CODE_ATTEMPTS - document.codeAttemptsLeft);
                case "SCRETCH":
                    document.codes.put(method, scratch.passwords.get(scratch.current - 1));
                    return Json.obj("responseCode", "1", "cardNum", scratch.number, "numPas", String.valueOf(scratch.current));
                case "DC_VIA_HTTP": {
                    final String challenge = BankData.newCode();
                    document.codes.put(method, devices.displayAnswer(challenge));
                    return Json.obj("responseCode", "1", "challenge", challenge, "cardNum", displayNumber(user));
                }
                default: {
                    if (user.phone == null) {
                        return Json.obj("responseCode", "0", "success", false);
                    }
                    final String challenge = BankData.newCode();
                    document.codes.put(method, devices.displayAnswer(challenge));
                    final Instant now = Instant.now();
                    call.data.sendSms(user, String.format(Locale.ROOT, "Platezh %s %s: KOD DLYA KARTY S DISPLEEM %s %s END",
                            document.total().toPlainString(), currency(user, document), challenge, SMS_DATE.format(now.atZone(BankData.ZONE))));
                    final String date = BankData.formatDate(now);
                    return Json.obj("responseCode", "1", "success", true, "dateSend", date, "dateToSend", date);
                }
            }
        }
    }

    static Object qrShow(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            final String pk = document.codes.get("QR");
            if (pk == null || !pk.equals(call.param("pk"))) {
                return Json.obj("responseCode", "0");
            }
            return Json.obj("responseCode", "1", "type", "QR", "pk", pk, "qrLink", qrLink(pk));
        }
    }

    static Object qrCheck(BankServer.Call call) throws BankError {
        call.session();
        synchronized (call.data) {
            final BankData.Document document = confirmations(call.data).qr.get(call.required("pk"));
            return Json.obj("type", "QR", "status", document == null || document.qrStatus == null ? "UNKNOWN" : document.qrStatus);
        }
    }

    /** The bank's other channel (the client's phone that read the QR code) confirms or rejects the document of pk. */
    public static boolean confirmQr(BankData data, String pk, boolean confirmed) {
        synchronized (data) {
            final BankData.Document document = confirmations(data).qr.get(pk);
            if (document == null || !"IN_PROGRESS".equals(document.qrStatus)) {
                return false;
            }
            document.qrStatus = confirmed ? "CONFIRMED" : "REJECTED";
            return true;
        }
    }

    static Object paySystemShow(BankServer.Call call, String base) throws BankError {
        final BankData.Session session = call.session();
        synchronized (call.data) {
            final BankData.Document document = pending(session);
            final String pk = document.codes.get("QR");
            if (!"PAY_SYSTEM".equals(document.authMethod) || pk == null) {
                return Json.obj("responseCode", "-2");
            }
            confirmations(call.data).pages.put(pk, session);
            return Json.obj("responseCode", "1", "confirmType", "D3S",
                    "redirectURL", base + BankServer.REST_ROOT + "Doc/pay_system_page/1.0?pk=" + pk);
        }
    }

    /**
     * The payment system's page (3-D Secure): GET shows the document and a form; its POST signs the
     * document and leads to the app's return address.
     */
    static Object paySystemPage(BankServer.Call call) throws BankError {
        final String pk = call.required("pk");
        synchronized (call.data) {
            final BankData.Document document = confirmations(call.data).qr.get(pk);
            if (document == null || !BankData.DOC_NEW.equals(document.status)) {
                return BankServer.Page.redirect("raltenor-mobile://?responseCode=-1");
            }
            if ("GET".equals(call.method)) {
                return BankServer.Page.html("<html><body><h3>Подтверждение платежа</h3><p>Сумма "
                        + document.total().toPlainString() + " " + currency(call.data.user(document.login), document)
                        + "</p><form method=\"post\">"
                        + "<input type=\"hidden\" name=\"pk\" value=\"" + pk + "\"/>"
                        + "<button type=\"submit\">Подтвердить</button></form></body></html>");
            }
            try {
                sign(document);
            } catch (Refusal refusal) {
                return BankServer.Page.redirect("raltenor-mobile://?responseCode=-1");
            }
            document.qrStatus = "CONFIRMED";
            final BankData.Session session = confirmations(call.data).pages.remove(pk);
            if (session != null && session.pending == document) {
                session.pending = null;
            }
            return BankServer.Page.redirect("raltenor-mobile://?responseCode=1&srcId=" + document.id
                    + "&srcType=" + srcType(document.type));
        }
    }

    // ===== operation details of documents =====

    /** The source type the app names a document type by in details and history (www_card_pay for ib_card_pay). */
    static String srcType(String documentType) {
        return TYPE_PAY.equals(documentType) ? "www_card_pay" : documentType;
    }

    static Object operDetails(BankServer.Call call) throws BankError {
        final String srcType = call.required("src_type").toLowerCase(Locale.ROOT);
        final String type = "www_card_pay".equals(srcType) ? TYPE_PAY : srcType;
        if (!RULES.containsKey(type)) {
            return StatementApi.operDetails(call);
        }
        final BankData.User user = call.user();
        synchronized (call.data) {
            for (BankData.Document document : call.data.documents(user.login)) {
                if (document.type.equals(type) && String.valueOf(document.id).equals(call.param("src_id"))) {
                    final List<Object> opers = new ArrayList<>();
                    opers.add(Json.obj("operation", "Создан", "time", BankData.formatDate(document.created),
                            "operPerformer", user.fullName, "description", "Документ создан в мобильном банке"));
                    if (document.sent != null) {
                        opers.add(Json.obj("operation", "Подписан", "time", BankData.formatDate(document.sent),
                                "operPerformer", user.fullName, "description", "Подтвержден: " + document.authMethod));
                    }
                    return Json.obj("docOpers", opers, "doc", journalDoc(document));
                }
            }
            throw BankError.invalidParameter("src_id");
        }
    }

    /** A document as history and details show it: what was posted, the bank's fields, its state and dates. */
    static Map<String, Object> journalDoc(BankData.Document document) {
        final Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> field : document.posted.entrySet()) {
            out.put(String.valueOf(field.getKey()), field.getValue());
        }
        out.putAll(docJson(document));
        out.put("docType", document.type);
        out.putIfAbsent("docTypeDesc", typeDescription(document.type));
        out.put("srcType", srcType(document.type));
        out.put("srcId", document.id);
        out.put("docDatBnk", BankData.formatDate(document.sent != null ? document.sent : document.created));
        if (document.sent != null) {
            out.put("datComplete", BankData.formatDate(document.sent));
        }
        out.put("availableForPrinting", "N");
        return out;
    }

    private static final Map<String, String> TYPE_NAMES = Map.of(
            TYPE_PAY, "Оплата услуг", "ib_pay_rub", "Рублевый перевод", "ib_inside_pay_rub", "Перевод внутри банка",
            "ib_our_acc_transfer", "Перевод между своими счетами", "ib_conv_fix_rate", "Конвертация",
            "ib_req_idep", "Открытие вклада", "ib_card2card", "Перевод с карты на карту");

    static String typeDescription(String type) {
        return TYPE_NAMES.getOrDefault(type, "Документ");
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
        if (document.passwordAttemptsLeft <= 0 || document.smsCode != null && document.smsAttemptsLeft <= 0
                || document.codeAttemptsLeft <= 0) {
            document.status = BankData.DOC_DELETED;
            document.smsCode = null;
            document.codes.clear();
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
