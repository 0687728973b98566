/*
 * Stand-in for the bank's REST server, which can't be had here: card lookup and card-to-card transfers.
 *   POST Refs/card_info/1.0  ticket, uid, card_number (full, or masked with mask=true)
 *                            -> CardInfoResponse: bankName, cardOwn (RAvnMy: the client's own card,
 *                               RAvnOther: another client's card of this bank, ROther: another bank's
 *                               card, known by its BIN), visa/mastercard/mir, cardId (own cards)
 *   Doc/prepare document_type ib_card2card (DocApi rule): from an own card or account (or another
 *   bank's card) to an own card or account, a card of this bank or another bank's card, in roubles.
 *   Sending debits the source account (amount and fee) and credits the target where it is this
 *   bank's. The fee is 1.5% (at least 50 roubles) when another bank's card takes part, else none.
 * Shapes as io.resp.CardInfoResponse and io.resp.pay.doc.IbCard2Card (with payInfo debInfo/credInfo).
 */
package bankstub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

public final class TransfersApi {

    public static final String TYPE_CARD2CARD = "ib_card2card";
    public static final String OWN_BANK = "АО «РАЛТЕНОР БАНК»";

    private TransfersApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Refs/card_info/1.0", TransfersApi::cardInfo);
        DocApi.rule(TYPE_CARD2CARD, TransfersApi::prepareCard2Card);
    }

    /** Other banks' card BINs the stand-in knows: BIN to {bank name, pay system}. */
    public static final class Data {
        public final Map<String, String[]> bins = new java.util.LinkedHashMap<>();

        Data(BankData data) {
            bins.put("427601", new String[]{"ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "VISA"});
            bins.put("220220", new String[]{"ПАО «СБЕРЕГАТЕЛЬНЫЙ БАНК»", "MIR"});
            bins.put("546938", new String[]{"ПАО «СТОЛИЧНЫЙ ТОРГОВЫЙ БАНК»", "MASTERCARD"});
            bins.put("411111", new String[]{"АО «НЕВСКИЙ ПРОМЫШЛЕННЫЙ БАНК»", "VISA"});
        }
    }

    /** A card of this bank with its holder and account. */
    static final class Found {
        final BankData.User user;
        final BankData.Account account;
        final BankData.Card card;

        Found(BankData.User user, BankData.Account account, BankData.Card card) {
            this.user = user;
            this.account = account;
            this.card = card;
        }
    }

    /** The bank's card by number (a masked number matches its first six and last four digits). */
    static Found findCard(BankData data, String number, boolean mask) {
        final String digits = number == null ? "" : number.replaceAll("[^0-9*]", "");
        for (BankData.User user : data.users()) {
            for (BankData.Account account : user.accounts) {
                for (BankData.Card card : account.cards) {
                    if (!card.archived && (mask ? digits.length() >= 10 && card.pan.startsWith(digits.substring(0, 6))
                            && card.pan.endsWith(digits.substring(digits.length() - 4)) : card.pan.equals(digits))) {
                        return new Found(user, account, card);
                    }
                }
            }
        }
        return null;
    }

    static String paySystem(String number) {
        if (number.startsWith("220")) {
            return "MIR";
        }
        if (number.startsWith("4")) {
            return "VISA";
        }
        return number.startsWith("5") || number.startsWith("2") ? "MASTERCARD" : "";
    }

    static Object cardInfo(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String number = call.required("card_number");
        synchronized (call.data) {
            final Map<String, Object> info = info(call.data, user, number, "true".equals(call.param("mask")));
            if (info == null) {
                throw new BankError(BankError.INVALID_PARAMETERS, "Карта не найдена");
            }
            return info;
        }
    }

    /** The card's bank, owner kind and pay system, or null for a number of this bank's range that is no card. */
    static Map<String, Object> info(BankData data, BankData.User user, String number, boolean mask) {
        final Found found = findCard(data, number, mask);
        final String paySystem;
        final Map<String, Object> out;
        if (found != null) {
            paySystem = found.card.paySystem;
            final boolean own = found.user == user;
            out = Json.obj("bankName", OWN_BANK, "cardOwn", own ? "RAvnMy" : "RAvnOther");
            if (own) {
                out.put("cardId", found.card.id);
            }
        } else {
            final String digits = number.replaceAll("[^0-9]", "");
            if (digits.length() < 6 || ownBin(data, digits.substring(0, 6))) {
                return null;
            }
            final String[] bank = data.part(Data.class, Data::new).bins.get(digits.substring(0, 6));
            paySystem = bank != null ? bank[1] : paySystem(digits);
            out = Json.obj("bankName", bank != null ? bank[0] : "", "cardOwn", "ROther");
        }
        out.put("mastercard", "MASTERCARD".equals(paySystem));
        out.put("visa", "VISA".equals(paySystem));
        out.put("mir", "MIR".equals(paySystem));
        return out;
    }

    private static boolean ownBin(BankData data, String bin) {
        for (BankData.User user : data.users()) {
            for (BankData.Account account : user.accounts) {
                for (BankData.Card card : account.cards) {
                    if (card.pan.startsWith(bin)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** One side of a transfer: this bank's account (and card), or another bank's card (account null). */
    static final class Side {
        BankData.Account account;
        BankData.Card card;
        String number;
        Map<String, Object> info;
    }

    private static Side side(BankData data, BankData.User user, Map<?, ?> doc, String prefix, String cardField)
            throws DocApi.Refusal {
        final Side side = new Side();
        final Object cardId = doc.get(prefix + "CardId");
        final String number = doc.get(cardField) instanceof String ? (String) doc.get(cardField) : null;
        final String accCode = doc.get(prefix + "AccCode") instanceof String ? (String) doc.get(prefix + "AccCode") : null;
        if (cardId instanceof BigDecimal) {
            for (BankData.Account account : user.accounts) {
                for (BankData.Card card : account.cards) {
                    if (card.id == ((BigDecimal) cardId).longValue() && !card.archived) {
                        side.account = account;
                        side.card = card;
                    }
                }
            }
        } else if (number != null && !number.isEmpty()) {
            final Found found = findCard(data, number, number.contains("*"));
            side.info = info(data, user, number, number.contains("*"));
            if (found != null) {
                side.account = found.account;
                side.card = found.card;
            } else if (side.info == null) {
                throw new DocApi.Refusal(cardField, "Карта не найдена");
            }
            side.number = number;
        } else if (accCode != null) {
            side.account = user.account(accCode);
        }
        if (side.account == null && side.info == null) {
            throw new DocApi.Refusal(cardField, "Карта или счет не найдены");
        }
        return side;
    }

    /** Card to card (ib_card2card): both sides, amount in roubles, fee, funds. */
    static BankData.Document prepareCard2Card(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws DocApi.Refusal {
        final Side deb = side(call.data, user, doc, "deb", "cardDeb");
        final Side cred = side(call.data, user, doc, "cred", "cardCred");
        final LocalDate today = LocalDate.now(BankData.ZONE);
        if (deb.account != null && (!user.accounts.contains(deb.account) || BankData.TYPE_DEPOSIT.equals(deb.account.type)
                || deb.card != null && !deb.card.isActive(today))) {
            throw new DocApi.Refusal("cardDeb", "Списание с этой карты невозможно");
        }
        if (cred.account != null && cred.account == deb.account && cred.card == deb.card) {
            throw new DocApi.Refusal("cardCred", "Карты списания и зачисления совпадают");
        }
        if (deb.account == null && cred.account == null) {
            throw new DocApi.Refusal("cardCred", "Одна из карт должна быть картой банка");
        }
        if (deb.account != null && !"RUR".equals(deb.account.currency)
                || cred.account != null && !"RUR".equals(cred.account.currency)) {
            throw new DocApi.Refusal("amount", "Перевод возможен только между рублевыми счетами");
        }
        final BigDecimal amount = doc.get("amount") instanceof BigDecimal ? BankData.money((BigDecimal) doc.get("amount")) : null;
        if (amount == null || amount.signum() <= 0) {
            throw new DocApi.Refusal("amount", "Укажите сумму перевода");
        }
        final BigDecimal fee = deb.account == null || cred.account == null
                ? BankData.money(amount.multiply(new BigDecimal("0.015")).max(new BigDecimal("50")))
                : BankData.money(BigDecimal.ZERO);
        if (deb.account != null && deb.account.otb().compareTo(amount.add(fee)) < 0) {
            throw new DocApi.Refusal("amount", "Недостаточно средств на счете");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_CARD2CARD,
                deb.account != null ? deb.account.code : null, amount, fee);
        for (Object key : doc.keySet()) {
            document.doc.put(String.valueOf(key), doc.get(key));
        }
        document.doc.putAll(Json.obj("debAccCode", deb.account != null ? deb.account.code : null,
                "credAccCode", cred.account != null && user.accounts.contains(cred.account) ? cred.account.code : null,
                "amount", amount, "amountCurr", "RUR", "docType", TYPE_CARD2CARD, "srcType", TYPE_CARD2CARD,
                "docTypeDesc", "Перевод с карты на карту", "docDatBnk", BankData.formatDate(document.created)));
        if (deb.info != null) {
            document.doc.put("debCardInfo", deb.info);
        }
        if (cred.info != null) {
            document.doc.put("credCardInfo", cred.info);
        }
        final Map<String, Object> payInfo = Json.obj();
        if (deb.account != null) {
            payInfo.put("debInfo", DocApi.debInfo(deb.account, amount, fee));
        }
        if (cred.account != null && user.accounts.contains(cred.account)) {
            final BigDecimal after = cred.account == deb.account ? cred.account.otb().subtract(fee) : cred.account.otb().add(amount);
            payInfo.put("credInfo", Json.obj("acc", cred.account.code, "amount", amount, "amountCred", amount,
                    "otb", cred.account.otb(), "otbAfter", BankData.money(after), "currency", cred.account.currency,
                    "currencyCred", cred.account.currency, "rate", BigDecimal.ONE));
        }
        document.payInfo = payInfo;
        document.effect = () -> {
            if (deb.account != null) {
                DocApi.debit(deb.account, document.total());
            }
            if (cred.account != null) {
                cred.account.funds = BankData.money(cred.account.funds.add(amount));
            }
            return Json.obj();
        };
        return document;
    }
}
