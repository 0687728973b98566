/*
 * Stand-in for the bank's REST server, which can't be had here: fast payments (SBP).
 *   POST fp/user_info/1.0      ticket, uid -> UserInfo: doc{SBPConnected, basicPhone, phone, accCode,
 *                              defaultBank{id, name}, smsMatches, termsAndConditions}
 *   POST fp/banks_list/1.0     ticket, uid -> {"banks":[{bankId, name}]}: the banks in the system
 *   POST fp/check_payment/1.0  ticket, uid, account, currency, amount, phone ("007" + 10 digits),
 *                              message, bank_id, msg_id -> CheckPaymentResponse: doc{a02Id, c01Id,
 *                              name, comm, loanComm, defaultBank{bankId, name}}; checkResult when the
 *                              account can't pay or no client of the bank (or of any bank) has the phone
 *   POST fp/prepare/1.0        as Doc/prepare, for document_type ib_default_bank_fast_pay
 *   POST fp/sms_show/1.0       ticket, uid, doc_id: as Doc/sms_show for that pending document
 *   POST fp/send/1.0           ticket, uid, id, secure_method/secure_code: as Doc/send for it
 *   Doc/prepare rules: ib_c2c_fast_pay (payment by phone to a checked recipient: debits amount and
 *   fee, credits the recipient's card account when the recipient is this bank's client),
 *   ib_default_bank_fast_pay (connects the phone and account and makes this bank the default one),
 *   ib_bank_fast_pay (connects or changes the phone and account), ib_default_bank_cancel (disconnects).
 * The fee is none up to 100 000 roubles a payment, 0.5% (at most 1 500) above. Phones of other
 * banks' clients are the stand-in's own (Data). Shapes as io.resp.pay.fastpayments.* and
 * io.resp.FpSendByPhoneDoc, FpDefaultBankDoc parse them.
 */
package bankstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FastPayApi {

    public static final String TYPE_PAY = "ib_c2c_fast_pay";
    public static final String TYPE_DEFAULT_BANK = "ib_default_bank_fast_pay";
    public static final String TYPE_CONNECT = "ib_bank_fast_pay";
    public static final String TYPE_CANCEL = "ib_default_bank_cancel";
    public static final String OWN_BANK_ID = "100000000951";
    public static final String PHONE_PREFIX = "007";

    private FastPayApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "fp/user_info/1.0", FastPayApi::userInfo);
        server.route("POST", "fp/banks_list/1.0", FastPayApi::banksList);
        server.route("POST", "fp/check_payment/1.0", FastPayApi::checkPayment);
        server.route("POST", "fp/prepare/1.0", FastPayApi::prepare);
        server.route("POST", "fp/sms_show/1.0", call -> DocApi.smsShow(pendingAs(call, "doc_id")));
        server.route("POST", "fp/send/1.0", call -> DocApi.send(pendingAs(call, "id")));
        DocApi.rule(TYPE_PAY, FastPayApi::preparePay);
        DocApi.rule(TYPE_DEFAULT_BANK, (call, user, doc) -> settings(call, user, doc, TYPE_DEFAULT_BANK));
        DocApi.rule(TYPE_CONNECT, (call, user, doc) -> settings(call, user, doc, TYPE_CONNECT));
        DocApi.rule(TYPE_CANCEL, (call, user, doc) -> settings(call, user, doc, TYPE_CANCEL));
    }

    /** A client's fast-payment settings. */
    public static final class Settings {
        public boolean connected;
        /** Phone (10 digits, no country code) payments to the client come to, or null. */
        public String phone;
        public String accCode;
        public boolean defaultBank;
    }

    /** A recipient found by check_payment, kept until the payment is prepared. */
    static final class Check {
        final String login;
        final String phone;
        final String name;
        final String bankId;

        Check(String login, String phone, String name, String bankId) {
            this.login = login;
            this.phone = phone;
            this.name = name;
            this.bankId = bankId;
        }
    }

    /** The banks in the system, other banks' clients by phone, the clients' settings and the checks made. */
    public static final class Data {
        public final Map<String, String> banks = new LinkedHashMap<>();
        /** Phone (10 digits) to {name, default bank id or "", bank ids...} of other banks' clients. */
        public final Map<String, String[]> others = new LinkedHashMap<>();
        public final Map<String, Settings> settings = new LinkedHashMap<>();
        final Map<Integer, Check> checks = new LinkedHashMap<>();

        Data(BankData data) {
            banks.put(OWN_BANK_ID, "АО «Ралтенор Банк»");
            banks.put("100000000111", "ПАО «Сберегательный банк»");
            banks.put("100000000004", "ПАО «Столичный торговый банк»");
            banks.put("100000000007", "АО «Невский промышленный банк»");
            others.put("9031112233", new String[]{"Сергей Петрович С.", "100000000111", "100000000111", "100000000004"});
            others.put("9265554433", new String[]{"Ольга Викторовна К.", "", "100000000007"});
            final Settings ivanov = settings("ivanov");
            ivanov.connected = true;
            ivanov.phone = "9161234567";
            ivanov.accCode = "40817810700000234567";
        }

        public Settings settings(String login) {
            return settings.computeIfAbsent(login, l -> new Settings());
        }
    }

    public static Data data(BankData data) {
        return data.part(Data.class, Data::new);
    }

    /** The client's basic phone as 10 digits, or null. */
    static String basicPhone(BankData.User user) {
        return user.phone == null ? null : user.phone.substring(user.phone.length() - 10);
    }

    static Object userInfo(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final Data data = data(call.data);
            final Settings settings = data.settings(user.login);
            final String basic = basicPhone(user);
            final Map<String, Object> doc = Json.obj("SBPConnected", settings.connected,
                    "basicPhone", basic == null ? null : "7" + basic,
                    "phone", settings.phone == null ? null : "7" + settings.phone, "accCode", settings.accCode,
                    "smsMatches", settings.phone != null && settings.phone.equals(basic),
                    "termsAndConditions", "Подключая Систему быстрых платежей, вы соглашаетесь с условиями обслуживания "
                            + TransfersApi.OWN_BANK + ".");
            if (settings.defaultBank) {
                doc.put("defaultBank", Json.obj("id", Long.parseLong(OWN_BANK_ID), "name", data.banks.get(OWN_BANK_ID)));
            }
            return Json.obj("responseCode", "1", "doc", doc);
        }
    }

    static Object banksList(BankServer.Call call) throws BankError {
        call.user();
        synchronized (call.data) {
            final List<Object> banks = new ArrayList<>();
            for (Map.Entry<String, String> bank : data(call.data).banks.entrySet()) {
                banks.add(Json.obj("bankId", bank.getKey(), "name", bank.getValue()));
            }
            return Json.obj("banks", banks);
        }
    }

    /** This bank's client whose fast payments come to the phone, or null. */
    static BankData.User client(BankData bank, String phone) {
        for (BankData.User user : bank.users()) {
            final Settings settings = data(bank).settings.get(user.login);
            if (settings != null && settings.connected && phone.equals(settings.phone)) {
                return user;
            }
        }
        return null;
    }

    /** Banks a phone is known in: the default one first ("" when none), then all. */
    static List<String> banksOf(BankData bank, String phone) {
        final BankData.User client = client(bank, phone);
        if (client != null) {
            return Arrays.asList(data(bank).settings(client.login).defaultBank ? OWN_BANK_ID : "", OWN_BANK_ID);
        }
        final String[] other = data(bank).others.get(phone);
        return other == null ? null : Arrays.asList(other).subList(1, other.length);
    }

    static String recipientName(BankData bank, String phone) {
        final BankData.User client = client(bank, phone);
        if (client == null) {
            return data(bank).others.get(phone)[0];
        }
        final String[] parts = client.fullName.split(" ");
        return parts[1] + " " + parts[2] + " " + parts[0].charAt(0) + ".";
    }

    static BigDecimal fee(BigDecimal amount) {
        return amount.compareTo(new BigDecimal("100000")) <= 0 ? BankData.money(BigDecimal.ZERO)
                : BankData.money(amount.multiply(new BigDecimal("0.005")).min(new BigDecimal("1500")));
    }

    static Object checkPayment(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Account account = user.account(call.param("account"));
            if (account == null || !"RUR".equals(account.currency) || BankData.TYPE_DEPOSIT.equals(account.type)) {
                return Json.obj("responseCode", "-1", "checkResult",
                        Json.list(List.of(DocApi.check("account", "Перевод с этого счета невозможен"))));
            }
            final String phone = call.param("phone") == null ? "" : call.param("phone").replaceFirst("^" + PHONE_PREFIX, "");
            final List<String> banks = banksOf(call.data, phone);
            final String bankId = call.param("bank_id");
            if (banks == null || bankId != null && !bankId.isEmpty() && !banks.subList(1, banks.size()).contains(bankId)) {
                return Json.obj("responseCode", "-1", "checkResult", Json.list(List.of(DocApi.check("phone",
                        banks == null ? "Получатель с таким номером телефона не найден" : "Получатель не найден в выбранном банке"))));
            }
            final Data data = data(call.data);
            final String bank = bankId != null && !bankId.isEmpty() ? bankId : banks.get(0);
            final int id = data.checks.size() + 1;
            data.checks.put(id, new Check(user.login, phone, recipientName(call.data, phone), bank));
            BigDecimal amount;
            try {
                amount = BankData.money(new BigDecimal(call.param("amount")));
            } catch (RuntimeException e) {
                amount = BankData.money(BigDecimal.ZERO);
            }
            final Map<String, Object> doc = Json.obj("a02Id", id, "c01Id", id, "name", recipientName(call.data, phone),
                    "comm", fee(amount), "loanComm", BankData.money(BigDecimal.ZERO));
            if (!bank.isEmpty()) {
                doc.put("defaultBank", Json.obj("bankId", bank, "name", data.banks.get(bank)));
            }
            return Json.obj("responseCode", "1", "doc", doc);
        }
    }

    /** Payment by phone (ib_c2c_fast_pay) to the recipient of a check, in the bank chosen. */
    static BankData.Document preparePay(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call.data);
        final BankData.Account account = user.account(String.valueOf(doc.get("acc")));
        if (account == null || !"RUR".equals(account.currency) || BankData.TYPE_DEPOSIT.equals(account.type)) {
            throw new DocApi.Refusal("acc", "Перевод с этого счета невозможен");
        }
        final Check check = doc.get("a02Id") instanceof BigDecimal ? data.checks.get(((BigDecimal) doc.get("a02Id")).intValue()) : null;
        final String phone = String.valueOf(doc.get("creditorId")).replaceFirst("^" + PHONE_PREFIX, "");
        final String bankId = String.valueOf(doc.get("creditorBankId"));
        final List<String> banks = banksOf(call.data, phone);
        if (check == null || !check.login.equals(user.login) || !check.phone.equals(phone)
                || banks == null || !banks.subList(1, banks.size()).contains(bankId)) {
            throw new DocApi.Refusal("creditorId", "Получатель не проверен: укажите телефон и банк получателя снова");
        }
        final BigDecimal amount;
        try {
            amount = BankData.money(new BigDecimal(String.valueOf(doc.get("amount"))));
        } catch (RuntimeException e) {
            throw new DocApi.Refusal("amount", "Укажите сумму перевода");
        }
        if (amount.signum() <= 0) {
            throw new DocApi.Refusal("amount", "Укажите сумму перевода");
        }
        final BigDecimal fee = fee(amount);
        if (account.otb().compareTo(amount.add(fee)) < 0) {
            throw new DocApi.Refusal("amount", "Недостаточно средств на счете");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_PAY, account.code, amount, fee);
        document.doc.putAll(Json.obj("acc", account.code, "amount", amount.toPlainString(), "amountCurr", "RUR",
                "comm", fee, "loanComm", BankData.money(BigDecimal.ZERO), "totalSumm", document.total().toPlainString(),
                "otbAfter", BankData.money(account.otb().subtract(document.total())).toPlainString(),
                "creditorId", PHONE_PREFIX + phone, "creditorFIO", check.name, "creditorBankId", bankId,
                "bankName", data.banks.get(bankId), "docDesc", doc.get("docDesc"),
                "debetorId", basicPhone(user) == null ? null : PHONE_PREFIX + basicPhone(user), "debtorFIO", user.fullName,
                "docType", TYPE_PAY, "srcType", TYPE_PAY, "docTypeDesc", "Перевод по номеру телефона",
                "docDatBnk", BankData.formatDate(document.created)));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(account, amount, fee));
        final BankData.User client = OWN_BANK_ID.equals(bankId) ? client(call.data, phone) : null;
        document.effect = () -> {
            DocApi.debit(account, document.total());
            if (client != null) {
                final BankData.Account target = call.data.user(client.login).account(data.settings(client.login).accCode);
                if (target != null) {
                    target.funds = BankData.money(target.funds.add(amount));
                }
            }
            return Json.obj();
        };
        return document;
    }

    /** The client's settings: connect with phone and account (and this bank as the default one), or disconnect. */
    static BankData.Document settings(BankServer.Call call, BankData.User user, Map<?, ?> doc, String type) throws DocApi.Refusal {
        final Settings settings = data(call.data).settings(user.login);
        final String phone = String.valueOf(doc.get("phone")).replaceFirst("^" + PHONE_PREFIX, "");
        if (!phone.matches("\\d{10}") || TYPE_CANCEL.equals(type) && !phone.equals(settings.phone)) {
            throw new DocApi.Refusal("phone", "Неверный номер телефона");
        }
        final BankData.Account account = TYPE_CANCEL.equals(type) ? null : user.account(String.valueOf(doc.get("accCode")));
        if (!TYPE_CANCEL.equals(type) && (account == null || !"RUR".equals(account.currency)
                || BankData.TYPE_DEPOSIT.equals(account.type))) {
            throw new DocApi.Refusal("accCode", "Зачисление на этот счет невозможно");
        }
        final BankData.Document document = call.data.addDocument(user, type, account == null ? settings.accCode : account.code,
                BankData.money(BigDecimal.ZERO), null);
        document.doc.putAll(Json.obj("phone", PHONE_PREFIX + phone, "accCode", document.accountCode, "docType", type,
                "srcType", type, "docTypeDesc", TYPE_CANCEL.equals(type) ? "Отключение от СБП" : "Подключение к СБП",
                "docDatBnk", BankData.formatDate(document.created)));
        document.effect = () -> {
            settings.connected = !TYPE_CANCEL.equals(type);
            settings.phone = settings.connected ? phone : null;
            settings.accCode = account == null ? settings.accCode : account.code;
            settings.defaultBank = TYPE_DEFAULT_BANK.equals(type) || settings.connected && settings.defaultBank;
            return Json.obj();
        };
        return document;
    }

    static Object prepare(BankServer.Call call) throws BankError {
        if (!TYPE_DEFAULT_BANK.equalsIgnoreCase(call.param("document_type"))) {
            throw BankError.unsupported();
        }
        return DocApi.prepare(call);
    }

    /** The call, after checking that the id it names is the session's pending document. */
    static BankServer.Call pendingAs(BankServer.Call call, String idParam) throws BankError {
        final BankData.Session session = call.session();
        synchronized (call.data) {
            if (session.pending == null || !String.valueOf(session.pending.id).equals(call.param(idParam))) {
                throw new BankError(BankError.INVALID_PARAMETERS, "Нет документа, ожидающего подтверждения");
            }
        }
        return call;
    }
}
