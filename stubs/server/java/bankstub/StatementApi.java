/*
 * Stand-in for the bank's REST server, which can't be had here: the client's accounts and cards,
 * their statements, credit debt and the SMS the bank sent the client.
 *   POST Statement/acc_list/6.0        ticket, uid -> {"accounts":[{"account":{...},"cards":[...]}]}
 *   POST Statement/acc_details/1.0     account (one or more) -> accBalanceDetails[]
 *   POST Statement/archived_cards/1.0  account (optional) -> the archived cards, as acc_list
 *   POST Statement/oper_list/1.0       account, date_from/date_to (dd.MM.yyyy) or show_last, card_id*
 *                                      -> total, doneAndAuthOpers[], failAndCancelOpers[]
 *   Statement/oper_details/1.0         (routed by DocApi) card and memo-order operations: operDetails
 *   POST Statement/statement_pdf/1.0   account, date_from, date_to, card_id* -> {name, file}: a PDF
 *                                      (base64) of the period's operations
 *   POST Statement/pay_requisites/1.1  account -> the account's requisites for incoming payments
 *   POST Statement/current_debt/1.0    account* -> currentDebtState[] of the credit accounts in debt
 *   POST Statement/sms_history/1.0     show_last, till_id, date_from/date_to -> sms[], newest first
 * Balances are computed from the account's funds, credit line and holds; card states from the
 * bank's state and the expiry date. Statements come from an operation journal (Journal, kept as the
 * data's part): card purchases and cash, holds (authorised, not yet settled: they make up the
 * account's holds), refused and cancelled card operations, memo orders (salary, repayments) seeded
 * in the days before the data was made, and the documents the client has signed (Doc/send/1.0).
 * Balances at a period's ends are computed back from the account's funds now. The SMS history
 * lists the bank's messages on the journal's operations and signed documents with the SMS sent
 * (confirmation codes). Shapes as io.handlers.GetAccountsHandler, GetAccountDetailsHandler,
 * GetArchivedCardsHandler, GetOpersListHandler, GetOperDetailsHandler, GetPdfHandler,
 * GetCurrentDebtHandler, SmsGetHistoryHandler and io.resp.PayRequisitesResponse read them.
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StatementApi {

    private StatementApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Statement/acc_list/6.0", StatementApi::accountList);
        server.route("POST", "Statement/acc_details/1.0", StatementApi::accountDetails);
        server.route("POST", "Statement/archived_cards/1.0", StatementApi::archivedCards);
        server.route("POST", "Statement/oper_list/1.0", StatementApi::operList);
        server.route("POST", "Statement/statement_pdf/1.0", StatementApi::statementPdf);
        server.route("POST", "Statement/pay_requisites/1.1", StatementApi::payRequisites);
        server.route("POST", "Statement/current_debt/1.0", StatementApi::currentDebt);
        server.route("POST", "Statement/sms_history/1.0", StatementApi::smsHistory);
    }

    static Object accountList(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            return Json.obj("accounts", accounts(user));
        }
    }

    /** The client's accounts with their cards, as AccsAccCardsItem[]. */
    static List<Object> accounts(BankData.User user) {
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final List<Object> out = new ArrayList<>();
        for (BankData.Account account : user.accounts) {
            final List<Object> cards = new ArrayList<>();
            int archived = 0;
            int pinChangeNeeded = 0;
            for (BankData.Card card : account.cards) {
                if (card.archived) {
                    archived++;
                    continue;
                }
                if (card.pinChangeNeeded && !card.isExpired(today)) {
                    pinChangeNeeded++;
                }
                cards.add(card(account, card, today));
            }
            final Map<String, Object> item = Json.obj(
                    "code", account.code,
                    "currency", account.currency,
                    "balance", account.balance().toPlainString(),
                    "otb", account.otb().toPlainString(),
                    "debt", account.debt().toPlainString(),
                    "type", account.type,
                    "credit", account.credit,
                    "openDate", BankData.formatDate(account.openDate),
                    "classified", account.id,
                    "cashOnly", account.cashOnly,
                    "archivedCardsCount", String.valueOf(archived),
                    "pinChangeNeededCount", pinChangeNeeded);
            out.add(Json.obj("account", item, "cards", cards.isEmpty() ? null : cards));
        }
        return out;
    }

    static Map<String, Object> card(BankData.Account account, BankData.Card card, LocalDate today) {
        final int status = card.statusCode(today);
        return Json.obj(
                "id", card.id,
                "accountCode", account.code,
                "number", card.maskedNumber(),
                "type", card.type,
                "paySystem", card.paySystem,
                "dateOfExpire", card.expiry.format(BankData.CARD_DATE_FORMAT),
                "validFrom", card.validFrom.format(BankData.CARD_DATE_FORMAT),
                "embossedName", card.embossedName,
                "active", card.isActive(today),
                "virtual", card.virtual,
                "expired", card.isExpired(today),
                "supplementary", card.supplementary,
                "photo", card.photo,
                "statusCode", status,
                "statusDesc", statusDescription(status),
                "depName", card.depName,
                "accClassified", account.id,
                "isDisplayCard", card.displayCard,
                "codeGenStatus", card.codeGenStatus,
                "pinChangeNeeded", card.pinChangeNeeded,
                "pinChangePossible", card.pinChangePossible && card.isActive(today),
                "pinChangeInProgress", card.pinChangeInProgress);
    }

    static String statusDescription(int status) {
        switch (status) {
            case BankData.CARD_ACTIVE:
                return "Действует";
            case BankData.CARD_RUNOUT:
                return "Истекает срок действия";
            case BankData.CARD_NEW:
                return "Не получена";
            case BankData.CARD_BLOCKED:
            case BankData.CARD_BLOCKED_LONG_TIME:
                return "Заблокирована";
            case BankData.CARD_EXPIRED:
                return "Срок действия истек";
            case BankData.CARD_DESTROYED:
                return "Уничтожена";
            case BankData.CARD_DENY_DEBIT:
                return "Запрет расходных операций";
            case -1:
                return "Дефектная";
            default:
                return "Прочее";
        }
    }

    // ===== account details and archived cards =====

    /** Credit accounts: interest (% a year), minimum payment (% of the debt) and the day it is due. */
    static final String CREDIT_RATE = "23.9";
    static final BigDecimal MIN_PAY_PERCENT = new BigDecimal("5");
    static final int MIN_PAY_DAY = 25;

    static Object accountDetails(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final List<Object> out = new ArrayList<>();
            for (BankData.Account account : accounts(user, call.params("account"))) {
                final Map<String, Object> item = Json.obj(
                        "account", account.code,
                        "currency", account.currency,
                        "balance", account.balance().toPlainString(),
                        "availableSum", account.otb().toPlainString(),
                        "availableToDate", BankData.formatDate(Instant.now()),
                        "reservedSum", BankData.money(account.holds).toPlainString(),
                        "credit", account.credit,
                        "accType", Integer.parseInt(account.type));
                if (account.credit) {
                    item.putAll(Json.obj(
                            "creditLimit", BankData.money(account.creditLimit).toPlainString(),
                            "debtRemainder", debt(account).toPlainString(),
                            "currNoDiscntRate", CREDIT_RATE,
                            "monthContinuousDebt", debt(account).toPlainString(),
                            "minPaymentAmount", minPayment(account).toPlainString(),
                            "minPaymentDate", BankData.formatDate(minPaymentDate())));
                }
                out.add(item);
            }
            return Json.obj("accBalanceDetails", out);
        }
    }

    static Object archivedCards(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final LocalDate today = LocalDate.now(BankData.ZONE);
        synchronized (call.data) {
            final List<Object> out = new ArrayList<>();
            for (BankData.Account account : accounts(user, call.params("account"))) {
                final List<Object> cards = new ArrayList<>();
                for (BankData.Card card : account.cards) {
                    if (card.archived) {
                        cards.add(card(account, card, today));
                    }
                }
                out.add(Json.obj("account", Json.obj("code", account.code, "currency", account.currency,
                        "type", account.type, "cashOnly", account.cashOnly), "cards", cards));
            }
            return Json.obj("accounts", out);
        }
    }

    /** The client's accounts with these codes (none: all of them); another's account is refused. */
    static List<BankData.Account> accounts(BankData.User user, List<String> codes) throws BankError {
        if (codes.isEmpty()) {
            return new ArrayList<>(user.accounts);
        }
        final List<BankData.Account> out = new ArrayList<>();
        for (String code : codes) {
            final BankData.Account account = user.account(code);
            if (account == null) {
                throw BankError.invalidParameter("account");
            }
            out.add(account);
        }
        return out;
    }

    /** Credit used, as a positive amount. */
    static BigDecimal debt(BankData.Account account) {
        return account.debt().negate();
    }

    static BigDecimal minPayment(BankData.Account account) {
        return BankData.money(debt(account).multiply(MIN_PAY_PERCENT).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
    }

    /** The day the minimum payment is due: the next MIN_PAY_DAY, end of the day. */
    static LocalDateTime minPaymentDate() {
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final LocalDate due = today.getDayOfMonth() <= MIN_PAY_DAY ? today.withDayOfMonth(MIN_PAY_DAY)
                : today.plusMonths(1).withDayOfMonth(MIN_PAY_DAY);
        return due.atTime(23, 59);
    }

    // ===== operation journal =====

    static final String BUY = "BUY";
    static final String CASH = "CASH";
    static final String AUTH = "AUTH";
    static final String FAIL = "FAIL";
    static final String CANCEL = "CANCEL";
    /** Memo orders: money in, money out. */
    static final String IN = "IN";
    static final String OUT = "OUT";
    /** A document the client signed. */
    static final String DOC = "DOC";

    private static final Map<String, String> MERCHANT_CATEGORIES = new HashMap<>();

    static {
        MERCHANT_CATEGORIES.put("4111", "Пассажирские перевозки");
        MERCHANT_CATEGORIES.put("4121", "Такси");
        MERCHANT_CATEGORIES.put("5311", "Универмаги");
        MERCHANT_CATEGORIES.put("5411", "Продуктовые магазины, супермаркеты");
        MERCHANT_CATEGORIES.put("5541", "Автозаправочные станции");
        MERCHANT_CATEGORIES.put("5651", "Одежда");
        MERCHANT_CATEGORIES.put("5732", "Электроника");
        MERCHANT_CATEGORIES.put("5812", "Рестораны");
        MERCHANT_CATEGORIES.put("5912", "Аптеки");
        MERCHANT_CATEGORIES.put("6011", "Выдача наличных");
        MERCHANT_CATEGORIES.put("7832", "Кинотеатры");
    }

    /** One operation on an account. */
    static final class Oper {
        final long id;
        final String account;
        /** The card it was made with; null for memo orders and documents. */
        final BankData.Card card;
        final String kind;
        final Instant time;
        /** In the account's currency, above zero. */
        final BigDecimal amount;
        final String details;
        final String mcc;
        /** Memo orders: the other side's account, name and INN. */
        String[] party;
        /** Refused card operations: the processing's answer code and text. */
        long resp;
        String respName;
        BankData.Document document;

        Oper(long id, String account, BankData.Card card, String kind, Instant time, BigDecimal amount,
             String details, String mcc) {
            this.id = id;
            this.account = account;
            this.card = card;
            this.kind = kind;
            this.time = time;
            this.amount = BankData.money(amount);
            this.details = details;
            this.mcc = mcc;
        }

        /** What it did to the account's funds: money in above zero; holds and refused ones nothing. */
        BigDecimal signed() {
            switch (kind) {
                case IN:
                    return amount;
                case BUY:
                case CASH:
                case OUT:
                case DOC:
                    return amount.negate();
                default:
                    return BigDecimal.ZERO;
            }
        }

        boolean done() {
            return !AUTH.equals(kind) && !FAIL.equals(kind) && !CANCEL.equals(kind);
        }

        /** The src_type the app asks its details by. */
        String srcType() {
            switch (kind) {
                case BUY:
                case CASH:
                    return "card_transaction";
                case AUTH:
                    return "card_auth_transaction";
                case IN:
                case OUT:
                    return "memo_order";
                case DOC:
                    return DocApi.TYPE_PAY.equals(document.type) ? "www_card_pay" : document.type;
                default:
                    return null;
            }
        }
    }

    /**
     * The bank's journal of card operations, holds, refusals and memo orders, seeded for the clients
     * of Seed in the days before the data was made (the holds make up the seeded accounts' holds).
     * The signed documents are read from the data's documents when asked (operations()).
     */
    static final class Journal {
        final List<Oper> opers = new ArrayList<>();
        private long nextId = 3000100;

        Journal(BankData data) {
            final BankData.User ivanov = data.user("ivanov");
            if (ivanov != null) {
                final String credit = "40817810400000123456";
                add(ivanov, credit, 1, "18:31", AUTH, 5001, "1580.00", "KINOTEATR OKTYABR MOSKVA RUS", "7832");
                add(ivanov, credit, 1, "09:12", AUTH, 5001, "349.00", "KOFEJNYA ZERNO MOSKVA RUS", "5812");
                add(ivanov, credit, 2, "14:23", BUY, 5001, "3611.45", "GIPERMARKET SEMEJNYJ MOSKVA RUS", "5411");
                add(ivanov, credit, 4, "12:44", CANCEL, 5001, "1200.00", "KNIZHNYJ MIR MOSKVA RUS", "5311")
                        .respName = "Операция отменена торговой точкой";
                add(ivanov, credit, 6, "23:12", BUY, 5001, "615.00", "TAXI CITY MOSKVA RUS", "4121");
                final Oper refused = add(ivanov, credit, 8, "21:03", FAIL, 5001, "45990.00", "ELEKTRONIKA PLUS MOSKVA RUS", "5732");
                refused.resp = 51;
                refused.respName = "Недостаточно средств";
                add(ivanov, credit, 10, "19:48", BUY, 5001, "6990.00", "MODNYJ DOM MOSKVA RUS", "5651");
                add(ivanov, credit, 14, "17:26", BUY, 5001, "1245.60", "APTEKA ZDOROVYE MOSKVA RUS", "5912");
                add(ivanov, credit, 18, "10:00", IN, 0, "5000.00", "Погашение задолженности по кредитной карте", null)
                        .party = new String[]{"40817810700000234567", ivanov.fullName, ivanov.inn};
                add(ivanov, credit, 22, "08:17", BUY, 5001, "2890.00", "AZS NEFTEKOM 112 MOSKVA RUS", "5541");

                final String debit = "40817810700000234567";
                add(ivanov, debit, 1, "20:14", AUTH, 5002, "2250.00", "RESTORAN PATIO MOSKVA RUS", "5812");
                add(ivanov, debit, 2, "07:58", BUY, 5002, "60.00", "METRO MOSKVA RUS", "4111");
                add(ivanov, debit, 5, "13:11", BUY, 5002, "2143.80", "PRODUKTY 24 MOSKVA RUS", "5411");
                add(ivanov, debit, 8, "16:40", BUY, 5003, "12490.00", "ELEKTROMIR MOSKVA RUS", "5732");
                add(ivanov, debit, 15, "09:30", IN, 0, "62000.00",
                        "Заработная плата за вторую половину месяца. НДФЛ удержан", null)
                        .party = new String[]{"40702810300000012873", "ООО «ТехноСервис»", "7724105586"};
                add(ivanov, debit, 17, "11:05", CASH, 5002, "10000.00", "ATM RALTENOR VALOVAYA 26 MOSKVA RUS", "6011");
                add(ivanov, debit, 18, "10:00", OUT, 0, "5000.00", "Погашение задолженности по кредитной карте", null)
                        .party = new String[]{"40817810400000123456", ivanov.fullName, ivanov.inn};
                add(ivanov, debit, 21, "18:02", BUY, 5002, "4870.25", "GIPERMARKET SEMEJNYJ MOSKVA RUS", "5411");
                add(ivanov, debit, 30, "09:30", IN, 0, "62000.00",
                        "Заработная плата за первую половину месяца. НДФЛ удержан", null)
                        .party = new String[]{"40702810300000012873", "ООО «ТехноСервис»", "7724105586"};

                final String dollars = "40817840100000345678";
                add(ivanov, dollars, 3, "15:20", BUY, 5006, "42.90", "AMAZON.COM SEATTLE USA", "5311");
                add(ivanov, dollars, 12, "10:05", BUY, 5006, "118.00", "HOTEL CENTRAL BERLIN DEU", "5812");
            }
            final BankData.User petrova = data.user("petrova");
            if (petrova != null) {
                final String card = "40817810500000678901";
                add(petrova, card, 3, "12:10", BUY, 5101, "1890.00", "PRODUKTY 24 MOSKVA RUS", "5411");
                add(petrova, card, 9, "09:00", IN, 0, "48000.00", "Заработная плата. НДФЛ удержан", null)
                        .party = new String[]{"40702810900000045671", "АО «СтройМонтаж»", "7701234562"};
            }
        }

        private Oper add(BankData.User user, String accountCode, int daysAgo, String time, String kind, long cardId,
                         String amount, String details, String mcc) {
            final BankData.Account account = user.account(accountCode);
            BankData.Card card = null;
            if (account != null) {
                for (BankData.Card c : account.cards) {
                    if (c.id == cardId) {
                        card = c;
                    }
                }
            }
            final Instant at = LocalDate.now(BankData.ZONE).minusDays(daysAgo).atTime(LocalTime.parse(time))
                    .atZone(BankData.ZONE).toInstant();
            final Oper oper = new Oper(nextId, accountCode, card, kind, at, new BigDecimal(amount), details, mcc);
            nextId += 7;
            if (account != null) {
                opers.add(oper);
            }
            return oper;
        }
    }

    static Journal journal(BankData data) {
        return data.part(Journal.class, Journal::new);
    }

    /** The account's operations, newest first: the journal's and the client's signed documents that debit it. */
    static List<Oper> operations(BankData data, BankData.User user, BankData.Account account) {
        final List<Oper> out = new ArrayList<>();
        for (Oper oper : journal(data).opers) {
            if (oper.account.equals(account.code)) {
                out.add(oper);
            }
        }
        for (BankData.Document document : data.documents(user.login)) {
            if (BankData.DOC_SIGNED.equals(document.status) && document.sent != null
                    && account.code.equals(document.accountCode) && document.total().signum() > 0) {
                final Oper oper = new Oper(document.id, account.code, null, DOC, document.sent, document.total(),
                        document.recName != null ? "Оплата услуг: " + document.recName : "Документ № " + document.number,
                        null);
                oper.document = document;
                out.add(oper);
            }
        }
        out.sort(Comparator.comparing((Oper o) -> o.time).reversed());
        return out;
    }

    /** The account's balance (funds and credit line) at a moment: its balance now less what was done since. */
    static BigDecimal balanceAt(BankData.Account account, List<Oper> opers, Instant at) {
        BigDecimal balance = account.balance();
        for (Oper oper : opers) {
            if (oper.time.isAfter(at)) {
                balance = balance.subtract(oper.signed());
            }
        }
        return BankData.money(balance);
    }

    /** Credit used at a balance, as a positive amount. */
    static BigDecimal debtAt(BankData.Account account, BigDecimal balance) {
        final BigDecimal used = account.creditLimit.subtract(balance);
        return BankData.money(account.credit && used.signum() > 0 ? used : BigDecimal.ZERO);
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.US);

    /** The start of a dd.MM.yyyy day in the bank's time; a day's end is the next day's start. */
    static Instant day(BankServer.Call call, String name, boolean end) throws BankError {
        try {
            final LocalDate date = LocalDate.parse(call.required(name), DAY);
            return (end ? date.plusDays(1) : date).atStartOfDay(BankData.ZONE).toInstant();
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter(name);
        }
    }

    /** A statement: the account, its operations newest first and the period they fall in. */
    static final class Statement {
        BankData.Account account;
        List<Oper> all;
        final List<Oper> listed = new ArrayList<>();
        Instant from;
        Instant to;
    }

    /** The operations of account, card_id*, and date_from/date_to or show_last (the last so many done or held). */
    static Statement statement(BankServer.Call call, BankData.User user) throws BankError {
        final Statement statement = new Statement();
        statement.account = user.account(call.required("account"));
        if (statement.account == null) {
            throw BankError.invalidParameter("account");
        }
        final String showLast = call.param("show_last");
        final Instant now = Instant.now();
        if (showLast != null && showLast.matches("\\d{1,4}")) {
            statement.from = Instant.EPOCH;
            statement.to = now;
        } else {
            statement.from = day(call, "date_from", false);
            statement.to = day(call, "date_to", true);
            if (statement.to.isAfter(now)) {
                statement.to = now;
            }
        }
        final List<String> cards = call.params("card_id");
        statement.all = operations(call.data, user, statement.account);
        int left = showLast != null && showLast.matches("\\d{1,4}") ? Integer.parseInt(showLast) : Integer.MAX_VALUE;
        for (Oper oper : statement.all) {
            if (!oper.time.isBefore(statement.from) && oper.time.isBefore(statement.to)
                    && (cards.isEmpty() || oper.card != null && cards.contains(String.valueOf(oper.card.id)))
                    && (left > 0 || !oper.done() && !AUTH.equals(oper.kind))) {
                statement.listed.add(oper);
                if (oper.done() || AUTH.equals(oper.kind)) {
                    left--;
                }
            }
        }
        if (showLast != null && !statement.listed.isEmpty()) {
            statement.from = statement.listed.get(statement.listed.size() - 1).time.minusMillis(1);
        }
        return statement;
    }

    static Object operList(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final Statement statement = statement(call, user);
            final BankData.Account account = statement.account;
            final List<Oper> all = statement.all;
            final List<Object> done = new ArrayList<>();
            final List<Object> failed = new ArrayList<>();
            BigDecimal purchases = BigDecimal.ZERO;
            BigDecimal cash = BigDecimal.ZERO;
            for (Oper oper : statement.listed) {
                final String date = BankData.formatDate(oper.time);
                if (FAIL.equals(oper.kind) || CANCEL.equals(oper.kind)) {
                    final String[] place = oper.details.split(" ");
                    failed.add(Json.obj("customOperType", oper.kind, "respDate", date, "transDate", date,
                            "transType", "BUYING", "transCode", 774, "transName", "Покупка", "resp", oper.resp,
                            "respName", oper.respName, "amount", oper.amount, "amountCur", account.currency,
                            "transAmount", oper.amount, "transCurr", account.currency, "transDetails", oper.details,
                            "cardNum", oper.card.maskedNumber(), "transClass", "Покупка",
                            "merchantCatId", oper.mcc, "merchantCatDesc", MERCHANT_CATEGORIES.get(oper.mcc),
                            "merchantCountry", place[place.length - 1], "merchantCity", place[place.length - 2]));
                    continue;
                }
                final Map<String, Object> row = Json.obj("customOperType", oper.done() ? "DONE" : "AUTH",
                        "srcType", oper.srcType(), "srcId", oper.id, "operDate", date, "transDate", date,
                        "amount", oper.amount, "transAmount", oper.amount, "transCurr", account.currency,
                        "operComm", oper.document != null ? oper.document.fee : BigDecimal.ZERO, "transDetails", oper.details,
                        "debitOrCredit", oper.signed().signum() > 0 ? "0" : "1");
                if (oper.done()) {
                    row.put("balOut", balanceAt(account, all, oper.time));
                    row.put("operRef", oper.id - 7);
                }
                if (oper.card != null) {
                    row.putAll(Json.obj("transType", CASH.equals(oper.kind) ? "CASH" : "BUYING",
                            "transName", CASH.equals(oper.kind) ? "Снятие наличных"
                                    : AUTH.equals(oper.kind) ? "Покупка (авторизация)" : "Покупка",
                            "operType", AUTH.equals(oper.kind) ? "774.0" : "774",
                            "merchantCatId", oper.mcc, "merchantCatDesc", MERCHANT_CATEGORIES.get(oper.mcc),
                            "cardNum", oper.card.maskedNumber()));
                } else if (DOC.equals(oper.kind)) {
                    row.putAll(Json.obj("transType", "TRANSFER", "transName", "Оплата услуг", "operType", "01"));
                } else {
                    row.putAll(Json.obj("transType", IN.equals(oper.kind) ? "Зачисление" : "Списание",
                            "transName", IN.equals(oper.kind) ? "Зачисление" : "Списание", "operType", "01"));
                }
                if (BUY.equals(oper.kind)) {
                    purchases = purchases.add(oper.amount);
                } else if (CASH.equals(oper.kind)) {
                    cash = cash.add(oper.amount);
                }
                done.add(row);
            }
            final BigDecimal start = balanceAt(account, all, statement.from);
            final BigDecimal end = balanceAt(account, all, statement.to);
            // The app shows balance plus debt, the debt negative: own funds without the credit line.
            final BigDecimal startDebt = debtAt(account, start);
            final BigDecimal endDebt = debtAt(account, end);
            final Map<String, Object> total = Json.obj("account", account.code,
                    "availableToDate", BankData.formatDate(Instant.now()), "availableSum", account.otb(),
                    "startBalance", start.subtract(account.creditLimit).add(startDebt),
                    "endBalance", end.subtract(account.creditLimit).add(endDebt), "startDebt", startDebt.negate(),
                    "endDebt", endDebt.negate(), "balance", account.balance(),
                    "purchaseAmount", BankData.money(purchases), "cashAmount", BankData.money(cash),
                    "reservedSum", BankData.money(account.holds));
            if (account.credit) {
                total.put("creditLimit", BankData.money(account.creditLimit));
                total.put("debtRemainder", debt(account));
            }
            return Json.obj("total", total, "doneAndAuthOpers", done, "failAndCancelOpers", failed);
        }
    }

    /**
     * Statement/oper_details/1.0 for the journal's card operations (card_transaction,
     * card_auth_transaction: io.resp.pay.doc.CardTran) and memo orders (memo_order: MemoOrder).
     */
    static Object operDetails(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String type = call.required("src_type").toLowerCase(Locale.ROOT);
        final String id = call.required("src_id");
        synchronized (call.data) {
            Oper found = null;
            for (Oper oper : journal(call.data).opers) {
                if (String.valueOf(oper.id).equals(id) && type.equals(oper.srcType()) && user.account(oper.account) != null) {
                    found = oper;
                }
            }
            if (found == null) {
                throw new BankError(BankError.INVALID_PARAMETERS, "Операция не найдена");
            }
            final BankData.Account account = user.account(found.account);
            final String date = BankData.formatDate(found.time);
            if (found.card == null) {
                final boolean in = IN.equals(found.kind);
                final String[] party = found.party;
                return Json.obj("accDeb", in ? party[0] : account.code, "accDebDesc", in ? party[1] : user.fullName,
                        "accCred", in ? account.code : party[0], "accCredDesc", in ? user.fullName : party[1],
                        "operDate", date, "amount", found.amount, "curr", account.currency,
                        "description", found.details, "companyName", party[1], "companyTaxId", party[2],
                        "companyAccCode", party[0]);
            }
            final String[] place = found.details.split(" ");
            final String rate = account.currency + "/" + account.currency;
            return Json.obj("cardId", found.card.id, "cardTransId", found.id, "transId", found.id + 1,
                    "operDate", date, "transDate", date, "cardNum", found.card.maskedNumber(),
                    "transType", CASH.equals(found.kind) ? "Снятие наличных" : "Покупка",
                    "transAmount", found.amount, "transCurr", account.currency,
                    "amountAcc", found.amount, "currAcc", account.currency,
                    "amountSettl", found.amount, "currSettl", account.currency,
                    "rateTrans2settl", BigDecimal.ONE, "rateTrans2settlDesc", rate,
                    "rateAcc2settl", BigDecimal.ONE, "rateAcc2settlDesc", rate,
                    "transCommAmount", BigDecimal.ZERO, "transCommCurr", account.currency,
                    "transCommName", "Комиссия за операцию",
                    "authCode", String.format(Locale.ROOT, "%06d", found.id * 7919 % 1_000_000),
                    "transDetails", found.details,
                    "merchantId", String.format(Locale.ROOT, "%08d", found.id % 100_000_000),
                    "merchantCatId", found.mcc, "merchantCatDesc", MERCHANT_CATEGORIES.get(found.mcc),
                    "merchantCity", place[place.length - 2], "merchantCountry", place[place.length - 1],
                    "doneOrAuth", found.done() ? 1 : 0,
                    "deviceId", String.format(Locale.ROOT, "P%07d", found.id % 10_000_000));
        }
    }

    // ===== statement PDF =====

    static Object statementPdf(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final Statement statement = statement(call, user);
            final BankData.Account account = statement.account;
            final String currency = account.currency;
            final List<String> lines = new ArrayList<>();
            lines.add("Vypiska po schetu " + account.code + " (" + currency + ")");
            lines.add("Klient: " + latin(user.fullName));
            lines.add("Period: " + call.param("date_from") + " - " + call.param("date_to"));
            lines.add("");
            lines.add("Ostatok na nachalo perioda: " + balanceAt(account, statement.all, statement.from) + " " + currency);
            lines.add("");
            final DateTimeFormatter time = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.US).withZone(BankData.ZONE);
            for (int i = statement.listed.size() - 1; i >= 0; i--) {
                final Oper oper = statement.listed.get(i);
                final String sign = oper.signed().signum() > 0 ? "+" : "-";
                final String note = oper.done() ? "" : AUTH.equals(oper.kind) ? " [avtorizacija]"
                        : FAIL.equals(oper.kind) ? " [otkaz]" : " [otmena]";
                lines.add(time.format(oper.time) + "  " + sign + oper.amount + " " + currency + "  "
                        + (oper.card != null ? "*" + oper.card.pan.substring(oper.card.pan.length() - 4) + " " : "")
                        + latin(oper.details) + note);
            }
            if (statement.listed.isEmpty()) {
                lines.add("Operacij za period net");
            }
            lines.add("");
            lines.add("Ostatok na konec perioda: " + balanceAt(account, statement.all, statement.to) + " " + currency);
            final String name = "statement_" + account.code + "_" + call.param("date_from").replace(".", "")
                    + "_" + call.param("date_to").replace(".", "") + ".pdf";
            return Json.obj("name", name, "file", Base64.getEncoder().encodeToString(pdf(lines)));
        }
    }

    /** A plain PDF (A4 pages, Helvetica 9 pt) of these ASCII lines. */
    static byte[] pdf(List<String> lines) {
        final int perPage = 70;
        final int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        final List<String> objects = new ArrayList<>();
        final StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            final StringBuilder text = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
            for (String line : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                        .append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        final StringBuilder out = new StringBuilder("%PDF-1.4\n");
        final List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        final int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "j", "k", "l", "m", "n",
            "o", "p", "r", "s", "t", "u", "f", "h", "c", "ch", "sh", "shh", "", "y", "", "e", "ju", "ja"};

    /** Russian text in Latin letters (the PDF's standard font has no Cyrillic). */
    static String latin(String text) {
        final StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            final int i = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (i >= 0) {
                final String l = LATIN[i];
                out.append(Character.isUpperCase(c) && !l.isEmpty() ? Character.toUpperCase(l.charAt(0)) + l.substring(1) : l);
            } else if (c == '«' || c == '»') {
                out.append('"');
            } else if (c == '№') {
                out.append('N');
            } else {
                out.append(c < 128 ? c : ' ');
            }
        }
        return out.toString();
    }

    // ===== requisites =====

    /** The bank's own requisites beside its entry in the bank book (BK00037). */
    static final String BANK_BOOK_KEY = "BK00037";
    static final String BANK_INN = "7705634182";
    static final String BANK_SWIFT = "RLTNRUMM";
    static final String BANK_NAME_LATIN = "JSC RALTENOR BANK, MOSCOW, RUSSIA";
    static final String[][] INTERMEDIARIES = {{"USD", "CITIBANK N.A., NEW YORK, USA", "CITIUS33"},
            {"EUR", "COMMERZBANK AG, FRANKFURT AM MAIN, GERMANY", "COBADEFF"}};

    static Object payRequisites(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Account account = user.account(call.required("account"));
            if (account == null) {
                throw BankError.invalidParameter("account");
            }
            final Map<String, Object> out = Json.obj("type", account.currency);
            if ("RUR".equals(account.currency)) {
                final Map<String, Object> bank = call.data.ref(BankData.BANKS, BANK_BOOK_KEY).fields;
                out.putAll(Json.obj("rurReceiverName", user.fullName, "rurReceiverAcc", account.code,
                        "rurBankName", bank.get("payBankName"), "rurBankCorrAcc", bank.get("payCorrAcc"),
                        "rurBankBIC", bank.get("bic"), "rurBankINN", BANK_INN,
                        "rurBankAddress", bank.get("address") + ", " + bank.get("city"),
                        "description", "Для зачисления на счет укажите в назначении платежа: «Перевод средств на счет "
                                + account.code + ", " + user.fullName + "»"));
            } else {
                for (String[] intermediary : INTERMEDIARIES) {
                    if (intermediary[0].equals(account.currency)) {
                        final String prefix = account.currency.toLowerCase(Locale.ROOT);
                        out.putAll(Json.obj(prefix + "ReceiverName", latin(user.fullName).toUpperCase(Locale.ROOT),
                                prefix + "ReceiverAcc", account.code,
                                prefix + "BankIntermediaryName", intermediary[1],
                                prefix + "BankIntermediarySWIFT", intermediary[2],
                                prefix + "BankName", BANK_NAME_LATIN, prefix + "BankSWIFT", BANK_SWIFT,
                                "description", "Payment details: transfer to account " + account.code + ", "
                                        + latin(user.fullName)));
                    }
                }
            }
            return out;
        }
    }

    // ===== credit debt =====

    static Object currentDebt(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final LocalDate today = LocalDate.now(BankData.ZONE);
            final LocalDateTime bill = today.withDayOfMonth(1).minusDays(1).atTime(23, 59);
            final Instant billTime = bill.atZone(BankData.ZONE).toInstant();
            final String now = BankData.formatDate(Instant.now());
            final List<Object> out = new ArrayList<>();
            for (BankData.Account account : accounts(user, call.params("account"))) {
                if (!account.credit || account.debt().signum() == 0) {
                    continue;
                }
                final String debt = debt(account).toPlainString();
                final List<Oper> opers = operations(call.data, user, account);
                BigDecimal paid = BigDecimal.ZERO;
                for (Oper oper : opers) {
                    if (IN.equals(oper.kind) && oper.time.isAfter(billTime)) {
                        paid = paid.add(oper.amount);
                    }
                }
                // interest accrues on each day's closing debt since the bill at the rate a year
                BigDecimal debtDays = BigDecimal.ZERO;
                for (LocalDate day = bill.toLocalDate().plusDays(1); !day.isAfter(today); day = day.plusDays(1)) {
                    debtDays = debtDays.add(debtAt(account, balanceAt(account, opers, day.plusDays(1).atStartOfDay(BankData.ZONE).toInstant())));
                }
                final BigDecimal interest = debtDays.multiply(new BigDecimal(CREDIT_RATE)).divide(BigDecimal.valueOf(36500), 2, RoundingMode.HALF_UP);
                final String total = BankData.money(debt(account).add(interest)).toPlainString();
                // the grace period keeps the bill's debt free of interest when it is repaid by the grace date
                final BigDecimal graceRest = BankData.money(debtAt(account, balanceAt(account, opers, billTime)).subtract(paid).max(BigDecimal.ZERO));
                final LocalDateTime graceDate = today.withDayOfMonth(MIN_PAY_DAY).atTime(23, 59);
                final boolean graceEnded = today.getDayOfMonth() > MIN_PAY_DAY;
                final String graceKept = String.valueOf(graceRest.signum() == 0);
                final BigDecimal minPay = minPayment(account);
                final BigDecimal rest = BankData.money(minPay.subtract(paid).max(BigDecimal.ZERO));
                final LocalDateTime due = minPaymentDate();
                final String zero = "0.00";
                out.add(Json.obj("accCode", account.code, "curr", account.currency, "repDate", now,
                        "billDate", BankData.formatDate(bill), "debtTot", total,
                        "availableSum", account.otb().toPlainString(),
                        "holdAmount", BankData.money(account.holds).toPlainString(),
                        "balance", account.balance().toPlainString(), "availableToDate", now,
                        "isMonthOpen", "true", "isRepSuccess", "true", "amntSum", total,
                        "isGracePeriodCompleted", graceKept, "isGraceClosed", String.valueOf(graceEnded),
                        "tblPercthisSum", interest.toPlainString(), "tblGosposhlina", zero, "tblGosposhlina2", zero, "tblGosposhlina3", zero,
                        "tblOstSsudNodiscount", debt, "tblOstSsudDiscount", zero, "tblComm", zero,
                        "txtGraceSend", "Для сохранения льготного периода погасите задолженность до "
                                + graceDate.format(DAY),
                        "tblRestCred", account.balance().toPlainString(), "isDebtTotCalced", "true",
                        "isGracePeriodEnded", String.valueOf(graceEnded), "minPayRest", rest.toPlainString(),
                        "minPaySum", minPay.toPlainString(), "minPayLastpay", BankData.formatDate(due),
                        "isMinPayDeposited", String.valueOf(rest.signum() == 0), "creditRate", CREDIT_RATE,
                        "creditRateNextMonth", CREDIT_RATE, "graceRest", graceRest.toPlainString(), "graceDate", BankData.formatDate(graceDate),
                        "creditLimit", BankData.money(account.creditLimit).toPlainString(),
                        "monthContinuousDebt", debt));
            }
            return Json.obj("currentDebtState", out);
        }
    }

    // ===== SMS history =====

    /** An SMS the bank sent the client, as the history lists it. */
    static final class Message {
        final Instant time;
        final String text;
        final String category;
        final long eventId;
        final String event;
        final Oper oper;

        Message(Instant time, String text, String category, long eventId, String event, Oper oper) {
            this.time = time;
            this.text = text;
            this.category = category;
            this.eventId = eventId;
            this.event = event;
            this.oper = oper;
        }
    }

    /**
     * The client's SMS, oldest first: the bank's notices of the journal's card operations and money
     * in, of the documents done, and the SMS it has sent (confirmation codes). None without a phone.
     */
    static List<Message> messages(BankData data, BankData.User user) {
        final List<Message> out = new ArrayList<>();
        if (user.phone == null) {
            return out;
        }
        for (BankData.Account account : user.accounts) {
            final List<Oper> opers = operations(data, user, account);
            final String tail = account.code.substring(account.code.length() - 4);
            for (Oper oper : opers) {
                final String amount = oper.amount + " " + account.currency;
                final BigDecimal after = balanceAt(account, opers, oper.time);
                if (BUY.equals(oper.kind) || CASH.equals(oper.kind)) {
                    out.add(new Message(oper.time, String.format(Locale.ROOT, "Karta *%s: %s %s %s. Dostupno %s %s",
                            oper.card.pan.substring(oper.card.pan.length() - 4), BUY.equals(oper.kind) ? "pokupka" : "vydacha nalichnyh",
                            amount, oper.details, after, account.currency), "info", 11, "Операция по карте", oper));
                } else if (IN.equals(oper.kind)) {
                    out.add(new Message(oper.time, String.format(Locale.ROOT, "Schet *%s: zachislenie %s. Ostatok %s %s",
                            tail, amount, after, account.currency), "info", 13, "Зачисление на счет", oper));
                } else if (DOC.equals(oper.kind)) {
                    out.add(new Message(oper.time, String.format(Locale.ROOT, "Schet *%s: platezh %s vypolnen. Ostatok %s %s",
                            tail, amount, after, account.currency), "info", 12, "Исполнение документа", oper));
                }
            }
        }
        for (BankData.Sms sms : data.smsSent(user.login)) {
            out.add(new Message(sms.sent, sms.text, "security", 21, "Подтверждение операции", null));
        }
        out.sort(Comparator.comparing((Message m) -> m.time));
        return out;
    }

    /** The first SMS id; each next one is one more, oldest to newest. */
    static final long FIRST_SMS_ID = 9001;

    static Object smsHistory(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final String showLast = call.param("show_last");
            final int last = showLast != null && showLast.matches("\\d{1,4}") ? Integer.parseInt(showLast) : 0;
            final String tillId = call.param("till_id");
            final boolean byPeriod = call.param("date_from") != null && call.param("date_to") != null;
            final Instant from = byPeriod ? day(call, "date_from", false) : Instant.EPOCH;
            final Instant to = byPeriod ? day(call, "date_to", true) : Instant.MAX;
            final List<Message> messages = messages(call.data, user);
            final List<Object> out = new ArrayList<>();
            final String phone = user.phone == null ? null : user.phone.replace("+", "");
            for (int i = messages.size() - 1; i >= 0 && (last == 0 || out.size() < last); i--) {
                final Message sms = messages.get(i);
                final long id = FIRST_SMS_ID + i;
                if (tillId != null && tillId.matches("\\d{1,18}") && id >= Long.parseLong(tillId)
                        || sms.time.isBefore(from) || !sms.time.isBefore(to)) {
                    continue;
                }
                final String sent = BankData.formatDate(sms.time);
                out.add(Json.obj("id", String.valueOf(id), "phone", phone, "text", sms.text, "textRus", sms.text,
                        "messageType", 1, "category", sms.category, "dateByStatus", sent, "dateSend", sent,
                        "dateSendDone", BankData.formatDate(sms.time.plusSeconds(3)), "eventId", sms.eventId,
                        "eventDescription", sms.event, "statusId", 3, "status", "Доставлено", "groupId", id,
                        "order", 1, "srcType", sms.oper == null ? null : sms.oper.srcType(),
                        "srcId", sms.oper == null ? null : sms.oper.id));
            }
            return Json.obj("sms", out);
        }
    }
}
