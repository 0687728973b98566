/*
 * Stand-in for the bank's REST server, which can't be had here: Western Union transfers.
 *   POST Western/birth_countries/1.0   -> {"birthCountries":[{countryCode, countryName}]}
 *   POST Western/dest_countries/1.0    -> {"destCountries":[{countryCode, countryName, countryNameRus, needState, needCity}]}
 *   POST Western/states/1.0            country_code -> {"states":[{stateCode, stateName}]}
 *   POST Western/cities/1.0            country_code, state_code -> {"сities":[{cityName, stateCode}]}
 *                                      (the key starts with a Cyrillic "с", as io.resp.pay.westernunion.CitiesResponse reads it)
 *   POST Western/country_currency/1.0  country_code -> {"currencyList":[{countryCode, currencyCode, currencyName, currencyNameRus}]}
 *   POST Western/fee/1.0               document (the app's FeeRequestValues) -> FeeResponse: doc with principal,
 *                                      charges, gross, rate, currentfx and expectedActualPayout, quoted from the
 *                                      principal (WMN) or from the expected payout (WMF); checkResult when refused
 *   POST Western/info/1.0              -> FraudResponse: terms, fraud notices, the client's phone
 *   POST Western/search/1.0            mtcn, currency_code, sender_country, amount -> SearchResponse: the transfer
 *                                      waiting for the client (kept for the session's receive), or checkResult
 *   Doc/prepare rules: ib_western_union (send: debits principal and charges from a RUR or USD account;
 *   the transfer gets its MTCN), ib_western_mtcn {reqDocId} (sending it answers doc.mtcn of that
 *   transfer), ib_western_union_pay {accCode} (the payout of the session's found transfer credited
 *   to an account in its currency).
 * Rates are the stand-in's own (roubles per unit; the rate quoted is the sender's currency per unit paid out,
 * 2% above); charges are 1.5% of the
 * principal, at least 150 roubles (2 units of another currency).
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WesternApi {

    public static final String TYPE_SEND = "ib_western_union";
    public static final String TYPE_MTCN = "ib_western_mtcn";
    public static final String TYPE_PAY = "ib_western_union_pay";

    private WesternApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Western/birth_countries/1.0", call -> list(call, "birthCountries", data(call).birthCountries));
        server.route("POST", "Western/dest_countries/1.0", call -> list(call, "destCountries", data(call).destCountries));
        server.route("POST", "Western/states/1.0", call -> list(call, "states",
                data(call).states.getOrDefault(call.param("country_code"), List.of())));
        server.route("POST", "Western/cities/1.0", call -> list(call, "сities",
                data(call).cities.getOrDefault(call.param("country_code") + "/" + call.param("state_code"), List.of())));
        server.route("POST", "Western/country_currency/1.0", call -> list(call, "currencyList",
                data(call).currencies.getOrDefault(call.param("country_code"), List.of())));
        server.route("POST", "Western/fee/1.0", WesternApi::fee);
        server.route("POST", "Western/info/1.0", WesternApi::info);
        server.route("POST", "Western/search/1.0", WesternApi::search);
        DocApi.rule(TYPE_SEND, WesternApi::prepareSend);
        DocApi.rule(TYPE_MTCN, WesternApi::prepareMtcn);
        DocApi.rule(TYPE_PAY, WesternApi::preparePay);
    }

    /** A transfer: sent by a client (its document id and MTCN), or waiting for one (its receiver's login). */
    public static final class Transfer {
        public String mtcn;
        public String receiverLogin;
        public long docId;
        public boolean paid;
        public final Map<String, Object> fields = new LinkedHashMap<>();
    }

    /** Reference lists, rates, transfers, and the transfer each session found. */
    public static final class Data {
        final List<Object> birthCountries = new ArrayList<>();
        final List<Object> destCountries = new ArrayList<>();
        final Map<String, List<Object>> states = new LinkedHashMap<>();
        final Map<String, List<Object>> cities = new LinkedHashMap<>();
        final Map<String, List<Object>> currencies = new LinkedHashMap<>();
        /** Roubles per unit of a currency. */
        final Map<String, BigDecimal> rates = new LinkedHashMap<>();
        public final List<Transfer> transfers = new ArrayList<>();
        final Map<String, Transfer> found = new LinkedHashMap<>();
        long nextMtcn = 4102837560L;

        Data(BankData data) {
            for (String[] c : new String[][]{{"RU", "Россия"}, {"KZ", "Казахстан"}, {"US", "США"}, {"DE", "Германия"}}) {
                birthCountries.add(Json.obj("countryCode", c[0], "countryName", c[1]));
            }
            for (Object[] c : new Object[][]{{"US", "United States", "США", true, true}, {"KZ", "Kazakhstan", "Казахстан", false, false},
                    {"DE", "Germany", "Германия", false, false}, {"TR", "Turkey", "Турция", false, false}}) {
                destCountries.add(Json.obj("countryCode", c[0], "countryName", c[1], "countryNameRus", c[2],
                        "needState", c[3], "needCity", c[4]));
            }
            states.put("US", List.of(Json.obj("stateCode", "NY", "stateName", "Нью-Йорк"),
                    Json.obj("stateCode", "CA", "stateName", "Калифорния")));
            cities.put("US/NY", List.of(Json.obj("cityName", "New York", "stateCode", "NY"), Json.obj("cityName", "Buffalo", "stateCode", "NY")));
            cities.put("US/CA", List.of(Json.obj("cityName", "Los Angeles", "stateCode", "CA"),
                    Json.obj("cityName", "San Francisco", "stateCode", "CA")));
            currency("RU", "RUR", "Russian Ruble", "Российский рубль");
            currency("RU", "USD", "US Dollar", "Доллар США");
            currency("US", "USD", "US Dollar", "Доллар США");
            currency("KZ", "KZT", "Tenge", "Казахстанский тенге");
            currency("KZ", "USD", "US Dollar", "Доллар США");
            currency("DE", "EUR", "Euro", "Евро");
            currency("TR", "USD", "US Dollar", "Доллар США");
            currency("TR", "EUR", "Euro", "Евро");
            rates.put("RUR", BigDecimal.ONE);
            rates.put("USD", new BigDecimal("92.50"));
            rates.put("EUR", new BigDecimal("100.20"));
            rates.put("KZT", new BigDecimal("0.19"));
            final Transfer waiting = new Transfer();
            waiting.mtcn = "7310524896";
            waiting.receiverLogin = "ivanov";
            waiting.fields.putAll(Json.obj("mtcn", waiting.mtcn, "originatingCountry", "US", "receiverCountry", "RU",
                    "destinationCountry", "RU", "originatingCurrencyCode", "USD", "destinationCurrencyCode", "USD",
                    "originatingCurrencyNameRus", "Доллар США", "destinationCurrencyNameRus", "Доллар США",
                    "principal", new BigDecimal("300.00"), "expectedActualPayout", new BigDecimal("300.00"),
                    "currentfx", BigDecimal.ONE, "payoutCurrency", "USD", "payoutamount", new BigDecimal("300.00"),
                    "senderFirstName", "JOHN", "senderGivenName", "JOHN", "senderLastName", "SMITH",
                    "senderPaternalName", "SMITH", "senderCity", "NEW YORK", "senderCountry", "US",
                    "senderPhone", "12125550147", "senderStreet", "5TH AVENUE 10",
                    "receiverFirstName", "IVAN", "receiverMiddleName", "IVANOVICH", "receiverLastName", "IVANOV",
                    "filingDateTime", "2026-12-10T18:20:00+0300"));
            transfers.add(waiting);
        }

        private void currency(String country, String code, String name, String nameRus) {
            currencies.computeIfAbsent(country, c -> new ArrayList<>()).add(Json.obj("countryCode", country,
                    "currencyCode", code, "currencyName", name, "currencyNameRus", nameRus));
        }
    }

    static Data data(BankServer.Call call) {
        return data(call.data);
    }

    public static Data data(BankData data) {
        return data.part(Data.class, Data::new);
    }

    private static Object list(BankServer.Call call, String key, List<Object> items) throws BankError {
        call.user();
        synchronized (call.data) {
            return Json.obj(key, items);
        }
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return value == null ? null : new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean countryOf(Data data, String country) {
        for (Object c : data.destCountries) {
            if (((Map<?, ?>) c).get("countryCode").equals(country)) {
                return true;
            }
        }
        return false;
    }

    /** A quote in the fee answer's doc from a request (FeeRequestValues or the posted document), or a Refusal. */
    static Map<String, Object> quote(Data data, BankData.User user, Map<?, ?> request) throws DocApi.Refusal {
        final String country = (String) request.get("destinationCountry");
        final String to = (String) request.get("destinationCurrencyCode");
        final BankData.Account account = user.account(String.valueOf(request.get("phAccountCode")));
        if (account == null || !("RUR".equals(account.currency) || "USD".equals(account.currency))
                || BankData.TYPE_DEPOSIT.equals(account.type)) {
            throw new DocApi.Refusal("phAccountCode", "Перевод с этого счета невозможен");
        }
        boolean known = false;
        for (Object c : data.currencies.getOrDefault(country, List.of())) {
            known |= ((Map<?, ?>) c).get("currencyCode").equals(to);
        }
        if (!countryOf(data, country) || !known) {
            throw new DocApi.Refusal("destinationCountry", "Укажите страну и валюту получения");
        }
        final String from = account.currency;
        // units of the sender's currency a unit paid out costs
        final BigDecimal rate = from.equals(to) ? BigDecimal.ONE
                : data.rates.get(to).divide(data.rates.get(from).multiply(new BigDecimal("0.98")), 4, RoundingMode.HALF_UP);
        final boolean fromPayout = "WMF".equals(request.get("moneyTransferType")) || number(request.get("principal")) == null
                || number(request.get("principal")).signum() == 0;
        final BigDecimal payout = fromPayout ? number(request.get("expectedActualPayout")) : null;
        final BigDecimal principal = fromPayout
                ? payout == null ? null : payout.multiply(rate).setScale(2, RoundingMode.UP)
                : BankData.money(number(request.get("principal")));
        if (principal == null || principal.signum() <= 0) {
            throw new DocApi.Refusal("principal", "Укажите сумму перевода");
        }
        final BigDecimal minimum = "RUR".equals(from) ? new BigDecimal("150") : new BigDecimal("2");
        final BigDecimal charges = BankData.money(principal.multiply(new BigDecimal("0.015")).max(minimum));
        return Json.obj("destinationCountry", country, "destinationCurrencyCode", to, "originatingCurrencyCode", from,
                "principal", principal, "charges", charges, "gross", BankData.money(principal.add(charges)), "rate", rate,
                "currentfx", rate, "expectedActualPayout", fromPayout ? BankData.money(payout) : principal.divide(rate, 2, RoundingMode.DOWN),
                "promotionDiscountAmount", BankData.money(BigDecimal.ZERO), "moneyTransferType", fromPayout ? "WMF" : "WMN",
                "cursAgree", !from.equals(to), "payWithoutIdIndicatorBoolean", false,
                "senderPromoCode", request.get("senderPromoCode"), "phAccountCode", account.code);
    }

    static Object fee(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Map<?, ?> request;
        try {
            request = (Map<?, ?>) Json.parse(call.required("document"));
        } catch (RuntimeException e) {
            throw BankError.invalidParameter("document");
        }
        synchronized (call.data) {
            try {
                return Json.obj("responseCode", "1", "doc", quote(data(call), user, request));
            } catch (DocApi.Refusal refusal) {
                return Json.obj("responseCode", "-1", "checkResult", refusal.checks);
            }
        }
    }

    static Object info(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        return Json.obj("fraudNoticeText", "Не отправляйте деньги незнакомым людям: сотрудники банка и Western Union "
                        + "никогда не просят перевести деньги для получения выигрыша, кредита или работы.",
                "fraudNoticePayText", "Получайте деньги только от тех, кого знаете лично.",
                "serviceTermsText", "Переводы Western Union отправляются в валюте счета; комиссия 1,5% суммы, "
                        + "не менее 150 рублей. Перевод можно получить через несколько минут после отправки.",
                "promoCode", "", "senderPhone", user.phone == null ? null : user.phone.substring(1));
    }

    static Object search(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String mtcn = call.param("mtcn") == null ? "" : call.param("mtcn").replaceAll("\\D", "");
        final BigDecimal amount = number(call.param("amount") == null ? null : call.param("amount").replace(',', '.'));
        synchronized (call.data) {
            final Data data = data(call);
            for (Transfer transfer : data.transfers) {
                final Map<String, Object> f = transfer.fields;
                if (!transfer.paid && user.login.equals(transfer.receiverLogin) && transfer.mtcn.equals(mtcn)
                        && f.get("originatingCountry").equals(call.param("sender_country"))
                        && f.get("destinationCurrencyCode").equals(call.param("currency_code")) && amount != null
                        && (amount.compareTo((BigDecimal) f.get("expectedActualPayout")) == 0
                        || amount.compareTo((BigDecimal) f.get("principal")) == 0)) {
                    data.found.put(call.session().ticket, transfer);
                    return Json.obj("responseCode", "1", "doc", f);
                }
            }
            return Json.obj("responseCode", "-1", "checkResult", Json.list(List.of(DocApi.check("mtcn",
                    "Перевод не найден: проверьте контрольный номер (MTCN), страну отправителя, сумму и валюту"))));
        }
    }

    /** Send (ib_western_union): the quote again, funds for principal and charges; the transfer gets its MTCN. */
    static BankData.Document prepareSend(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Data data = data(call);
        for (String name : new String[]{"receiverFirstName", "receiverLastName"}) {
            if (!(doc.get(name) instanceof String) || ((String) doc.get(name)).isBlank()) {
                throw new DocApi.Refusal(name, "Укажите имя и фамилию получателя");
            }
        }
        final Map<String, Object> quote = quote(data, user, doc);
        final BankData.Account account = user.account((String) quote.get("phAccountCode"));
        final BigDecimal principal = (BigDecimal) quote.get("principal");
        final BigDecimal charges = (BigDecimal) quote.get("charges");
        if (account.otb().compareTo(principal.add(charges)) < 0) {
            throw new DocApi.Refusal("principal", "Недостаточно средств на счете");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_SEND, account.code, principal, charges);
        for (Object key : doc.keySet()) {
            document.doc.put(String.valueOf(key), doc.get(key));
        }
        document.doc.putAll(quote);
        document.doc.putAll(Json.obj("amountCurr", account.currency, "docType", TYPE_SEND, "srcType", TYPE_SEND,
                "docTypeDesc", "Перевод Western Union", "docDatBnk", BankData.formatDate(document.created)));
        document.payInfo = Json.obj("debInfo", DocApi.debInfo(account, principal, charges));
        document.effect = () -> {
            DocApi.debit(account, document.total());
            final Transfer transfer = new Transfer();
            transfer.mtcn = String.valueOf(data.nextMtcn++);
            transfer.docId = document.id;
            transfer.fields.putAll(document.doc);
            data.transfers.add(transfer);
            document.doc.put("canGetMtcn", true);
            return Json.obj("canGetMtcn", true);
        };
        return document;
    }

    /** The MTCN of a sent transfer (ib_western_mtcn {reqDocId}). */
    static BankData.Document prepareMtcn(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final BigDecimal reqDocId = number(doc.get("reqDocId"));
        Transfer sent = null;
        for (Transfer transfer : data(call).transfers) {
            if (reqDocId != null && transfer.docId == reqDocId.longValue()) {
                sent = transfer;
            }
        }
        BankData.Document found = null;
        for (BankData.Document d : call.data.documents(user.login)) {
            if (sent != null && d.id == sent.docId) {
                found = d;
            }
        }
        final BankData.Document request = found;
        if (request == null || !BankData.DOC_SIGNED.equals(request.status)) {
            throw new DocApi.Refusal("reqDocId", "Перевод не найден или еще не отправлен");
        }
        final Transfer transfer = sent;
        final BankData.Document document = call.data.addDocument(user, TYPE_MTCN, request.accountCode, null, null);
        document.doc.putAll(Json.obj("reqDocId", request.id, "docType", TYPE_MTCN, "docTypeDesc", "Запрос MTCN"));
        document.effect = () -> {
            request.doc.put("mtcn", transfer.mtcn);
            return Json.obj("mtcn", transfer.mtcn);
        };
        return document;
    }

    /** Receive (ib_western_union_pay {accCode}): the session's found transfer into an account in its currency. */
    static BankData.Document preparePay(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws BankError, DocApi.Refusal {
        final Transfer transfer = data(call).found.get(call.session().ticket);
        if (transfer == null || transfer.paid) {
            throw new DocApi.Refusal("mtcn", "Сначала найдите перевод по контрольному номеру (MTCN)");
        }
        final Map<String, Object> f = transfer.fields;
        final BankData.Account account = user.account(String.valueOf(doc.get("accCode")));
        if (account == null || BankData.TYPE_DEPOSIT.equals(account.type)
                || !account.currency.equals(f.get("destinationCurrencyCode"))) {
            throw new DocApi.Refusal("accCode", "Выберите счет в валюте перевода");
        }
        final BigDecimal payout = (BigDecimal) f.get("expectedActualPayout");
        final BankData.Document document = call.data.addDocument(user, TYPE_PAY, account.code, payout, null);
        document.doc.putAll(f);
        document.doc.putAll(Json.obj("accCode", account.code, "userFIO", user.fullName,
                "userDoc", user.passport, "userBirthday", user.birthday == null ? null : BankData.formatDate(user.birthday.atStartOfDay()),
                "userAddr", user.address, "userAddrLive", user.address,
                "userMobilePhone", user.phone, "docType", TYPE_PAY, "srcType", TYPE_PAY,
                "docTypeDesc", "Получение перевода Western Union", "docDatBnk", BankData.formatDate(document.created)));
        document.effect = () -> {
            if (transfer.paid) {
                throw new DocApi.Refusal("mtcn", "Перевод уже выплачен");
            }
            transfer.paid = true;
            account.funds = BankData.money(account.funds.add(payout));
            return Json.obj();
        };
        return document;
    }
}
