/*
 * Stand-in for the bank's REST server, which can't be had here: the client's cards: their limits,
 * blocking and unblocking (of the card and of a display card's code generator), PIN changes, a
 * virtual card's requisites, and the scratch cards of one-time passwords.
 *   POST Statement/card_limits/2.0   ticket, uid, card_id (repeated) -> {"cardLimits":[...]}: each
 *                                    card's limits with the amount used in the cycle (from the card's
 *                                    operations in the journal, StatementApi) and what remains (no limit
 *                                    is 9 999 999 999.99); errorCode for a card not the client's
 *   POST Doc/prior_info/1.0          ticket, uid, document_type, params {"cardId"} -> {"info":[{cause,
 *                                    desc, comm}]}: the block causes that fit the card's state
 *                                    (ib_card_block), or the unblock causes for a blocked card or
 *                                    generator (ib_unblock_card_statement, ib_unblock_dcard_statement)
 *   Doc/prepare/1.0 rules (DocApi), confirmed by SMS code and password as every document:
 *     ib_card_block                  the card, its cause, what is blocked (blockType), reissue to an
 *                                    office that delivers cards; on send the card (or its generator)
 *                                    is blocked and the reissue kept
 *     ib_unblock_card_statement,     a blocked card (or generator) of the client, a cause; on send
 *     ib_unblock_dcard_statement     it works again
 *     ib_req_group_card_lim_modify   a limit of the listed cards, value from 0 up to its cap; on
 *                                    send each card's limit takes it
 *     change_pin                     an active card allowing it, 4 digits; on send the new PIN is
 *                                    being set
 *     virt_card_cvv                  a virtual card; the send answer's doc has pan, expDate,
 *                                    cardholder and cvv
 *   POST Settings/scratch/info/1.0        ticket, uid -> {"cards":[ScratchCardInfo]}
 *   POST Settings/scratch/block_pass/1.0  ticket, uid -> {"responseCode":1,"nextCode",
 *                                         "activeCardChanged","hasActiveCard"}: the active card's
 *                                         current password is blocked; the last one retires the card
 *   POST Settings/scratch/block_card/1.0  ticket, uid -> {"responseCode":1}: the active card is blocked
 * Card states are those of BankData.Card (Statement/acc_list/6.0 reports them); limits, CVV codes,
 * reissues and scratch cards are this area's part (CardsApi.Data). Shapes as
 * io.handlers.GetCardLimitsHandler, io.resp.PriorInfoCardBlockCausesResponse, io.resp.pay.Doc,
 * io.resp.ScratchCardsResponse and ScratchBlockResponse read them.
 */
