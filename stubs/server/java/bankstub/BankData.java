/*
 * Stand-in for the bank's REST server, which can't be had here: the bank's own data and rules.
 * It holds the clients (logins with salted password hashes, their accounts with balances and
 * their cards), the sessions opened by the tickets it issues, the reference books the app
 * refreshes (banks by BIC, payment receivers) with the time each entry changed, the bank's
 * offices and ATMs (kept as reference books too, with each ATM's working state and cash), its public
 * news and discount programme (reference books as well, see NewsApi and DiscountsApi), the payment
 * documents the clients prepare and send (with the confirmation codes it sends them by SMS), and
 * the application version and section states it announces. Every answer of the stand-in is computed
 * from this state. Seed.java fills it at start; tests may change it through the public methods.
 *
 * Settings (JVM system properties, read when the data is created):
 *   bankstub.sessionTimeoutSec  idle time after which a session ends (default 300)
 *   bankstub.maxLoginAttempts   wrong passwords in a row that block a login (default 5)
 *   bankstub.version            current application version code announced (default 613)
 *   bankstub.sections           section states, e.g. "2:3:Раздел на обслуживании,4:2" (id:state[:message])
 */
package bankstub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class BankData {

    /**
     * The bank works in Moscow time; dates go out as 2024-03-15T10:30:00+0300, the format the
     * app's DateUtils reads.
     */
    public static final ZoneId ZONE = ZoneId.of("Europe/Moscow");
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US);
    public static final DateTimeFormatter CARD_DATE_FORMAT = DateTimeFormatter.ofPattern("MM/yy", Locale.US);

    // Account types, as RaltenorContract.Account reads them.
    public static final String TYPE_CARD = "0";
    public static final String TYPE_CURRENT = "2";
    public static final String TYPE_DEPOSIT = "3";

    // Card states, as io.resp.CardStatus reads them; RUNOUT and EXPIRED are computed from the expiry.
    public static final int CARD_ACTIVE = 0;
    public static final int CARD_RUNOUT = 1;
    public static final int CARD_NEW = 2;
    public static final int CARD_BLOCKED = 3;
    public static final int CARD_EXPIRED = 4;
    public static final int CARD_DESTROYED = 5;
    public static final int CARD_BLOCKED_LONG_TIME = 6;
    public static final int CARD_OTHER = 7;
    public static final int CARD_DENY_DEBIT = 30;

    // Section states, as io.resp.SectionsState reads them.
    public static final int SECTION_SUPPORTED = 1;
    public static final int SECTION_LIMITED = 2;
    public static final int SECTION_NOT_SUPPORTED = 3;
    public static final int SECTION_COUNT = 8;

    // Reference books, named as the lists of the app's BicResponse and RecResponse.
    public static final String BANKS = "bankInfo";
    public static final String PAY_CATEGORIES = "payCategories";
    public static final String PAY_REGIONS = "payRegions";
    public static final String PAY_RECEIVERS = "payReceivers";
    public static final String PAY_PROPERTIES = "payProperties";
    public static final String PAY_CATEGORY_RECEIVERS = "payCategoryReceivers";
    public static final String PAY_REGION_RECEIVERS = "payRegionReceivers";
    public static final String PAY_RECEIVER_PROPERTIES = "payReceiverProperties";
    public static final List<String> RECEIVER_BOOKS = Collections.unmodifiableList(Arrays.asList(
            PAY_CATEGORIES, PAY_REGIONS, PAY_RECEIVERS, PAY_PROPERTIES,
            PAY_CATEGORY_RECEIVERS, PAY_REGION_RECEIVERS, PAY_RECEIVER_PROPERTIES));

    // Offices and ATMs, named as the lists of the maps module's ObjectsResponse.
    public static final String OFFICES = "offices";
    public static final String ATMS = "atmList";
    public static final String SERVICES = "services";
    public static final String SERVICE_LINKS = "serviceLinks";
    public static final List<String> OBJECT_BOOKS = Collections.unmodifiableList(Arrays.asList(
            OFFICES, ATMS, SERVICES, SERVICE_LINKS));

    /** Work time group of an office's clerks, whose hours decide whether it is open. */
    public static final int CLERK_GROUP = 2;

    public static final class User {
        public String login;
        public String fullName;
        public String payName;
        public String inn;
        public boolean resident = true;
        public boolean languageRu = true;
        public boolean westernUnionCountry;
        /** Identity document, birthday and registered address, as the bank's client file has them. */
        public String passport;
        public LocalDate birthday;
        public String address;
        /** Number the client's next payment document gets. */
        public long nextDocNumber = 1;
        /** Phone confirmation codes are sent to, and when it was registered for them (null: none). */
        public String phone;
        public LocalDateTime phoneSince;
        /** The client's own session length in seconds; null takes the server's. */
        public Long sessionTimeoutSec;
        public int failedLogins;
        public boolean locked;
        public final List<Account> accounts = new ArrayList<>();
        /** Messages shown once after login: {title, HTML text}. */
        public final List<String[]> logonMessages = new ArrayList<>();
        /** Features the bank denies this client, by the names the app knows them ("statement": claims, "charge": accruals). */
        public final List<String> deniedFeatures = new ArrayList<>();
        private byte[] salt;
        private byte[] passwordHash;

        public User(String login, String password) {
            this.login = login;
            setPassword(password);
        }

        public void setPassword(String password) {
            salt = new byte[16];
            RANDOM.nextBytes(salt);
            passwordHash = hash(salt, password);
        }

        public boolean checkPassword(String password) {
            return password != null && MessageDigest.isEqual(passwordHash, hash(salt, password));
        }

        public Account account(String code) {
            for (Account account : accounts) {
                if (account.code.equals(code)) {
                    return account;
                }
            }
            return null;
        }
    }

    public static final class Account {
        /** The bank's internal id ("classified"). */
        public final long id;
        public final String code;
        public final String currency;
        public final String type;
        public final LocalDateTime openDate;
        public boolean credit;
        public boolean cashOnly;
        /** Own money on the account; below zero when the credit line is used. */
        public BigDecimal funds;
        public BigDecimal creditLimit = BigDecimal.ZERO;
        /** Card authorizations not yet settled. */
        public BigDecimal holds = BigDecimal.ZERO;
        public final List<Card> cards = new ArrayList<>();

        public Account(long id, String code, String currency, String type, LocalDateTime openDate, String funds) {
            this.id = id;
            this.code = code;
            this.currency = currency;
            this.type = type;
            this.openDate = openDate;
            this.funds = new BigDecimal(funds);
        }

        /** Money the client may spend before holds: own funds plus the credit line. */
        public BigDecimal balance() {
            return money(funds.add(creditLimit));
        }

        /** Available balance: the balance less the holds. */
        public BigDecimal otb() {
            return money(balance().subtract(holds));
        }

        /** Credit used, as a negative amount (0 when none). */
        public BigDecimal debt() {
            return money(funds.signum() < 0 ? funds : BigDecimal.ZERO);
        }
    }

    public static final class Card {
        public final long id;
        public final String accountCode;
        public final String pan;
        public final String type;
        public final String paySystem;
        public final YearMonth validFrom;
        public final YearMonth expiry;
        public final String embossedName;
        /** State set by the bank: CARD_ACTIVE, CARD_NEW, CARD_BLOCKED, ...; expiry is applied on top. */
        public int state = CARD_ACTIVE;
        public boolean virtual;
        public boolean supplementary;
        /** Closed or replaced cards are not listed; the account counts them. */
        public boolean archived;
        public String photo;
        public String depName = "Головной офис";
        public boolean pinChangeNeeded;
        public boolean pinChangePossible = true;
        public boolean pinChangeInProgress;
        /** A card with a display and a code generator for confirmations; its generator's state (CardsApi.GENERATOR_*). */
        public boolean displayCard;
        public Integer codeGenStatus;

        public Card(long id, String accountCode, String pan, String type, String paySystem,
                    YearMonth validFrom, YearMonth expiry, String embossedName) {
            this.id = id;
            this.accountCode = accountCode;
            this.pan = pan;
            this.type = type;
            this.paySystem = paySystem;
            this.validFrom = validFrom;
            this.expiry = expiry;
            this.embossedName = embossedName;
        }

        public String maskedNumber() {
            return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
        }

        public boolean isExpired(LocalDate today) {
            return today.isAfter(expiry.atEndOfMonth());
        }

        /** The state the app is told: an expired card is EXPIRED, an active one ending within two months RUNOUT. */
        public int statusCode(LocalDate today) {
            if (isExpired(today)) {
                return CARD_EXPIRED;
            }
            if (state == CARD_ACTIVE && !today.plusMonths(2).isBefore(expiry.atEndOfMonth())) {
                return CARD_RUNOUT;
            }
            return state;
        }

        public boolean isActive(LocalDate today) {
            final int code = statusCode(today);
            return code == CARD_ACTIVE || code == CARD_RUNOUT;
        }
    }

    public static final class Session {
        public final String ticket;
        public String login;
        public final String uid;
        volatile long lastSeenMs;
        /** The document prepared in this session and waiting for its confirmation, or null. */
        public Document pending;

        Session(String ticket, String login, String uid, long now) {
            this.ticket = ticket;
            this.login = login;
            this.uid = uid;
            this.lastSeenMs = now;
        }
    }

    /** Working state of an ATM: whether it works and how many notes of each value it holds. */
    public static final class AtmState {
        public boolean alive = true;
        public final Map<Long, Integer> notes = new TreeMap<>();
    }

    /** Document states, as io.resp.pay.Doc reads docStatus. */
    public static final String DOC_NEW = "0";
    public static final String DOC_SIGNED = "2";
    public static final String DOC_DELETED = "5";

    /**
     * A document: what the client asked for and what the bank computed (fee), its state, the
     * confirmation it waits for (the code sent by SMS, attempts left), the bank's view of it that
     * the app is shown (doc, payInfo) and what sending it does (effect, set by its type's rule).
     */
    public static final class Document {
        public final long id;
        public final String login;
        public final String type;
        public final long number;
        public final String accountCode;
        public final BigDecimal amount;
        public final BigDecimal fee;
        public final long recId;
        public final String recName;
        /** Field id to value, as the client filled them. */
        public final Map<Long, String> props;
        public String status = DOC_NEW;
        public String smsCode;
        public int smsAttemptsLeft;
        public int passwordAttemptsLeft = 3;
        /** The confirmation asked for (the app's CommitType name), the code each other secure method expects, wrong codes left. */
        public String authMethod;
        public final Map<String, String> codes = new HashMap<>();
        public int codeAttemptsLeft = 3;
        /** QR confirmation: IN_PROGRESS until the bank's other channel confirms or rejects it. */
        public String qrStatus;
        /** The document as the app posted it. */
        public Map<?, ?> posted = Collections.emptyMap();
        /** The answers' doc: the rule's fields; DocApi adds docId, docNumber and the state. */
        public final Map<String, Object> doc = new LinkedHashMap<>();
        /** The answers' payInfo (debInfo, credInfo), or null. */
        public Map<String, Object> payInfo;
        /** Fields of the prepare answer beside doc and payInfo (e.g. the deposit rates). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
        public final Instant created = Instant.now();
        public Instant sent;
        /** What sending the document does to the bank's data (under its lock); null: nothing. */
        public DocApi.Effect effect;

        public Document(long id, String login, String type, long number, String accountCode, BigDecimal amount,
                        BigDecimal fee, long recId, String recName, Map<Long, String> props) {
            this.id = id;
            this.login = login;
            this.type = type;
            this.number = number;
            this.accountCode = accountCode;
            this.amount = amount;
            this.fee = fee;
            this.recId = recId;
            this.recName = recName;
            this.props = props;
        }

        public BigDecimal total() {
            return money(amount == null ? fee : fee == null ? amount : amount.add(fee));
        }
    }

    /** An SMS the bank sent to a client's phone. */
    public static final class Sms {
        public final String login;
        public final String phone;
        public final String text;
        public final Instant sent;

        Sms(String login, String phone, String text, Instant sent) {
            this.login = login;
            this.phone = phone;
            this.text = text;
            this.sent = sent;
        }
    }

    /**
     * One entry of a reference book: its fields as the app's classes name them, whether it was
     * removed, and when it last changed.
     */
    public static final class RefEntry {
        public final Map<String, Object> fields;
        public final boolean deleted;
        public final Instant changed;

        RefEntry(Map<String, Object> fields, boolean deleted, Instant changed) {
            this.fields = fields;
            this.deleted = deleted;
            this.changed = changed;
        }

        public Map<String, Object> toJson() {
            final Map<String, Object> out = new LinkedHashMap<>(fields);
            out.put("deleted", deleted);
            return out;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Key fields of each reference book: an entry is replaced or removed by these. */
    private static final Map<String, String[]> REF_KEYS = new HashMap<>();

    static {
        REF_KEYS.put(BANKS, new String[]{"vkey"});
        REF_KEYS.put(PAY_CATEGORIES, new String[]{"id"});
        REF_KEYS.put(PAY_REGIONS, new String[]{"id"});
        REF_KEYS.put(PAY_RECEIVERS, new String[]{"id"});
        REF_KEYS.put(PAY_PROPERTIES, new String[]{"id"});
        REF_KEYS.put(PAY_CATEGORY_RECEIVERS, new String[]{"catId", "recId"});
        REF_KEYS.put(PAY_REGION_RECEIVERS, new String[]{"regionId", "recId"});
        REF_KEYS.put(PAY_RECEIVER_PROPERTIES, new String[]{"propId", "recId"});
        REF_KEYS.put(OFFICES, new String[]{"id"});
        REF_KEYS.put(ATMS, new String[]{"id"});
        REF_KEYS.put(SERVICES, new String[]{"id"});
        REF_KEYS.put(SERVICE_LINKS, new String[]{"officeId", "serviceId"});
        REF_KEYS.put(NewsApi.NEWS, new String[]{"id"});
        for (String book : DiscountsApi.BOOKS) {
            REF_KEYS.put(book, new String[]{"id"});
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Map<String, RefEntry>> refs = new LinkedHashMap<>();
    private final Map<Integer, Object[]> sections = new TreeMap<>();
    private final Map<Long, AtmState> atmStates = new HashMap<>();
    private final List<Document> documents = new ArrayList<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final List<Sms> smsSent = new ArrayList<>();
    private String version;
    private long sessionTimeoutSec;
    private int maxLoginAttempts;

    public BankData() {
        sessionTimeoutSec = Long.getLong("bankstub.sessionTimeoutSec", 300L);
        maxLoginAttempts = Integer.getInteger("bankstub.maxLoginAttempts", 5);
        version = System.getProperty("bankstub.version", "613");
        for (int id = 1; id <= SECTION_COUNT; id++) {
            sections.put(id, new Object[]{SECTION_SUPPORTED, null});
        }
        final String sectionSetting = System.getProperty("bankstub.sections", "");
        for (String item : sectionSetting.split(",")) {
            final String[] parts = item.trim().split(":", 3);
            if (parts.length >= 2) {
                setSectionState(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        parts.length > 2 ? parts[2] : null);
            }
        }
        for (String book : REF_KEYS.keySet()) {
            refs.put(book, new LinkedHashMap<>());
        }
    }

    // ===== clients =====

    public synchronized User addUser(User user) {
        users.put(key(user.login), user);
        return user;
    }

    /** All clients, in the order they were added. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(String login) {
        return login == null ? null : users.get(key(login));
    }

    /** The client who holds an account of the bank, or null. */
    public synchronized User accountOwner(String code) {
        for (User user : users.values()) {
            if (user.account(code) != null) {
                return user;
            }
        }
        return null;
    }

    // ===== sessions =====

    public synchronized long sessionTimeoutSec(User user) {
        return user.sessionTimeoutSec != null ? user.sessionTimeoutSec : sessionTimeoutSec;
    }

    /**
     * Checks the password and opens a session. An unknown login and a wrong password get the same
     * answer; too many wrong passwords in a row block the login.
     */
    public synchronized Session login(String login, String password, String uid) throws BankError {
        final User user = user(login);
        if (user == null) {
            throw BankError.invalidLogin();
        }
        if (user.locked) {
            throw BankError.attemptsExceeded();
        }
        if (!user.checkPassword(password)) {
            user.failedLogins++;
            if (user.failedLogins >= maxLoginAttempts) {
                user.locked = true;
                throw BankError.attemptsExceeded();
            }
            throw BankError.invalidLogin();
        }
        user.failedLogins = 0;
        return openSession(user, uid);
    }

    /** Opens a session for a client whose identity was checked (by password or device key). */
    public synchronized Session openSession(User user, String uid) {
        final byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        final StringBuilder ticket = new StringBuilder();
        for (byte b : bytes) {
            ticket.append(String.format("%02x", b));
        }
        final Session session = new Session(ticket.toString(), user.login, uid, System.currentTimeMillis());
        sessions.put(session.ticket, session);
        return session;
    }

    /**
     * The live session of a ticket, which the call keeps alive; a missing ticket needs a login, an
     * unknown, ended or idle one is expired.
     */
    public synchronized Session session(String ticket) throws BankError {
        if (ticket == null || ticket.isEmpty()) {
            throw BankError.authorizationRequired();
        }
        final Session session = liveSession(ticket);
        if (session == null) {
            throw BankError.sessionExpired();
        }
        session.lastSeenMs = System.currentTimeMillis();
        return session;
    }

    /**
     * Whether the ticket's session is open, without keeping it alive.
     */
    public synchronized boolean isSessionActive(String ticket) {
        return liveSession(ticket) != null;
    }

    /**
     * Ends the ticket's session; false when there was none open.
     */
    public synchronized boolean logout(String ticket) {
        final boolean live = liveSession(ticket) != null;
        sessions.remove(ticket);
        return live;
    }

    /** Ends every session at once, as the idle timeout would. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private Session liveSession(String ticket) {
        final Session session = ticket == null ? null : sessions.get(ticket);
        if (session == null) {
            return null;
        }
        final User user = user(session.login);
        final long timeoutMs = user == null ? 0 : sessionTimeoutSec(user) * 1000L;
        if (System.currentTimeMillis() - session.lastSeenMs > timeoutMs) {
            sessions.remove(ticket);
            return null;
        }
        return session;
    }

    // ===== login settings: each returns null when done, else {field, reason} =====

    public synchronized String[] changePassword(User user, String login, String password, String newPassword, String confirm) {
        if (!isOwner(user, login, password)) {
            return new String[]{"password", "Неверный текущий логин или пароль"};
        }
        if (!newPassword.equals(confirm)) {
            return new String[]{"confirm_password", "Новый пароль подтверждён неверно"};
        }
        user.setPassword(newPassword);
        return null;
    }

    /** Renames the client; its open sessions go on under the new login. */
    public synchronized String[] changeLogin(User user, String login, String password, String newLogin, String confirm) {
        if (!isOwner(user, login, password)) {
            return new String[]{"password", "Неверный текущий логин или пароль"};
        }
        if (!newLogin.equals(confirm) || user(newLogin) != null) {
            return new String[]{"new_login", user(newLogin) != null ? "Логин уже занят" : "Новый логин подтверждён неверно"};
        }
        for (Session session : sessions.values()) {
            if (session.login.equalsIgnoreCase(user.login)) {
                session.login = newLogin;
            }
        }
        users.remove(key(user.login));
        user.login = newLogin;
        addUser(user);
        return null;
    }

    /** The client's own idle timeout (seconds), which then ends the client's idle sessions. */
    public synchronized String[] setSessionTimeout(User user, String seconds) {
        final long value = seconds.matches("\\d{1,6}") ? Long.parseLong(seconds) : 0;
        if (value < 15 * 60 || value > 8 * 3600) {
            return new String[]{"session_timeout", "Длительность сессии должна быть от 15 минут до 8 часов"};
        }
        user.sessionTimeoutSec = value;
        return null;
    }

    private boolean isOwner(User user, String login, String password) {
        return login != null && key(login).equals(key(user.login)) && user.checkPassword(password);
    }

    // ===== version and sections =====

    public synchronized String version() {
        return version;
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param state SECTION_SUPPORTED, SECTION_LIMITED or SECTION_NOT_SUPPORTED
     * @param message shown by the app when the section is limited or off (null: its own text)
     */
    public synchronized void setSectionState(int sectionId, int state, String message) {
        sections.put(sectionId, new Object[]{state, message});
    }

    public synchronized List<Object> sectionStates() {
        final List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Object[]> e : sections.entrySet()) {
            out.add(Json.obj("sectionId", e.getKey(), "state", e.getValue()[0], "message", e.getValue()[1]));
        }
        return out;
    }

    // ===== offices and ATMs =====

    /** The working state of an ATM, created (working, empty) on first use. */
    public synchronized AtmState atmState(long atmId) {
        return atmStates.computeIfAbsent(atmId, id -> new AtmState());
    }

    /** The entry of a reference book with this key, or null (removed entries too). */
    public synchronized RefEntry ref(String book, String key) {
        return book(book).get(key);
    }

    // ===== reference books =====

    /**
     * Adds or replaces an entry of a reference book (BANKS, PAY_RECEIVERS, ...), changed now.
     */
    public void putRef(String book, Map<String, Object> fields) {
        putRef(book, fields, Instant.now());
    }

    public synchronized void putRef(String book, Map<String, Object> fields, Instant changed) {
        final Map<String, Object> copy = new LinkedHashMap<>(fields);
        copy.remove("deleted");
        book(book).put(refKey(book, copy), new RefEntry(copy, false, changed));
    }

    /**
     * Removes an entry, keeping it marked deleted so the app is told on its next refresh. A
     * removed receiver takes its category, region and field links with it.
     * @param key the key field values joined with ":" as in the book's key order: "BK00037"
     *            (vkey), "101" (id), "1:101" (catId:recId), "77:101" (regionId:recId),
     *            "2:101" (propId:recId)
     */
    public void deleteRef(String book, String key) {
        deleteRef(book, key, Instant.now());
    }

    public synchronized void deleteRef(String book, String key, Instant changed) {
        final RefEntry entry = book(book).get(key);
        if (entry == null || entry.deleted) {
            return;
        }
        book(book).put(key, new RefEntry(entry.fields, true, changed));
        if (PAY_RECEIVERS.equals(book)) {
            for (String links : Arrays.asList(PAY_CATEGORY_RECEIVERS, PAY_REGION_RECEIVERS, PAY_RECEIVER_PROPERTIES)) {
                for (Map.Entry<String, RefEntry> link : new ArrayList<>(book(links).entrySet())) {
                    if (!link.getValue().deleted && String.valueOf(link.getValue().fields.get("recId")).equals(key)) {
                        deleteRef(links, link.getKey(), changed);
                    }
                }
            }
        }
    }

    public synchronized List<RefEntry> refEntries(String book) {
        return new ArrayList<>(book(book).values());
    }

    /**
     * Entries changed at or after the given time (removals included), or with no time every entry
     * that is not removed.
     */
    public synchronized List<Object> refChanges(String book, Instant since) {
        final List<Object> out = new ArrayList<>();
        for (RefEntry entry : book(book).values()) {
            if (since == null ? !entry.deleted : !entry.changed.truncatedTo(ChronoUnit.SECONDS).isBefore(since)) {
                out.add(entry.toJson());
            }
        }
        return out;
    }

    private Map<String, RefEntry> book(String book) {
        final Map<String, RefEntry> entries = refs.get(book);
        if (entries == null) {
            throw new IllegalArgumentException("No reference book " + book);
        }
        return entries;
    }

    private static String refKey(String book, Map<String, Object> fields) {
        final StringBuilder key = new StringBuilder();
        for (String name : REF_KEYS.get(book)) {
            if (key.length() > 0) {
                key.append(':');
            }
            key.append(fields.get(name));
        }
        return key.toString();
    }

    /** An area's own data (a class of its API, e.g. its cards' limits), kept with the bank's and made on first use. */
    public synchronized <T> T part(Class<T> type, java.util.function.Function<BankData, T> make) {
        Object part = parts.get(type);
        if (part == null) {
            part = make.apply(this);
            parts.put(type, part);
        }
        return type.cast(part);
    }

    // ===== payment documents =====

    /** Keeps a new document; its id follows the last one's. */
    public synchronized Document addDocument(String login, String type, long number, String accountCode,
                                             BigDecimal amount, BigDecimal fee, long recId, String recName,
                                             Map<Long, String> props) {
        final Document document = new Document(documents.size() + 1L, login, type, number, accountCode, amount, fee,
                recId, recName, props);
        documents.add(document);
        return document;
    }

    /** Keeps a new document of the client with no receiver; its number is the client's next. */
    public synchronized Document addDocument(User user, String type, String accountCode, BigDecimal amount,
                                             BigDecimal fee) {
        return addDocument(user.login, type, user.nextDocNumber++, accountCode, amount,
                fee == null ? money(BigDecimal.ZERO) : fee, 0, null, Collections.emptyMap());
    }

    public synchronized List<Document> documents(String login) {
        final List<Document> out = new ArrayList<>();
        for (Document document : documents) {
            if (document.login.equalsIgnoreCase(login)) {
                out.add(document);
            }
        }
        return out;
    }

    /** Sends an SMS to the client's phone. */
    public synchronized void sendSms(User user, String text) {
        smsSent.add(new Sms(user.login, user.phone, text, Instant.now()));
    }

    /** The SMS sent to a client, oldest first. */
    public synchronized List<Sms> smsSent(String login) {
        final List<Sms> out = new ArrayList<>();
        for (Sms sms : smsSent) {
            if (sms.login.equalsIgnoreCase(login)) {
                out.add(sms);
            }
        }
        return out;
    }

    /** A new confirmation code: six random digits. */
    public static String newCode() {
        return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
    }

    // ===== formats =====

    public static String formatDate(Instant instant) {
        return DATE_FORMAT.format(instant.atZone(ZONE));
    }

    public static String formatDate(LocalDateTime dateTime) {
        return DATE_FORMAT.format(dateTime.atZone(ZONE));
    }

    /**
     * Reads a time the app sends back (the updateTime it was given): 2024-03-15T10:30:00+0300,
     * also with a "+" that arrived encoded or turned into a space.
     */
    public static Instant parseDate(String value) throws DateTimeParseException {
        String text = value.trim().replace("%2B", "+").replace("%2b", "+");
        if (text.length() > 19 && text.charAt(19) == ' ') {
            text = text.substring(0, 19) + "+" + text.substring(20);
        }
        try {
            return OffsetDateTime.parse(text, DATE_FORMAT).toInstant();
        } catch (DateTimeParseException e) {
            return OffsetDateTime.parse(text).toInstant();
        }
    }

    public static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String key(String login) {
        return login.trim().toLowerCase(Locale.ROOT);
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
