/*
 * Stand-in for the bank's REST server, which can't be had here: ruble payments and transfers
 * beside typical payments, and the reference books their forms read.
 *   POST Refs/cash_only/1.0     ticket, uid -> {"accounts":[{"acc","inn","kpp","name"}]}
 *                               (organisations with accounts in this bank that take payments by transfer
 *                               inside the bank only, as io.handlers.GetCashOnlyHandler reads them)
 *   POST Refs/income_codes/1.0  ticket, uid -> {"incomeCodes":[{"code","description"}]} (io.resp.IncomeCodesResponse)
 * Document rules for DocApi's Doc/prepare/1.0 and Doc/send/1.0 (documents as the app's
 * io.resp.pay.doc classes post them):
 *   ib_inside_pay_rub    to an account of this bank (another client's, or a cash-only organisation's),
 *                        checked against its holder's name and INN; no fee; on send the recipient's
 *                        account is credited.
 *   ib_our_acc_transfer  between the client's own accounts, the amount in the debit account's
 *                        currency; when the currencies differ the bank's conversion rates apply
 *                        (DepositsApi's, as Refs/conv_rates/1.0 shows them); no fee.
 *   ib_pay_rub           to another bank by BIC (from the bank book) and account; the correspondent
 *                        account must be the bank's; the income code, when given, from the book;
 *                        budget payments (ndStatus 13 or 24) need a 20-digit KBK, an 8- or 11-digit
 *                        OKTMO, a basis and a period, and go without fee; other payments pay 1% (at
 *                        least 30, at most 1500 roubles). A payment to this bank's BIC credits the
 *                        account when it is the bank's.
 * Every debit is from the client's own ruble (or, between own accounts, any) account that is not a
 * deposit, and is refused when the available balance does not cover amount and fee.
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PaymentsApi {

    public static final String TYPE_INSIDE = "ib_inside_pay_rub";
    public static final String TYPE_OWN = "ib_our_acc_transfer";
    public static final String TYPE_OUTSIDE = "ib_pay_rub";

    /** This bank in the bank book. */
    public static final String OUR_BIC = "044525951";

    private PaymentsApi() {
    }

    static void register(BankServer server) {
        DocApi.rule(TYPE_INSIDE, PaymentsApi::insidePay);
        DocApi.rule(TYPE_OWN, PaymentsApi::ownTransfer);
        DocApi.rule(TYPE_OUTSIDE, PaymentsApi::outsidePay);
        server.route("POST", "Refs/cash_only/1.0", PaymentsApi::cashOnly);
        server.route("POST", "Refs/income_codes/1.0", PaymentsApi::incomeCodes);
    }

    /** The area's own data: cash-only organisations with what they received, income codes. */
    public static final class Data {
        /** Organisations' accounts in this bank, by account: acc, inn, kpp, name. */
        public final Map<String, Map<String, Object>> cashOnly = new LinkedHashMap<>();
        /** Money credited to an organisation's account, by account. */
        public final Map<String, BigDecimal> received = new LinkedHashMap<>();
        public final Map<String, String> incomeCodes = new LinkedHashMap<>();

        public Data(BankData data) {
            organisation("40702810900000012345", "7705123456", "770501001", "ООО «УПРАВЛЯЮЩАЯ КОМПАНИЯ «ВАЛОВАЯ»");
            organisation("40702810300000023456", "7728654321", "772801001", "АНО ДО «ШКОЛА ИНОСТРАННЫХ ЯЗЫКОВ «ЛИНГВА»");
            organisation("40703810600000034567", "7714987654", "771401001", "ТСЖ «ДОЛГОРУКОВСКАЯ, 19»");
            incomeCodes.put("1", "Заработная плата и иные доходы, взыскание с которых ограничено (ч. 1 ст. 99 229-ФЗ)");
            incomeCodes.put("2", "Доходы, на которые не может быть обращено взыскание (ст. 101 229-ФЗ)");
            incomeCodes.put("3", "Доходы, взыскание с которых ограничено (ч. 2 и 3 ст. 99 229-ФЗ)");
        }

        private void organisation(String acc, String inn, String kpp, String name) {
            cashOnly.put(acc, Json.obj("acc", acc, "inn", inn, "kpp", kpp, "name", name));
            received.put(acc, BankData.money(BigDecimal.ZERO));
        }
    }

    static Data data(BankData data) {
        return data.part(Data.class, Data::new);
    }

    static Object cashOnly(BankServer.Call call) throws BankError {
        call.user();
        synchronized (call.data) {
            return Json.obj("accounts", new ArrayList<Object>(data(call.data).cashOnly.values()));
        }
    }

    static Object incomeCodes(BankServer.Call call) throws BankError {
        call.user();
        synchronized (call.data) {
            final List<Object> codes = new ArrayList<>();
            for (Map.Entry<String, String> code : data(call.data).incomeCodes.entrySet()) {
                codes.add(Json.obj("code", code.getKey(), "description", code.getValue()));
            }
            return Json.obj("incomeCodes", codes);
        }
    }

    /** Transfer to an account of this bank: the holder's name (and INN, when given) must match. */
    static BankData.Document insidePay(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final BankData.Account account = rubleDebit(user, doc);
        final BigDecimal amount = amount(doc.get("amountDeb"));
        final String accCred = text(doc.get("accCred"));
        final BankData.User owner = call.data.accountOwner(accCred);
        final Map<String, Object> organisation = data(call.data).cashOnly.get(accCred);
        final BankData.Account credit = owner == null ? null : owner.account(accCred);
        if (organisation == null && (credit == null || !"RUR".equals(credit.currency) || credit == account)) {
            throw new DocApi.Refusal("accCred", "Счет получателя в банке не найден");
        }
        final String name = owner != null ? owner.fullName : (String) organisation.get("name");
        final String inn = owner != null ? owner.inn : (String) organisation.get("inn");
        final String givenName = normal(text(doc.get("RCliName")));
        if (!givenName.equals(normal(name)) && (owner == null || !givenName.equals(normal(owner.payName)))) {
            throw new DocApi.Refusal("RCliName", "Наименование получателя не совпадает с владельцем счета");
        }
        if (!text(doc.get("RCliInn")).isEmpty() && !text(doc.get("RCliInn")).equals(inn)) {
            throw new DocApi.Refusal("RCliInn", "ИНН получателя не совпадает с ИНН владельца счета");
        }
        covered(account, amount);
        final BankData.Document document = call.data.addDocument(user, TYPE_INSIDE, account.code, amount, null);
        document.doc.putAll(Json.obj("docNum", document.number, "accDeb", account.code, "amountDeb", amount,
                "RCliName", name, "RCliInn", inn, "accCred", accCred,
                "RBankKpp", organisation == null ? null : organisation.get("kpp"),
                "RBankBic", OUR_BIC, "RBankName", bankName(call.data, OUR_BIC),
                "RBankAccCode", corrAcc(call.data, OUR_BIC), "docDesc", text(doc.get("docDesc"))));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(account, amount, document.fee));
        document.effect = () -> {
            DocApi.debit(account, amount);
            credit(call.data, accCred, amount);
            return Json.obj();
        };
        return document;
    }

    /** Transfer between the client's own accounts, converted at the bank's rates when the currencies differ. */
    static BankData.Document ownTransfer(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final BankData.Account account = user.account(text(doc.get("accDeb")));
        if (account == null || BankData.TYPE_DEPOSIT.equals(account.type)) {
            throw new DocApi.Refusal("accDeb", "Списание с этого счета невозможно");
        }
        final BankData.Account credit = user.account(text(doc.get("accCred")));
        if (credit == null || credit == account) {
            throw new DocApi.Refusal("accCred", "Зачисление на этот счет невозможно");
        }
        if (!account.currency.equals(text(doc.get("curr")))) {
            throw new DocApi.Refusal("curr", "Сумма указывается в валюте счета списания");
        }
        final BigDecimal amount = amount(doc.get("amount"));
        covered(account, amount);
        final DepositsApi.Data rates = DepositsApi.data(call);
        final BigDecimal rate = account.currency.equals(credit.currency) ? BigDecimal.ONE : rates.rate(account.currency, credit.currency);
        if (rate == null) {
            throw new DocApi.Refusal("accCred", "Банк не проводит обмен этой валюты");
        }
        // the rate is lower-currency units per upper-currency unit, as the conversion rates are
        final BigDecimal amountCred = rates.rates.containsKey(credit.currency + "/" + account.currency)
                ? amount.divide(rate, 2, RoundingMode.HALF_UP) : BankData.money(amount.multiply(rate));
        final BankData.Document document = call.data.addDocument(user, TYPE_OWN, account.code, amount, null);
        document.doc.putAll(Json.obj("docNum", document.number, "accDeb", account.code, "accCred", credit.code,
                "amount", amount, "amountDeb", amount, "curr", account.currency, "commDeb", document.fee));
        final Map<String, Object> debInfo = DocApi.debInfo(account, amount, document.fee);
        debInfo.put("rate", rate);
        document.payInfo = Json.obj("debInfo", debInfo, "credInfo", Json.obj(
                "acc", credit.code, "rate", rate, "amount", amount, "amountCred", amountCred,
                "otb", credit.otb(), "otbAfter", BankData.money(credit.otb().add(amountCred)),
                "currency", credit.currency, "currencyDeb", account.currency, "currencyCred", credit.currency));
        document.effect = () -> {
            DocApi.debit(account, amount);
            credit.funds = BankData.money(credit.funds.add(amountCred));
            return Json.obj();
        };
        return document;
    }

    /** Payment to another bank, or to the budget with status 13 or 24. */
    static BankData.Document outsidePay(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final BankData.Account account = rubleDebit(user, doc);
        final BigDecimal amount = amount(doc.get("amountDeb"));
        final List<Object> errors = new ArrayList<>();
        final String bic = text(doc.get("RBankBic"));
        final Map<String, Object> bank = bank(call.data, bic);
        if (bank == null) {
            throw new DocApi.Refusal("RBankBic", "Банк с БИК " + bic + " не найден в справочнике банков");
        }
        if (!bank.get("payCorrAcc").equals(text(doc.get("RPayCorrAcc")))) {
            errors.add(DocApi.check("RPayCorrAcc", "Корреспондентский счет не соответствует БИК банка получателя"));
        }
        final String accCred = text(doc.get("accCred"));
        if (!accCred.matches("\\d{20}")) {
            errors.add(DocApi.check("accCred", "Счет получателя должен состоять из 20 цифр"));
        }
        if (text(doc.get("RCliName")).isEmpty()) {
            errors.add(DocApi.check("RCliName", "Не указано наименование получателя"));
        }
        final String incomeCode = text(doc.get("incomeCode"));
        if (!incomeCode.isEmpty() && !data(call.data).incomeCodes.containsKey(incomeCode)) {
            errors.add(DocApi.check("incomeCode", "Неверный код вида дохода"));
        }
        final String status = text(doc.get("ndStatus"));
        final boolean budget = "13".equals(status) || "24".equals(status);
        if (budget) {
            if (!text(doc.get("ndKbk")).matches("\\d{20}")) {
                errors.add(DocApi.check("ndKbk", "КБК должен состоять из 20 цифр"));
            }
            if (!text(doc.get("ndOkato")).matches("\\d{8}|\\d{11}")) {
                errors.add(DocApi.check("ndOkato", "ОКТМО должен состоять из 8 или 11 цифр"));
            }
            if (text(doc.get("ndBasis")).isEmpty()) {
                errors.add(DocApi.check("ndBasis", "Не указано основание платежа"));
            }
            if (text(doc.get("ndPeriod")).isEmpty()) {
                errors.add(DocApi.check("ndPeriod", "Не указан налоговый период"));
            }
        }
        if (!errors.isEmpty()) {
            throw new DocApi.Refusal(errors);
        }
        final boolean ours = OUR_BIC.equals(bic)
                && (call.data.accountOwner(accCred) != null || data(call.data).cashOnly.containsKey(accCred));
        final BigDecimal fee = budget || ours ? BankData.money(BigDecimal.ZERO)
                : BankData.money(amount.movePointLeft(2).max(new BigDecimal("30")).min(new BigDecimal("1500")));
        covered(account, amount.add(fee));
        final BankData.Document document = call.data.addDocument(user, TYPE_OUTSIDE, account.code, amount, fee);
        for (String field : new String[]{"SCliInn", "RCliName", "RCliInn", "RCliKpp", "accCred", "docDesc",
                "incomeCode", "ndStatus", "ndKbk", "ndOkato", "ndBasis", "ndPeriod", "ndNum", "ndDate", "ndPaytype", "uip"}) {
            if (!text(doc.get(field)).isEmpty()) {
                document.doc.put(field, text(doc.get(field)));
            }
        }
        document.doc.putAll(Json.obj("docNum", document.number, "accDeb", account.code, "amountDeb", amount,
                "RBankBic", bic, "RBankName", bank.get("payBankName"), "RPayCorrAcc", bank.get("payCorrAcc"),
                "docQueue", doc.get("docQueue") instanceof BigDecimal ? doc.get("docQueue") : 5));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(account, amount, fee));
        document.effect = () -> {
            DocApi.debit(account, document.total());
            if (ours) {
                credit(call.data, accCred, amount);
            }
            return Json.obj();
        };
        return document;
    }

    /** The client's own ruble account, not a deposit, named by the document's accDeb. */
    private static BankData.Account rubleDebit(BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final BankData.Account account = user.account(text(doc.get("accDeb")));
        if (account == null || !"RUR".equals(account.currency) || BankData.TYPE_DEPOSIT.equals(account.type)) {
            throw new DocApi.Refusal("accDeb", "Списание с этого счета невозможно");
        }
        return account;
    }

    private static BigDecimal amount(Object value) throws DocApi.Refusal {
        if (!(value instanceof BigDecimal) || ((BigDecimal) value).signum() <= 0) {
            throw new DocApi.Refusal("amount", "Не указана сумма");
        }
        return BankData.money((BigDecimal) value);
    }

    private static void covered(BankData.Account account, BigDecimal total) throws DocApi.Refusal {
        if (account.otb().compareTo(total) < 0) {
            throw new DocApi.Refusal("amount", "Недостаточно средств на счете");
        }
    }

    /** Credits an account of this bank: a client's, or a cash-only organisation's. */
    private static void credit(BankData data, String code, BigDecimal amount) {
        final BankData.User owner = data.accountOwner(code);
        if (owner != null) {
            final BankData.Account account = owner.account(code);
            account.funds = BankData.money(account.funds.add(amount));
        } else {
            data(data).received.merge(code, amount, BigDecimal::add);
        }
    }

    private static Map<String, Object> bank(BankData data, String bic) {
        for (BankData.RefEntry entry : data.refEntries(BankData.BANKS)) {
            if (!entry.deleted && bic.equals(entry.fields.get("bic"))) {
                return entry.fields;
            }
        }
        return null;
    }

    private static Object bankName(BankData data, String bic) {
        return bank(data, bic).get("payBankName");
    }

    private static Object corrAcc(BankData data, String bic) {
        return bank(data, bic).get("payCorrAcc");
    }

    private static String text(Object value) {
        return value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString().trim();
    }

    /** A name as the bank compares it: upper case, single spaces, Ё as Е. */
    private static String normal(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT).replace('Ё', 'Е');
    }
}