package bankstub;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CardsApi {

    public static final String TYPE_BLOCK = "ib_card_block";
    public static final String TYPE_UNBLOCK = "ib_unblock_card_statement";
    public static final String TYPE_UNBLOCK_GENERATOR = "ib_unblock_dcard_statement";
    public static final String TYPE_LIMIT = "ib_req_group_card_lim_modify";
    public static final String TYPE_PIN = "change_pin";
    public static final String TYPE_CVV = "virt_card_cvv";

    /** Code generator states, as io.resp.CodeGeneratorStatus reads them. */
    public static final int GENERATOR_ACTIVE = 0;
    public static final int GENERATOR_BLOCKED = 1;

    /** No limit: MONETARY from this value up (CardLimit.MONETARY_MAX_VALUE). */
    public static final BigDecimal NO_LIMIT = new BigDecimal("9999999999.99");
    static final BigDecimal QUANTIFIED_MAX = new BigDecimal("999999999999");

    private static final SecureRandom RANDOM = new SecureRandom();

    private CardsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Statement/card_limits/2.0", CardsApi::limits);
        server.route("POST", "Doc/prior_info/1.0", CardsApi::priorInfo);
        server.route("POST", "Settings/scratch/info/1.0", CardsApi::scratchInfo);
        server.route("POST", "Settings/scratch/block_pass/1.0", CardsApi::scratchBlockPass);
        server.route("POST", "Settings/scratch/block_card/1.0", CardsApi::scratchBlockCard);
        DocApi.rule(TYPE_BLOCK, CardsApi::prepareBlock);
        DocApi.rule(TYPE_UNBLOCK, CardsApi::prepareUnblock);
        DocApi.rule(TYPE_UNBLOCK_GENERATOR, CardsApi::prepareUnblock);
        DocApi.rule(TYPE_LIMIT, CardsApi::prepareLimit);
        DocApi.rule(TYPE_PIN, CardsApi::preparePin);
        DocApi.rule(TYPE_CVV, CardsApi::prepareCvv);
    }

    /** One limit of a card: its value and what was spent (money or operations) in the current cycle. */
    public static final class Limit {
        public final long id;
        public final String title;
        public final String cycle;
        /** Currency of a monetary limit; "" for a count of operations. */
        public final String unit;
        public BigDecimal value;
        /** Set from the card's operations when the limits are asked for (CardsApi.used). */
        public BigDecimal used = BigDecimal.ZERO;

        Limit(long id, String title, String cycle, String unit, String value) {
            this.id = id;
            this.title = title;
            this.cycle = cycle;
            this.unit = unit;
            this.value = new BigDecimal(value);
        }

        boolean monetary() {
            return !unit.isEmpty();
        }

        BigDecimal cap() {
            return monetary() ? NO_LIMIT : QUANTIFIED_MAX;
        }
    }

    /** A scratch card of one-time passwords: the codes left, the current one, its state. */
    public static final class ScratchCard {
        public final String number;
        public final LocalDate given;
        public final int codes;
        public int current = 1;
        public int blockedCodes;
        public boolean active;
        public Instant blocked;
        /** Its passwords, the first numbered 1. */
        public final List<String> passwords = new ArrayList<>();

        public ScratchCard(String number, LocalDate given, int codes, boolean active) {
            this.number = number;
            this.given = given;
            this.codes = codes;
            this.active = active;
            for (int i = 0; i < codes; i++) {
                passwords.add(BankData.newCode());
            }
        }
    }

    /** A new card ordered instead of a blocked one, to be picked up at an office. */
    public static final class Reissue {
        public final long cardId;
        public final long officeId;
        public final boolean changeExpDate;

        Reissue(long cardId, long officeId, boolean changeExpDate) {
            this.cardId = cardId;
            this.officeId = officeId;
            this.changeExpDate = changeExpDate;
        }
    }

    /** The area's own data: limits and CVV codes by card, scratch cards by client, reissues ordered. */
    public static final class Data {
        private final Map<Long, List<Limit>> limits = new HashMap<>();
        private final Map<Long, String> cvv = new HashMap<>();
        private final Map<String, List<ScratchCard>> scratch = new HashMap<>();
        public final List<Reissue> reissues = new ArrayList<>();

        public Data(BankData data) {
        }

        /** A card's limits: the bank's standard ones until changed. */
        public synchronized List<Limit> limits(BankData.Card card, String currency) {
            return limits.computeIfAbsent(card.id, id -> {
                final List<Limit> out = new ArrayList<>();
                out.add(new Limit(1, "Снятие наличных в сутки", "Сутки", currency, "150000.00"));
                out.add(new Limit(2, "Покупки в месяц", "Календарный месяц", currency, NO_LIMIT.toPlainString()));
                out.add(new Limit(3, "Операции в интернете в сутки", "Сутки", currency, "100000.00"));
                out.add(new Limit(4, "Количество снятий наличных в сутки", "Сутки", "", "10"));
                return out;
            });
        }

        synchronized String cvv(long cardId) {
            return cvv.computeIfAbsent(cardId, id -> String.format("%03d", RANDOM.nextInt(1000)));
        }

        public synchronized List<ScratchCard> scratchCards(String login) {
            return scratch.computeIfAbsent(login.toLowerCase(), l -> new ArrayList<>());
        }
    }

    static Data part(BankData data) {
        return data.part(Data.class, Data::new);
    }

    /** The client's card with this id (archived ones are not the client's to act on), or null. */
    static BankData.Card card(BankData.User user, Object id) {
        final String wanted = id instanceof BigDecimal ? ((BigDecimal) id).toPlainString() : String.valueOf(id);
        for (BankData.Account account : user.accounts) {
            for (BankData.Card card : account.cards) {
                if (!card.archived && String.valueOf(card.id).equals(wanted)) {
                    return card;
                }
            }
        }
        return null;
    }

    static BankData.Account account(BankData.User user, BankData.Card card) {
        return user.account(card.accountCode);
    }

    // ===== limits =====

    static Object limits(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final List<Object> out = new ArrayList<>();
            for (String id : call.params("card_id")) {
                final BankData.Card card = card(user, id);
                if (card == null) {
                    throw BankError.invalidParameter("card_id");
                }
                for (Limit limit : part(call.data).limits(card, account(user, card).currency)) {
                    limit.used = used(call.data, card, limit);
                    final BigDecimal remain = limit.value.compareTo(limit.cap()) >= 0 ? limit.value
                            : limit.value.subtract(limit.used).max(BigDecimal.ZERO);
                    out.add(Json.obj("cardId", card.id, "limitId", limit.id, "limitTitle", limit.title,
                            "cycleType", limit.cycle, "limit", limit.value, "remain", remain, "current", limit.used,
                            "limitUnit", limit.unit, "limitType", limit.monetary() ? "MONETARY" : "QUANTIFIED"));
                }
            }
            return Json.obj("cardLimits", out);
        }
    }

    /**
     * What the card spent against a limit since its cycle began (the bank's day or calendar month):
     * cash (its sum or count) or purchases, held ones too; a virtual card's purchases are its
     * internet operations.
     */
    static BigDecimal used(BankData data, BankData.Card card, Limit limit) {
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final Instant from = ("Сутки".equals(limit.cycle) ? today : today.withDayOfMonth(1)).atStartOfDay(BankData.ZONE).toInstant();
        BigDecimal used = BigDecimal.ZERO;
        for (StatementApi.Oper oper : StatementApi.journal(data).opers) {
            final boolean cash = StatementApi.CASH.equals(oper.kind);
            final boolean purchase = StatementApi.BUY.equals(oper.kind) || StatementApi.AUTH.equals(oper.kind);
            final boolean counted = limit.id == 1 || limit.id == 4 ? cash : limit.id == 2 ? purchase : purchase && card.virtual;
            if (oper.card == card && counted && !oper.time.isBefore(from)) {
                used = used.add(limit.monetary() ? oper.amount : BigDecimal.ONE);
            }
        }
        return limit.monetary() ? BankData.money(used) : used;
    }

    static BankData.Document prepareLimit(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws DocApi.Refusal {
        final List<BankData.Card> cards = new ArrayList<>();
        if (doc.get("cards") instanceof List) {
            for (Object item : (List<?>) doc.get("cards")) {
                final BankData.Card card = item instanceof Map ? card(user, ((Map<?, ?>) item).get("cardId")) : null;
                if (card == null) {
                    throw new DocApi.Refusal("cards", "Карта не найдена");
                }
                cards.add(card);
            }
        }
        if (cards.isEmpty()) {
            throw new DocApi.Refusal("cards", "Не выбраны карты");
        }
        final Data part = part(call.data);
        final List<Limit> limits = new ArrayList<>();
        for (BankData.Card card : cards) {
            Limit found = null;
            for (Limit limit : part.limits(card, account(user, card).currency)) {
                if (doc.get("limitId") instanceof BigDecimal && ((BigDecimal) doc.get("limitId")).longValue() == limit.id) {
                    found = limit;
                }
            }
            if (found == null) {
                throw new DocApi.Refusal("limitId", "Лимит не найден");
            }
            limits.add(found);
        }
        final BigDecimal value = doc.get("value") instanceof BigDecimal ? (BigDecimal) doc.get("value") : null;
        if (value == null || value.signum() < 0 || value.compareTo(limits.get(0).cap()) > 0
                || !limits.get(0).monetary() && value.stripTrailingZeros().scale() > 0) {
            throw new DocApi.Refusal("value", "Неверное значение лимита");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_LIMIT, cards.get(0).accountCode, null, null);
        document.doc.putAll(copy(doc));
        document.effect = () -> {
            for (Limit limit : limits) {
                limit.value = limits.get(0).monetary() ? BankData.money(value) : value;
            }
            return Json.obj();
        };
        return document;
    }

    // ===== blocking and unblocking =====

    /** The block causes: id, name (CardBlockCause.CardBlockCauseName), what it is, what it does. */
    private static final String[][] BLOCK_CAUSES = {
            {"1", "stolen", "Карта утеряна или украдена", "Карта будет заблокирована. Перевыпуск бесплатный"},
            {"2", "broken", "Карта повреждена", "Карта будет заблокирована. Перевыпуск бесплатный"},
            {"3", "illegal_access", "Подозрение на несанкционированный доступ", "Карта будет заблокирована. Перевыпуск бесплатный"},
            {"4", "temporary", "Временная блокировка", "Карту можно будет разблокировать в мобильном банке"},
    };
    /** The unblock causes: why the card (or its generator) was blocked. */
    private static final String[][] UNBLOCK_CAUSES = {
            {"11", "stolen", "Утеря или кража карты", "Карта будет разблокирована, если она у вас"},
            {"12", "withdrew", "Изъятие карты банкоматом", "Карта будет разблокирована после возврата"},
            {"13", "illegal_access", "Подозрение на несанкционированные операции", "Карта будет разблокирована"},
            {"14", "other", "Другая причина", "Карта будет разблокирована"},
    };

    static Object priorInfo(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String type = call.required("document_type");
        final Object cardId;
        try {
            cardId = ((Map<?, ?>) Json.parse(call.required("params"))).get("cardId");
        } catch (RuntimeException e) {
            throw BankError.invalidParameter("params");
        }
        synchronized (call.data) {
            final BankData.Card card = card(user, cardId);
            if (card == null) {
                throw BankError.invalidParameter("params");
            }
            final List<Object> info = new ArrayList<>();
            for (String[] cause : causes(type, card)) {
                info.add(Json.obj("cause", Json.obj("id", Long.parseLong(cause[0]), "name", cause[1], "desc", cause[2]),
                        "desc", cause[3], "comm", BigDecimal.ZERO));
            }
            return Json.obj("info", info);
        }
    }

    /** The causes that fit the card's state for the document type; none when the action does not. */
    static List<String[]> causes(String type, BankData.Card card) throws BankError {
        final List<String[]> out = new ArrayList<>();
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final int state = card.statusCode(today);
        if (TYPE_BLOCK.equalsIgnoreCase(type)) {
            final boolean working = card.isActive(today) || state == BankData.CARD_DENY_DEBIT;
            final boolean blockable = working || state == BankData.CARD_NEW || generatorActive(card);
            for (String[] cause : BLOCK_CAUSES) {
                if ("temporary".equals(cause[1]) ? working : blockable) {
                    out.add(cause);
                }
            }
        } else if (TYPE_UNBLOCK.equalsIgnoreCase(type) || TYPE_UNBLOCK_GENERATOR.equalsIgnoreCase(type)) {
            if (state == BankData.CARD_BLOCKED || generatorBlocked(card)) {
                out.addAll(List.of(UNBLOCK_CAUSES));
            }
        } else {
            throw BankError.unsupported();
        }
        return out;
    }

    static boolean generatorActive(BankData.Card card) {
        return card.displayCard && card.codeGenStatus != null && card.codeGenStatus == GENERATOR_ACTIVE;
    }

    static boolean generatorBlocked(BankData.Card card) {
        return card.displayCard && card.codeGenStatus != null && card.codeGenStatus == GENERATOR_BLOCKED;
    }

    static String[] cause(String type, BankData.Card card, Object id) throws BankError {
        for (String[] cause : causes(type, card)) {
            if (id instanceof BigDecimal && cause[0].equals(((BigDecimal) id).toPlainString())) {
                return cause;
            }
        }
        return null;
    }

    static BankData.Document prepareBlock(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws BankError, DocApi.Refusal {
        final BankData.Card card = card(user, doc.get("cardId"));
        if (card == null) {
            throw new DocApi.Refusal("cardId", "Карта не найдена");
        }
        final String[] cause = cause(TYPE_BLOCK, card, doc.get("causeTypeId"));
        if (cause == null) {
            throw new DocApi.Refusal("causeTypeId", "Блокировка карты по этой причине невозможна");
        }
        final String blockType = doc.get("blockType") == null ? "CARD" : String.valueOf(doc.get("blockType"));
        final boolean blockCard = !"CODE_GENERATOR".equals(blockType);
        final boolean blockGenerator = "CODE_GENERATOR".equals(blockType) || "BOTH".equals(blockType);
        if (blockGenerator && !generatorActive(card)) {
            throw new DocApi.Refusal("blockType", "Генератор кодов карты не действует");
        }
        final LocalDate today = LocalDate.now(BankData.ZONE);
        if (blockCard && !(card.isActive(today) || card.state == BankData.CARD_NEW || card.state == BankData.CARD_DENY_DEBIT)) {
            throw new DocApi.Refusal("cardId", "Карта уже заблокирована");
        }
        final boolean reissue = Boolean.TRUE.equals(doc.get("needNewCard"));
        final long officeId = doc.get("newCardOfficeId") instanceof BigDecimal ? ((BigDecimal) doc.get("newCardOfficeId")).longValue() : 0;
        if (reissue) {
            final BankData.RefEntry office = call.data.ref(BankData.OFFICES, String.valueOf(officeId));
            if (office == null || office.deleted || !Boolean.TRUE.equals(office.fields.get("canDeliverCards"))) {
                throw new DocApi.Refusal("newCardOfficeId", "Выберите офис получения новой карты");
            }
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_BLOCK, card.accountCode, null, null);
        document.doc.putAll(copy(doc));
        final boolean changeExpDate = Boolean.TRUE.equals(doc.get("changeExpDate"));
        document.effect = () -> {
            if (blockCard) {
                card.state = BankData.CARD_BLOCKED;
            }
            if (blockGenerator) {
                card.codeGenStatus = GENERATOR_BLOCKED;
            }
            if (reissue) {
                part(call.data).reissues.add(new Reissue(card.id, officeId, changeExpDate));
            }
            return Json.obj();
        };
        return document;
    }

    static BankData.Document prepareUnblock(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws BankError, DocApi.Refusal {
        final BankData.Card card = card(user, doc.get("cardId"));
        if (card == null) {
            throw new DocApi.Refusal("cardId", "Карта не найдена");
        }
        final String[] cause = cause(TYPE_UNBLOCK, card, doc.get("blockReason"));
        if (cause == null) {
            throw new DocApi.Refusal("blockReason", "Разблокировка карты по этой причине невозможна");
        }
        final boolean generator = TYPE_UNBLOCK_GENERATOR.equalsIgnoreCase(call.param("document_type"));
        if (generator ? !generatorBlocked(card) : card.state != BankData.CARD_BLOCKED) {
            throw new DocApi.Refusal("cardId", generator ? "Генератор кодов не заблокирован" : "Карта не заблокирована");
        }
        final BankData.Document document = call.data.addDocument(user,
                generator ? TYPE_UNBLOCK_GENERATOR : TYPE_UNBLOCK, card.accountCode, null, null);
        document.doc.putAll(copy(doc));
        document.doc.putIfAbsent("blockReasonDesc", cause[2]);
        document.effect = () -> {
            if (generator) {
                card.codeGenStatus = GENERATOR_ACTIVE;
            } else {
                card.state = BankData.CARD_ACTIVE;
            }
            return Json.obj();
        };
        return document;
    }

    // ===== PIN and requisites =====

    static BankData.Document preparePin(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws DocApi.Refusal {
        final BankData.Card card = card(user, doc.get("cardId"));
        if (card == null || !card.pinChangePossible || !card.isActive(LocalDate.now(BankData.ZONE))) {
            throw new DocApi.Refusal("cardId", "Смена PIN-кода по этой карте невозможна");
        }
        if (!String.valueOf(doc.get("pin")).matches("\\d{4}")) {
            throw new DocApi.Refusal("pin", "PIN-код должен состоять из 4 цифр");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_PIN, card.accountCode, null, null);
        document.doc.put("cardId", card.id);
        document.effect = () -> {
            card.pinChangeNeeded = false;
            card.pinChangeInProgress = true;
            return Json.obj();
        };
        return document;
    }

    static BankData.Document prepareCvv(BankServer.Call call, BankData.User user, Map<?, ?> doc)
            throws DocApi.Refusal {
        final BankData.Card card = card(user, doc.get("cardId"));
        if (card == null || !card.virtual) {
            throw new DocApi.Refusal("cardId", "Реквизиты показываются только для виртуальной карты");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_CVV, card.accountCode, null, null);
        document.doc.put("cardId", card.id);
        final String cvv = part(call.data).cvv(card.id);
        document.effect = () -> Json.obj("pan", card.pan, "expDate", card.expiry.format(BankData.CARD_DATE_FORMAT),
                "cardholder", card.embossedName, "cvv", cvv);
        return document;
    }

    // ===== scratch cards =====

    static Object scratchInfo(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final List<Object> out = new ArrayList<>();
        synchronized (call.data) {
            int index = 0;
            for (ScratchCard card : part(call.data).scratchCards(user.login)) {
                out.add(Json.obj("card", card.number, "hasClbId", false,
                        "stateLabel", card.active ? "Действующая" : card.blocked != null ? "Заблокирована" : "Использована",
                        "photo", null, "givenDate", BankData.formatDate(card.given.atTime(12, 0)),
                        "stateId", card.active ? 1 : card.blocked != null ? 3 : 2,
                        "blockDate", card.blocked == null ? null : BankData.formatDate(card.blocked),
                        "sortIndex", ++index, "restPasCounts", card.active ? card.codes - card.current + 1 : 0,
                        "currentPas", card.active ? card.current : 0, "badPasCount", card.blockedCodes));
            }
            return Json.obj("cards", out);
        }
    }

    static ScratchCard activeScratch(BankServer.Call call, BankData.User user) throws BankError {
        final ScratchCard card = activeScratch(call.data, user);
        if (card != null) {
            return card;
        }
        throw new BankError(BankError.INVALID_PARAMETERS, "Нет действующей скретч-карты");
    }

    /** The client's active scratch card, or null. */
    static ScratchCard activeScratch(BankData data, BankData.User user) {
        for (ScratchCard card : part(data).scratchCards(user.login)) {
            if (card.active) {
                return card;
            }
        }
        return null;
    }

    static Object scratchBlockPass(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final ScratchCard card = activeScratch(call, user);
            card.blockedCodes++;
            card.current++;
            final boolean changed = card.current > card.codes;
            if (changed) {
                card.active = false;
            }
            return Json.obj("responseCode", 1, "nextCode", changed ? 0 : card.current,
                    "activeCardChanged", changed, "hasActiveCard", !changed);
        }
    }

    static Object scratchBlockCard(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final ScratchCard card = activeScratch(call, user);
            card.active = false;
            card.blocked = Instant.now();
            return Json.obj("responseCode", 1);
        }
    }

    /** The posted document's fields for the answers' doc. */
    private static Map<String, Object> copy(Map<?, ?> doc) {
        final Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : doc.entrySet()) {
            out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }
}
