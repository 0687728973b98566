/*
 * Stand-in for the bank's REST server, which can't be had here: the clients' deposits, the bank's
 * deposit products and its conversion rates.
 *   POST Deps/idep_list/1.0     ticket, uid -> IdepResponse: idepAccounts (per currency the client's first
 *                               deposit account, with the open deposits in that currency) and
 *                               multiCurrencyDeposits (RUR, USD and EUR parts, totals in RUR)
 *   POST Deps/idep_stat/1.0     idep_id, date_from, date_to (dd.MM.yyyy) -> IdepStatsResponse: one idepStats
 *                               element, balances and operations of the deposit's log in the period
 *   POST Deps/idep_history/1.1  show_last and/or date_from, date_to -> DepHistoryResponse: deposits, closed
 *                               ones included, newest first, the parts of a multi-currency deposit together
 *   POST Deps/dep_types/2.0     -> DepTypesResponse: the products, one per table of the app, with their rates
 *   POST Refs/conv_rates/1.0    -> CurrencyResponse: buy and sell rates for USD/RUR, EUR/RUR, EUR/USD
 * Documents (DocApi rules): ib_req_idep and ib_req_mdep open a deposit (rate of the product for the
 * currency and period, its minimum sum, funds), ib_refuel_idep tops one up, ib_cancel_idep and
 * ib_cancel_mdep close early (interest recomputed at the demand rate: the difference already paid is
 * retained), ib_conv_mdep converts between the parts of a multi-currency deposit and ib_conv_fix_rate
 * between the client's accounts, at the bank's rate of the moment.
 * Each deposit's money is on its own deposit account (type 3, listed by Statement/acc_list/6.0).
 * Interest accrues daily on the balance by the stand-in's clock; products paying monthly move it to
 * the interest account at each monthly date of the deposit, the others pay it at the end.
 * Shapes as io.handlers' deposit handlers and GetCurrHandler parse them (io.resp.IdepResponse,
 * IdepStatsResponse, DepHistoryResponse, DepTypesResponse, CurrencyResponse, io.resp.pay.doc.*).
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DepositsApi {

    public static final String STATUS_OPEN = "Действует";
    public static final String STATUS_CLOSED = "Закрыт";
    /** Rate of interest on a deposit closed early (per cent a year). */
    public static final BigDecimal DEMAND_RATE = new BigDecimal("0.1");
    public static final List<String> CURRENCIES = List.of("RUR", "USD", "EUR");

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.US);

    private DepositsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Deps/idep_list/1.0", DepositsApi::idepList);
        server.route("POST", "Deps/idep_stat/1.0", DepositsApi::idepStat);
        server.route("POST", "Deps/idep_history/1.1", DepositsApi::idepHistory);
        server.route("POST", "Deps/dep_types/2.0", DepositsApi::depTypes);
        server.route("POST", "Refs/conv_rates/1.0", DepositsApi::convRates);
        DocApi.rule("ib_req_idep", DepositsApi::openIdep);
        DocApi.rule("ib_req_mdep", DepositsApi::openMdep);
        DocApi.rule("ib_refuel_idep", DepositsApi::refuel);
        DocApi.rule("ib_cancel_idep", DepositsApi::cancelIdep);
        DocApi.rule("ib_cancel_mdep", DepositsApi::cancelMdep);
        DocApi.rule("ib_conv_mdep", DepositsApi::convertMdep);
        DocApi.rule("ib_conv_fix_rate", DepositsApi::convertFixRate);
    }

    // ===== the area's data =====

    /** A deposit product: its flags and rates by currency and period. */
    public static final class Product {
        public final long typeId;
        public final String desc;
        public final boolean credit;
        public final boolean fixed;
        public final boolean multiCurrency;
        public final boolean percentAtTheEnd;
        public final boolean prolongational;
        /** {currency, period, rate, startSum} */
        public final List<Object[]> rates = new ArrayList<>();

        Product(long typeId, String desc, boolean credit, boolean multiCurrency, boolean percentAtTheEnd,
                boolean prolongational) {
            this.typeId = typeId;
            this.desc = desc;
            this.credit = credit;
            this.fixed = !credit;
            this.multiCurrency = multiCurrency;
            this.percentAtTheEnd = percentAtTheEnd;
            this.prolongational = prolongational;
        }

        Product rate(String currency, int period, String rate, String startSum) {
            rates.add(new Object[]{currency, period, new BigDecimal(rate), new BigDecimal(startSum)});
            return this;
        }

        /** {currency, period, rate, startSum} of the currency and period, or null. */
        Object[] rateFor(String currency, long period) {
            for (Object[] rate : rates) {
                if (rate[0].equals(currency) && ((Integer) rate[1]) == period) {
                    return rate;
                }
            }
            return null;
        }
    }

    /** One line of a deposit's log; principal lines change the deposit's balance. */
    public static final class Op {
        public final LocalDateTime date;
        public final boolean debit;
        public final BigDecimal amount;
        public final String description;
        public final boolean principal;

        Op(LocalDateTime date, boolean debit, BigDecimal amount, String description, boolean principal) {
            this.date = date;
            this.debit = debit;
            this.amount = BankData.money(amount);
            this.description = description;
            this.principal = principal;
        }
    }

    public static final class Deposit {
        public final long id;
        public final String login;
        public final String contractNumber;
        public final Product product;
        /** The deposit account; its funds are the deposit's balance. */
        public final BankData.Account account;
        public final String accPrc;
        public final String accRest;
        public final BigDecimal rate;
        public final int period;
        public final LocalDateTime dateOpen;
        public final LocalDateTime dateClose;
        public final BigDecimal initAmount;
        public long multId;
        public LocalDateTime closed;
        /** Interest paid out (monthly products) up to paidTill. */
        public BigDecimal paid = BankData.money(BigDecimal.ZERO);
        public LocalDate paidTill;
        public final List<Op> ops = new ArrayList<>();

        Deposit(long id, String login, String contractNumber, Product product, BankData.Account account, String accPrc,
                String accRest, BigDecimal rate, int period, LocalDateTime dateOpen, BigDecimal initAmount) {
            this.id = id;
            this.login = login;
            this.contractNumber = contractNumber;
            this.product = product;
            this.account = account;
            this.accPrc = accPrc;
            this.accRest = accRest;
            this.rate = rate;
            this.period = period;
            this.dateOpen = dateOpen;
            this.dateClose = dateOpen.toLocalDate().plusDays(period).atTime(23, 59);
            this.initAmount = BankData.money(initAmount);
            this.paidTill = dateOpen.toLocalDate();
        }

        public String currency() {
            return account.currency;
        }

        public BigDecimal amount() {
            return BankData.money(account.funds);
        }

        public boolean isOpen() {
            return closed == null;
        }

        /** Balance on the log's principal lines before the day. */
        BigDecimal balanceBefore(LocalDate day) {
            BigDecimal balance = BigDecimal.ZERO;
            for (Op op : ops) {
                if (op.principal && op.date.toLocalDate().isBefore(day)) {
                    balance = op.debit ? balance.subtract(op.amount) : balance.add(op.amount);
                }
            }
            return balance;
        }

        /** Interest at the rate on the daily balance of the days from (inclusive) to (exclusive). */
        BigDecimal interest(LocalDate from, LocalDate to, BigDecimal yearRate) {
            BigDecimal sum = BigDecimal.ZERO;
            for (LocalDate day = from; day.isBefore(to); day = day.plusDays(1)) {
                sum = sum.add(balanceBefore(day.plusDays(1)).multiply(yearRate));
            }
            return BankData.money(sum.divide(BigDecimal.valueOf(36500), 10, RoundingMode.HALF_UP));
        }

        /** Interest accrued and not yet paid, up to today. */
        BigDecimal unpaid(LocalDate today) {
            final LocalDate end = closed != null ? closed.toLocalDate() : today.isAfter(dateClose.toLocalDate())
                    ? dateClose.toLocalDate() : today;
            return end.isAfter(paidTill) ? interest(paidTill, end, rate) : BankData.money(BigDecimal.ZERO);
        }
    }

    /** A multi-currency deposit: its three parts, each a deposit of its own currency. */
    public static final class Multi {
        public final long id;
        public final Map<String, Deposit> parts = new LinkedHashMap<>();
        public boolean conversionEnabled = true;

        Multi(long id) {
            this.id = id;
        }
    }

    /** The area's part of the bank's data: products, deposits, rates. */
    public static final class Data {
        public final List<Product> products = new ArrayList<>();
        public final List<Deposit> deposits = new ArrayList<>();
        public final Map<Long, Multi> multis = new LinkedHashMap<>();
        /** Per upper/lower pair ("USD/RUR"): {buyRate, sellRate}, the bank buys at the first. */
        public final Map<String, BigDecimal[]> rates = new LinkedHashMap<>();
        public LocalDateTime ratesTime;
        long nextId = 9001;
        long nextAccount = 1;

        Data(BankData data) {
            products.add(new Product(201, "Доходный", false, false, false, true)
                    .rate("RUR", 91, "14.0", "10000").rate("USD", 91, "0.5", "300").rate("EUR", 91, "0.1", "300")
                    .rate("RUR", 181, "14.2", "10000").rate("USD", 181, "0.8", "300").rate("EUR", 181, "0.2", "300")
                    .rate("RUR", 367, "14.5", "10000").rate("USD", 367, "1.0", "300").rate("EUR", 367, "0.5", "300"));
            products.add(new Product(202, "Максимальный", false, false, true, false)
                    .rate("RUR", 91, "15.0", "10000").rate("USD", 91, "0.6", "300").rate("EUR", 91, "0.2", "300")
                    .rate("RUR", 181, "15.5", "10000").rate("USD", 181, "0.9", "300").rate("EUR", 181, "0.3", "300")
                    .rate("RUR", 367, "15.2", "10000").rate("USD", 367, "1.0", "300").rate("EUR", 367, "0.6", "300"));
            products.add(new Product(203, "Мультивалютный", true, true, true, true)
                    .rate("RUR", 181, "12.0", "30000").rate("USD", 181, "0.6", "300").rate("EUR", 181, "0.2", "300")
                    .rate("RUR", 367, "12.5", "30000").rate("USD", 367, "0.9", "300").rate("EUR", 367, "0.4", "300"));
            products.add(new Product(204, "Мультивалютный доходный", true, true, false, true)
                    .rate("RUR", 181, "11.0", "30000").rate("USD", 181, "0.5", "300").rate("EUR", 181, "0.2", "300")
                    .rate("RUR", 367, "11.5", "30000").rate("USD", 367, "0.8", "300").rate("EUR", 367, "0.3", "300"));
            rates.put("USD/RUR", new BigDecimal[]{new BigDecimal("78.4000"), new BigDecimal("82.9000")});
            rates.put("EUR/RUR", new BigDecimal[]{new BigDecimal("91.2000"), new BigDecimal("96.1000")});
            rates.put("EUR/USD", new BigDecimal[]{new BigDecimal("1.1450"), new BigDecimal("1.1890")});
            ratesTime = LocalDate.now(BankData.ZONE).atTime(9, 0);
            seed(data);
        }

        /**
         * Ivanov's deposits: a monthly rouble deposit on his deposit account, a multi-currency one
         * (its part accounts seeded by Seed) and a dollar deposit closed last year. What they paid
         * before today is in their logs and the balances already.
         */
        private void seed(BankData data) {
            final BankData.User ivanov = data.user("ivanov");
            if (ivanov == null) {
                return;
            }
            final LocalDate today = LocalDate.now(BankData.ZONE);
            final String current = "40817810200000456789";
            open(ivanov, product(201), ivanov.account("42305810900000567890"), current, 367,
                    today.minusDays(100).atTime(11, 20), "ИД-2026/001245", false);
            final Multi multi = new Multi(7001);
            multis.put(multi.id, multi);
            final String[][] parts = {{"42305810500000070011", current}, {"42305840800000070012", "40817840100000345678"},
                    {"42305978100000070013", "40817978500000456790"}};
            for (String[] part : parts) {
                final BankData.Account account = ivanov.account(part[0]);
                final Deposit deposit = open(ivanov, product(203), account, part[1], 367,
                        today.minusDays(60).atTime(10, 0), "МД-2026/000318", false);
                deposit.multId = multi.id;
                multi.parts.put(account.currency, deposit);
            }
            final BankData.Account closedAccount = new BankData.Account(700190, "42305840300000050037", "USD",
                    BankData.TYPE_DEPOSIT, LocalDateTime.of(2024, 6, 3, 15, 5), "2000.00");
            final Deposit closed = open(ivanov, product(202), closedAccount, "40817840100000345678", 367,
                    closedAccount.openDate, "ИД-2024/006614", false);
            close(closed, LocalDateTime.of(2025, 6, 6, 10, 0), ivanov, false);
        }

        public Product product(long typeId) {
            for (Product product : products) {
                if (product.typeId == typeId) {
                    return product;
                }
            }
            return null;
        }

        public Deposit deposit(String login, long id) {
            for (Deposit deposit : deposits) {
                if (deposit.id == id && deposit.login.equalsIgnoreCase(login)) {
                    return deposit;
                }
            }
            return null;
        }

        public List<Deposit> deposits(String login) {
            final List<Deposit> out = new ArrayList<>();
            for (Deposit deposit : deposits) {
                if (deposit.login.equalsIgnoreCase(login)) {
                    out.add(deposit);
                }
            }
            return out;
        }

        /** Opens a deposit on the account, whose funds are its sum; its interest goes to accPrc. */
        Deposit open(BankData.User user, Product product, BankData.Account account, String accPrc, int period,
                     LocalDateTime when, String contractNumber, boolean apply) {
            final Object[] rate = product.rateFor(account.currency, period);
            final Deposit deposit = new Deposit(nextId++, user.login, contractNumber, product, account, accPrc, accPrc,
                    (BigDecimal) rate[2], period, when, account.funds);
            deposit.ops.add(new Op(when, false, account.funds, "Открытие вклада «" + product.desc + "»", true));
            deposits.add(deposit);
            payInterest(deposit, user, apply);
            return deposit;
        }

        /**
         * Pays what the clock says is due: for a monthly product, the interest of each month of the
         * deposit passed, to its interest account (apply false: the seeded past, already in the balances).
         */
        void payInterest(Deposit deposit, BankData.User user, boolean apply) {
            if (deposit.product.percentAtTheEnd || !deposit.isOpen()) {
                return;
            }
            final LocalDate today = LocalDate.now(BankData.ZONE);
            final LocalDate opened = deposit.dateOpen.toLocalDate();
            for (int month = 1; ; month++) {
                final LocalDate due = opened.plusMonths(month);
                if (due.isAfter(today) || due.isAfter(deposit.dateClose.toLocalDate())) {
                    return;
                }
                if (!due.isAfter(deposit.paidTill)) {
                    continue;
                }
                final BigDecimal interest = deposit.interest(deposit.paidTill, due, deposit.rate);
                deposit.ops.add(new Op(due.atTime(10, 0), false, interest, "Начисление процентов за период с "
                        + DAY.format(deposit.paidTill) + " по " + DAY.format(due.minusDays(1)), false));
                deposit.ops.add(new Op(due.atTime(10, 0), true, interest,
                        "Перечисление процентов на счет " + deposit.accPrc, false));
                deposit.paid = BankData.money(deposit.paid.add(interest));
                deposit.paidTill = due;
                final BankData.Account target = user.account(deposit.accPrc);
                if (apply && target != null) {
                    final BigDecimal rate = target.currency.equals(deposit.currency()) ? BigDecimal.ONE
                            : rate(deposit.currency(), target.currency);
                    target.funds = BankData.money(target.funds.add(interest.multiply(rate)));
                }
            }
        }

        /** Brings every deposit of the client up to the clock. */
        void accrue(BankData.User user) {
            for (Deposit deposit : deposits(user.login)) {
                payInterest(deposit, user, true);
            }
        }

        /**
         * {return, retention} of closing early today: interest at the demand rate for the whole time
         * less what was paid; when negative, it is retained from the deposit.
         */
        BigDecimal[] earlyInterest(Deposit deposit) {
            final LocalDate today = LocalDate.now(BankData.ZONE);
            final BigDecimal due = deposit.interest(deposit.dateOpen.toLocalDate(), today, DEMAND_RATE)
                    .subtract(deposit.paid);
            return due.signum() >= 0 ? new BigDecimal[]{BankData.money(due), BankData.money(BigDecimal.ZERO)}
                    : new BigDecimal[]{BankData.money(BigDecimal.ZERO), BankData.money(due.negate())};
        }

        /**
         * Closes the deposit: at its end with the interest due, early with the demand-rate interest,
         * the rest to its return account (apply false: the seeded past).
         */
        void close(Deposit deposit, LocalDateTime when, BankData.User user, boolean apply) {
            final boolean early = when.isBefore(deposit.dateClose);
            final BigDecimal interest;
            final BigDecimal retained;
            if (early) {
                final BigDecimal[] interestAndRetained = earlyInterest(deposit);
                interest = interestAndRetained[0];
                retained = interestAndRetained[1];
            } else {
                interest = deposit.unpaid(when.toLocalDate());
                retained = BigDecimal.ZERO;
            }
            if (interest.signum() > 0) {
                deposit.ops.add(new Op(when, false, interest, "Начисление процентов", false));
            }
            final BigDecimal rest = BankData.money(deposit.account.funds.add(interest).subtract(retained));
            if (retained.signum() > 0) {
                deposit.ops.add(new Op(when, true, retained, "Удержание выплаченных процентов", true));
            }
            deposit.ops.add(new Op(when, true, deposit.account.funds.subtract(retained),
                    "Закрытие вклада, перечисление на счет " + deposit.accRest, true));
            deposit.closed = when;
            deposit.paid = BankData.money(deposit.paid.add(interest).subtract(retained));
            deposit.paidTill = when.toLocalDate();
            deposit.account.funds = BankData.money(BigDecimal.ZERO);
            if (apply) {
                user.accounts.remove(deposit.account);
                final BankData.Account target = user.account(deposit.accRest);
                if (target != null) {
                    target.funds = BankData.money(target.funds.add(rest));
                }
            }
        }

        /** The bank's rate for giving `to` for `from`: lower-currency units per upper-currency unit. */
        BigDecimal rate(String from, String to) {
            final BigDecimal[] pair = rates.containsKey(to + "/" + from) ? rates.get(to + "/" + from) : rates.get(from + "/" + to);
            if (pair == null) {
                return null;
            }
            // the client buys the upper currency at the bank's selling rate and sells it at its buying rate
            return rates.containsKey(to + "/" + from) ? pair[1] : pair[0];
        }

        /** A new deposit account of the client in the currency, listed with his accounts. */
        BankData.Account newAccount(BankData.User user, String currency, BigDecimal funds) {
            final String code = String.format(Locale.ROOT, "42305%s%012d", code(currency), 900090000L + nextAccount++);
            final BankData.Account account = new BankData.Account(710000 + nextAccount, code, currency,
                    BankData.TYPE_DEPOSIT, LocalDateTime.now(BankData.ZONE).withNano(0), funds.toPlainString());
            user.accounts.add(account);
            return account;
        }
    }

    static String code(String currency) {
        return "RUR".equals(currency) ? "810" : "USD".equals(currency) ? "840" : "978";
    }

    static Data data(BankServer.Call call) {
        return call.data.part(Data.class, Data::new);
    }

    // ===== answers =====

    static Map<String, Object> depositJson(Data data, Deposit deposit) {
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final BigDecimal percent = BankData.money(deposit.paid.add(deposit.unpaid(today)));
        final BigDecimal toRur = "RUR".equals(deposit.currency()) ? BigDecimal.ONE : data.rate("RUR", deposit.currency());
        final Multi multi = data.multis.get(deposit.multId);
        final Map<String, Object> out = Json.obj(
                "id", deposit.id, "contractNumber", deposit.contractNumber, "currency", deposit.currency(),
                "amount", deposit.amount(), "rate", deposit.rate,
                "dateOpen", BankData.formatDate(deposit.dateOpen),
                "dateClose", BankData.formatDate(deposit.isOpen() ? deposit.dateClose : deposit.closed),
                "initAmount", deposit.initAmount, "percentAmount", percent, "paidPercentAmount", deposit.paid,
                "accDep", deposit.account.code, "accPrc", deposit.accPrc, "accRest", deposit.accRest,
                "period", deposit.period, "typeId", deposit.product.typeId,
                "status", deposit.isOpen() ? STATUS_OPEN : STATUS_CLOSED,
                "amountInRUR", BankData.money(deposit.amount().multiply(toRur)),
                "initAmountInRUR", BankData.money(deposit.initAmount.multiply(toRur)),
                "percentAmountInRUR", BankData.money(percent.multiply(toRur)),
                "paidPercentAmountInRUR", BankData.money(deposit.paid.multiply(toRur)),
                "credit", deposit.product.credit, "debit", false, "fixed", deposit.product.fixed,
                "prolongational", deposit.product.prolongational, "percentAtTheEnd", deposit.product.percentAtTheEnd,
                "maybeRefuel", deposit.isOpen() && deposit.product.credit);
        if (deposit.product.credit) {
            out.put("maybeRefuelTill", BankData.formatDate(deposit.dateClose.minusMonths(1)));
        }
        if (deposit.product.prolongational) {
            out.put("dateProlong", BankData.formatDate(deposit.dateClose));
        }
        if (multi != null) {
            out.put("multId", multi.id);
        }
        return out;
    }

    static Map<String, Object> multiJson(Data data, Multi multi) {
        final Map<String, Object> out = Json.obj("id", multi.id);
        BigDecimal init = BigDecimal.ZERO;
        BigDecimal current = BigDecimal.ZERO;
        BigDecimal percent = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        boolean open = false;
        for (Deposit part : multi.parts.values()) {
            final Map<String, Object> json = depositJson(data, part);
            out.put("idep" + part.currency(), json);
            init = init.add((BigDecimal) json.get("initAmountInRUR"));
            current = current.add((BigDecimal) json.get("amountInRUR"));
            percent = percent.add((BigDecimal) json.get("percentAmountInRUR"));
            paid = paid.add((BigDecimal) json.get("paidPercentAmountInRUR"));
            open |= part.isOpen();
        }
        final Deposit first = multi.parts.get("RUR");
        out.put("closed", !open);
        out.put("conversionEnabled", open && multi.conversionEnabled);
        out.put("maybeRefuel", open && first.product.credit);
        out.put("maybeRefuelTill", BankData.formatDate(first.dateClose.minusMonths(1)));
        out.put("totals", Json.obj("initAmount", BankData.money(init), "currentAmount", BankData.money(current),
                "percentAmount", BankData.money(percent), "paidAmount", BankData.money(paid)));
        return out;
    }

    static Object idepList(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Data data = data(call);
        synchronized (call.data) {
            data.accrue(user);
            final List<Object> accounts = new ArrayList<>();
            final List<Object> multis = new ArrayList<>();
            // one deposit account per currency heads the list (the client's first one): its deposits
            // are the open deposits in that currency, its balance their sum
            for (String currency : CURRENCIES) {
                final List<Object> deposits = new ArrayList<>();
                BigDecimal sum = BigDecimal.ZERO;
                for (Deposit deposit : data.deposits(user.login)) {
                    if (deposit.isOpen() && deposit.currency().equals(currency)) {
                        deposits.add(depositJson(data, deposit));
                        sum = sum.add(deposit.amount());
                    }
                }
                BankData.Account head = null;
                for (BankData.Account account : user.accounts) {
                    if (head == null && BankData.TYPE_DEPOSIT.equals(account.type) && currency.equals(account.currency)) {
                        head = account;
                    }
                }
                if (head != null && !deposits.isEmpty()) {
                    accounts.add(Json.obj("code", head.code, "currency", currency, "type", 3,
                            "balance", BankData.money(sum), "otb", BankData.money(sum), "credit", false,
                            "openDate", BankData.formatDate(head.openDate), "deposits", deposits));
                }
            }
            for (Multi multi : data.multis.values()) {
                final Deposit first = multi.parts.get("RUR");
                if (first.isOpen() && first.login.equalsIgnoreCase(user.login)) {
                    multis.add(multiJson(data, multi));
                }
            }
            return Json.obj("idepAccounts", accounts, "multiCurrencyDeposits", multis);
        }
    }

    static LocalDate day(BankServer.Call call, String name) throws BankError {
        try {
            return LocalDate.parse(call.required(name), DAY);
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter(name);
        }
    }

    static Object idepStat(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Data data = data(call);
        final LocalDate from = day(call, "date_from");
        final LocalDate to = day(call, "date_to");
        synchronized (call.data) {
            data.accrue(user);
            final Deposit deposit;
            try {
                deposit = data.deposit(user.login, Long.parseLong(call.required("idep_id")));
            } catch (NumberFormatException e) {
                throw BankError.invalidParameter("idep_id");
            }
            if (deposit == null) {
                throw BankError.invalidParameter("idep_id");
            }
            final List<Object> operations = new ArrayList<>();
            for (Op op : deposit.ops) {
                final LocalDate day = op.date.toLocalDate();
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    operations.add(Json.obj("operDate", BankData.formatDate(op.date), "isDebit", op.debit,
                            "amount", op.amount, "description", op.description));
                }
            }
            return Json.obj("idepStats", Json.list(List.of(Json.obj("idepId", deposit.id,
                    "beginBalance", BankData.money(deposit.balanceBefore(from)),
                    "endBalance", BankData.money(deposit.balanceBefore(to.plusDays(1))),
                    "operations", operations))));
        }
    }

    static Object idepHistory(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Data data = data(call);
        final LocalDate from = call.param("date_from") == null ? null : day(call, "date_from");
        final LocalDate to = call.param("date_to") == null ? null : day(call, "date_to");
        int last = Integer.MAX_VALUE;
        if (call.param("show_last") != null) {
            try {
                // 0 (sent with a period) means no limit
                last = Integer.parseInt(call.param("show_last")) > 0 ? Integer.parseInt(call.param("show_last")) : last;
            } catch (NumberFormatException e) {
                throw BankError.invalidParameter("show_last");
            }
        }
        synchronized (call.data) {
            data.accrue(user);
            final List<Deposit> found = new ArrayList<>();
            for (Deposit deposit : data.deposits(user.login)) {
                final LocalDate end = (deposit.isOpen() ? deposit.dateClose : deposit.closed).toLocalDate();
                if ((to == null || !deposit.dateOpen.toLocalDate().isAfter(to)) && (from == null || !end.isBefore(from))) {
                    found.add(deposit);
                }
            }
            // newest first; the parts of a multi-currency deposit (opened together) stay in RUR, USD, EUR order
            found.sort(Comparator.comparing((Deposit d) -> d.dateOpen).reversed()
                    .thenComparing(d -> d.multId).thenComparing(d -> CURRENCIES.indexOf(d.currency())));
            final List<Object> out = new ArrayList<>();
            for (Deposit deposit : found) {
                if (out.size() >= last && (deposit.multId == 0 || "RUR".equals(deposit.currency()))) {
                    break;
                }
                out.add(depositJson(data, deposit));
            }
            return Json.obj("deposits", out);
        }
    }

    static Object depTypes(BankServer.Call call) throws BankError {
        call.session();
        final Data data = data(call);
        synchronized (call.data) {
            final List<Object> types = new ArrayList<>();
            for (Product product : data.products) {
                final List<Object> rates = new ArrayList<>();
                for (Object[] rate : product.rates) {
                    rates.add(Json.obj("currency", rate[0], "period", rate[1], "rate", rate[2], "startSum", rate[3]));
                }
                types.add(Json.obj("typeId", product.typeId, "typeDesc", product.desc, "credit", product.credit,
                        "debit", false, "fixed", product.fixed, "multiCurrency", product.multiCurrency,
                        "percentAtTheEnd", product.percentAtTheEnd, "prolongational", product.prolongational,
                        "rates", rates));
            }
            return Json.obj("depTypes", types);
        }
    }

    static Object convRates(BankServer.Call call) throws BankError {
        call.session();
        final Data data = data(call);
        synchronized (call.data) {
            final List<Object> rates = new ArrayList<>();
            for (Map.Entry<String, BigDecimal[]> pair : data.rates.entrySet()) {
                final String[] names = pair.getKey().split("/");
                rates.add(Json.obj("lowerCurrency", names[1], "upperCurrency", names[0], "currencyFrom", names[0],
                        "currencyTo", names[1], "buyRate", pair.getValue()[0], "sellRate", pair.getValue()[1],
                        "rateTime", BankData.formatDate(data.ratesTime)));
            }
            return Json.obj("rates", rates);
        }
    }

    // ===== documents =====

    static BigDecimal amount(Map<?, ?> doc, String name) throws DocApi.Refusal {
        final Object value = doc.get(name);
        if (!(value instanceof BigDecimal) || ((BigDecimal) value).signum() <= 0) {
            throw new DocApi.Refusal(name, "Неверно указана сумма");
        }
        return BankData.money((BigDecimal) value);
    }

    static long number(Map<?, ?> doc, String name) throws DocApi.Refusal {
        if (!(doc.get(name) instanceof BigDecimal)) {
            throw new DocApi.Refusal(name, "Не указан вклад");
        }
        return ((BigDecimal) doc.get(name)).longValue();
    }

    /** The client's own account of the currency from which money can go (no deposit account). */
    static BankData.Account debitAccount(BankData.User user, Object code, String currency) throws DocApi.Refusal {
        final BankData.Account account = user.account(String.valueOf(code));
        if (account == null || BankData.TYPE_DEPOSIT.equals(account.type)
                || currency != null && !currency.equals(account.currency)) {
            throw new DocApi.Refusal("accDeb", "Списание с этого счета невозможно");
        }
        return account;
    }

    static void checkFunds(BankData.Account account, BigDecimal amount) throws DocApi.Refusal {
        if (account.otb().compareTo(amount) < 0) {
            throw new DocApi.Refusal("amount", "Недостаточно средств на счете");
        }
    }

    /** The product's rate {currency, period, rate, startSum}, refused when it has none or the sum is below it. */
    static Object[] productRate(Product product, String currency, long period, BigDecimal amount) throws DocApi.Refusal {
        final Object[] rate = product.rateFor(currency, period);
        if (rate == null) {
            throw new DocApi.Refusal("period", "Вклад на этот срок в этой валюте не открывается");
        }
        if (amount.compareTo((BigDecimal) rate[3]) < 0) {
            throw new DocApi.Refusal("amount", "Минимальная сумма вклада " + ((BigDecimal) rate[3]).toPlainString()
                    + " " + currency);
        }
        return rate;
    }

    static Product product(Data data, Map<?, ?> doc, boolean multiCurrency) throws DocApi.Refusal {
        final Product product = doc.get("idepType") instanceof BigDecimal
                ? data.product(((BigDecimal) doc.get("idepType")).longValue()) : null;
        if (product == null || product.multiCurrency != multiCurrency) {
            throw new DocApi.Refusal("idepType", "Вклад этого вида не открывается");
        }
        return product;
    }

    static BankData.Document openIdep(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        final Product product = product(data, doc, false);
        final BankData.Account from = debitAccount(user, doc.get("accDeb"), null);
        final BankData.Account prc = user.account(String.valueOf(doc.get("accPrc")));
        if (prc == null || !from.currency.equals(prc.currency)) {
            throw new DocApi.Refusal("accPrc", "Проценты не могут зачисляться на этот счет");
        }
        final BigDecimal amount = amount(doc, "amount");
        final long period = number(doc, "period");
        final Object[] rate = productRate(product, from.currency, period, amount);
        checkFunds(from, amount);
        final LocalDateTime now = LocalDateTime.now(BankData.ZONE).withNano(0);
        final BankData.Document document = call.data.addDocument(user, "ib_req_idep", from.code, amount, null);
        final String number = String.format(Locale.ROOT, "ИД-%d/%06d", now.getYear(), 7000 + document.id);
        document.doc.putAll(Json.obj("idepType", product.typeId, "period", period, "amount", amount,
                "currency", from.currency, "accDeb", from.code, "accPrc", prc.code, "accRest", prc.code,
                "rate", rate[2], "dateOpen", BankData.formatDate(now),
                "dateClose", BankData.formatDate(now.toLocalDate().plusDays(period).atTime(23, 59))));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(from, amount, BankData.money(BigDecimal.ZERO)));
        document.effect = () -> {
            DocApi.debit(from, amount);
            final BankData.Account account = data.newAccount(user, from.currency, amount);
            final Deposit deposit = data.open(user, product, account, prc.code, (int) period,
                    LocalDateTime.now(BankData.ZONE).withNano(0), number, true);
            return Json.obj("accDep", account.code, "idepId", deposit.id);
        };
        return document;
    }

    static BankData.Document openMdep(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        final Product product = product(data, doc, true);
        final BankData.Account from = debitAccount(user, doc.get("accDeb"), null);
        final Map<String, BankData.Account> prcs = new LinkedHashMap<>();
        for (String currency : List.of("RUR", "USD")) {
            final String field = "accPrc" + currency.charAt(0) + currency.substring(1).toLowerCase(Locale.ROOT);
            final BankData.Account prc = user.account(String.valueOf(doc.get(field)));
            if (prc == null || !currency.equals(prc.currency)) {
                throw new DocApi.Refusal(field, "Проценты не могут зачисляться на этот счет");
            }
            prcs.put(currency, prc);
        }
        final BigDecimal amount = amount(doc, "amount");
        final long period = number(doc, "period");
        final Object[] rate = productRate(product, from.currency, period, amount);
        checkFunds(from, amount);
        final LocalDateTime now = LocalDateTime.now(BankData.ZONE).withNano(0);
        final BankData.Document document = call.data.addDocument(user, "ib_req_mdep", from.code, amount, null);
        final String number = String.format(Locale.ROOT, "МД-%d/%06d", now.getYear(), 500 + document.id);
        document.doc.putAll(Json.obj("idepType", product.typeId, "period", period, "amount", amount,
                "currency", from.currency, "accDeb", from.code, "accPrcRur", prcs.get("RUR").code,
                "accPrcUsd", prcs.get("USD").code, "accRestRur", prcs.get("RUR").code,
                "accRestUsd", prcs.get("USD").code, "rate", rate[2], "dateOpen", BankData.formatDate(now),
                "dateClose", BankData.formatDate(now.toLocalDate().plusDays(period).atTime(23, 59))));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(from, amount, BankData.money(BigDecimal.ZERO)));
        document.effect = () -> {
            DocApi.debit(from, amount);
            final Multi multi = new Multi(data.nextId++);
            data.multis.put(multi.id, multi);
            for (String currency : CURRENCIES) {
                final BankData.Account account = data.newAccount(user, currency,
                        currency.equals(from.currency) ? amount : BigDecimal.ZERO);
                // interest of the euro part goes to the euro account named, else to the rouble one
                final BankData.Account prc = "EUR".equals(currency) ? user.account(String.valueOf(doc.get("accPrcEur"))) : prcs.get(currency);
                final Deposit deposit = data.open(user, product, account, (prc != null ? prc : prcs.get("RUR")).code, (int) period,
                        LocalDateTime.now(BankData.ZONE).withNano(0), number, true);
                deposit.multId = multi.id;
                multi.parts.put(currency, deposit);
            }
            return Json.obj("multId", multi.id);
        };
        return document;
    }

    static Deposit openDeposit(Data data, BankData.User user, Map<?, ?> doc, String field) throws DocApi.Refusal {
        final Deposit deposit = data.deposit(user.login, number(doc, field));
        if (deposit == null || !deposit.isOpen()) {
            throw new DocApi.Refusal(field, "Вклад не найден или закрыт");
        }
        return deposit;
    }

    static BankData.Document refuel(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        final Deposit deposit = openDeposit(data, user, doc, "idepId");
        if (!deposit.product.credit || LocalDateTime.now(BankData.ZONE).isAfter(deposit.dateClose.minusMonths(1))) {
            throw new DocApi.Refusal("idepId", "Вклад не пополняется");
        }
        final BankData.Account from = debitAccount(user, doc.get("accDeb"), deposit.currency());
        final BigDecimal amount = amount(doc, "amount");
        checkFunds(from, amount);
        final BankData.Document document = call.data.addDocument(user, "ib_refuel_idep", from.code, amount, null);
        document.doc.putAll(Json.obj("idepId", deposit.id, "amount", amount, "accDeb", from.code,
                "currency", deposit.currency()));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(from, amount, BankData.money(BigDecimal.ZERO)));
        document.effect = () -> {
            DocApi.debit(from, amount);
            deposit.account.funds = BankData.money(deposit.account.funds.add(amount));
            deposit.ops.add(new Op(LocalDateTime.now(BankData.ZONE).withNano(0), false, amount,
                    "Пополнение вклада со счета " + from.code, true));
            return Json.obj();
        };
        return document;
    }

    static Map<String, Object> percents(BigDecimal[] early) {
        return Json.obj("returnPercent", early[0], "retentionPercent", early[1]);
    }

    static BankData.Document cancelIdep(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        data.accrue(user);
        final Deposit deposit = openDeposit(data, user, doc, "idepId");
        if (deposit.multId != 0) {
            throw new DocApi.Refusal("idepId", "Мультивалютный вклад закрывается целиком");
        }
        final BankData.Document document = call.data.addDocument(user, "ib_cancel_idep", deposit.account.code,
                deposit.amount(), null);
        document.doc.putAll(Json.obj("idepId", deposit.id));
        document.extra.put("idepPercents", percents(data.earlyInterest(deposit)));
        document.effect = () -> {
            data.close(deposit, LocalDateTime.now(BankData.ZONE).withNano(0), user, true);
            return Json.obj();
        };
        return document;
    }

    static Multi openMulti(Data data, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Multi multi = data.multis.get(number(doc, "multId"));
        if (multi == null || !multi.parts.get("RUR").isOpen() || !multi.parts.get("RUR").login.equalsIgnoreCase(user.login)) {
            throw new DocApi.Refusal("multId", "Вклад не найден или закрыт");
        }
        return multi;
    }

    static BankData.Document cancelMdep(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        data.accrue(user);
        final Multi multi = openMulti(data, user, doc);
        final Deposit rur = multi.parts.get("RUR");
        final BankData.Document document = call.data.addDocument(user, "ib_cancel_mdep", rur.account.code,
                rur.amount(), null);
        document.doc.putAll(Json.obj("multId", multi.id));
        for (Deposit part : multi.parts.values()) {
            document.extra.put("mdep" + part.currency() + "Percents", percents(data.earlyInterest(part)));
        }
        document.extra.put("mdepRetainedRateDiff", BankData.money(BigDecimal.ZERO));
        document.effect = () -> {
            for (Deposit part : multi.parts.values()) {
                data.close(part, LocalDateTime.now(BankData.ZONE).withNano(0), user, true);
            }
            return Json.obj();
        };
        return document;
    }

    /**
     * Checks a conversion: the rate is the bank's of the moment and the other amount follows from
     * the one the client fixed (mainAmount DEB or CRED). Returns {amountDeb, amountCred, rate}.
     */
    static BigDecimal[] conversion(Data data, String from, String to, Object rateSent, BigDecimal amountDeb,
                                   BigDecimal amountCred, Object mainAmount) throws DocApi.Refusal {
        final BigDecimal rate = from.equals(to) ? null : data.rate(from, to);
        if (rate == null) {
            throw new DocApi.Refusal("currDeb", "Конвертация в этой паре валют не проводится");
        }
        if (!(rateSent instanceof BigDecimal) || ((BigDecimal) rateSent).compareTo(rate) != 0) {
            throw new DocApi.Refusal("curs", "Курс изменился, текущий курс " + rate.stripTrailingZeros().toPlainString());
        }
        final boolean upperFrom = data.rates.containsKey(from + "/" + to);
        final boolean cred = "CRED".equals(mainAmount);
        final BigDecimal expected;
        if (cred) {
            expected = BankData.money(upperFrom ? amountCred.divide(rate, 2, RoundingMode.HALF_UP) : amountCred.multiply(rate));
        } else {
            expected = BankData.money(upperFrom ? amountDeb.multiply(rate) : amountDeb.divide(rate, 2, RoundingMode.HALF_UP));
        }
        if (expected.subtract(cred ? amountDeb : amountCred).abs().compareTo(new BigDecimal("0.01")) > 0) {
            throw new DocApi.Refusal("amount", "Суммы не соответствуют курсу");
        }
        return new BigDecimal[]{amountDeb, amountCred, rate};
    }

    static BankData.Document convertFixRate(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        final BankData.Account from = debitAccount(user, doc.get("accDeb"), String.valueOf(doc.get("currDeb")));
        final BankData.Account to = user.account(String.valueOf(doc.get("accCred")));
        if (to == null || BankData.TYPE_DEPOSIT.equals(to.type) || !to.currency.equals(doc.get("currCred"))) {
            throw new DocApi.Refusal("accCred", "Зачисление на этот счет невозможно");
        }
        final BigDecimal[] sums = conversion(data, from.currency, to.currency, doc.get("curs"),
                amount(doc, "amountDeb"), amount(doc, "amountCred"), doc.get("mainAmount"));
        checkFunds(from, sums[0]);
        final String upper = data.rates.containsKey(from.currency + "/" + to.currency) ? from.currency : to.currency;
        final BankData.Document document = call.data.addDocument(user, "ib_conv_fix_rate", from.code, sums[0], null);
        document.doc.putAll(Json.obj("accDeb", from.code, "accCred", to.code, "amountDeb", sums[0],
                "amountCred", sums[1], "commDeb", BankData.money(BigDecimal.ZERO), "curs", sums[2],
                "upperCurr", upper, "lowerCurr", upper.equals(from.currency) ? to.currency : from.currency,
                "currDeb", from.currency, "currCred", to.currency, "mainAmount", doc.get("mainAmount")));
        final Map<String, Object> debInfo = DocApi.debInfo(from, sums[0], BankData.money(BigDecimal.ZERO));
        document.payInfo = Json.obj("debInfo", debInfo, "credInfo", Json.obj("acc", to.code, "amount", sums[1],
                "otb", to.otb(), "otbAfter", BankData.money(to.otb().add(sums[1])),
                "currency", to.currency, "rate", sums[2]));
        document.effect = () -> {
            DocApi.debit(from, sums[0]);
            to.funds = BankData.money(to.funds.add(sums[1]));
            return Json.obj();
        };
        return document;
    }

    static BankData.Document convertMdep(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        final Multi multi = openMulti(data, user, doc);
        if (!multi.conversionEnabled) {
            throw new DocApi.Refusal("multId", "Конвертация по вкладу недоступна");
        }
        final Deposit from = multi.parts.get(String.valueOf(doc.get("currencyDeb")));
        final Deposit to = multi.parts.get(String.valueOf(doc.get("currencyCred")));
        if (from == null || to == null) {
            throw new DocApi.Refusal("currencyDeb", "Конвертация в этой паре валют не проводится");
        }
        final BigDecimal[] sums = conversion(data, from.currency(), to.currency(), doc.get("changeRate"),
                amount(doc, "amountDeb"), amount(doc, "amountCred"), doc.get("mainAmount"));
        checkFunds(from.account, sums[0]);
        final BankData.Document document = call.data.addDocument(user, "ib_conv_mdep", from.account.code, sums[0], null);
        document.doc.putAll(Json.obj("multId", multi.id, "currencyDeb", from.currency(), "currencyCred", to.currency(),
                "upperCurrency", doc.get("upperCurrency"), "changeRate", sums[2], "amountDeb", sums[0],
                "amountCred", sums[1], "mainAmount", doc.get("mainAmount")));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(from.account, sums[0], BankData.money(BigDecimal.ZERO)));
        document.effect = () -> {
            DocApi.debit(from.account, sums[0]);
            to.account.funds = BankData.money(to.account.funds.add(sums[1]));
            final LocalDateTime now = LocalDateTime.now(BankData.ZONE).withNano(0);
            from.ops.add(new Op(now, true, sums[0], "Конвертация в " + to.currency() + " по курсу "
                    + sums[2].stripTrailingZeros().toPlainString(), true));
            to.ops.add(new Op(now, false, sums[1], "Конвертация из " + from.currency() + " по курсу "
                    + sums[2].stripTrailingZeros().toPlainString(), true));
            return Json.obj();
        };
        return document;
    }
}
