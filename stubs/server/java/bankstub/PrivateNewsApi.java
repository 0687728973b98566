/*
 * Stand-in for the bank's REST server, which can't be had here: the clients' own (private) news.
 *   POST News/private_list/1.0  ticket, uid, [show_last], [date_from, date_to], [till_id], [event_ts],
 *                               [actual], [not_read]
 *                               -> {"news":[{"id","title","head","body","publishTime","expireTime","readTime"}]}
 *   POST News/mark_read/1.0     ticket, uid, id (repeated) -> {"responseCode":"1"} when it marked unread
 *                               news read (readTime set to now), "0" when all were read already
 * Each client has its own news, newest first, with the public list's filters (NewsApi): published
 * on or after event_ts and within date_from..date_to (dd.MM.yyyy, bank's time), id below till_id,
 * not expired when actual is 1, at most show_last; not_read 1 keeps those without a readTime. The
 * login's clientInfo.newsCount is the client's unread count (unread). Shapes as
 * io.handlers.GetPrivateNewsHandler (io.resp.PrivateNewsResponse) and PostPrivateNewsMarkReadHandler
 * parse them. The seed gives ivanov three news (one read; one of his card not yet received) and
 * petrova one (of her blocked card), made from the cards in the bank's data.
 */
package bankstub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PrivateNewsApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private PrivateNewsApi() {
    }

    /** Each client's news (login in lower case to its news, fields as the app reads them). */
    public static final class Data {
        final Map<String, List<Map<String, Object>>> news = new HashMap<>();

        Data(BankData data) {
            final Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
            final BankData.Card ready = card(data, "ivanov", BankData.CARD_NEW);
            if (ready != null) {
                add("ivanov", 9003, now.minus(1, ChronoUnit.DAYS), null, "Карта готова к выдаче",
                        "Ваша карта " + ready.type + " *" + tail(ready) + " готова, её можно получить в офисе.",
                        "<p>Карта " + ready.type + " *" + tail(ready) + " ждёт вас: " + ready.depName + ".</p>");
            }
            add("ivanov", 9002, now.minus(20, ChronoUnit.DAYS), null, "Повышенный кешбэк",
                    "Для вас кешбэк 5% в категории «Кафе и рестораны» до конца месяца.",
                    "<p>Кешбэк 5% начисляется за оплату картой в кафе и ресторанах.</p>");
            add("ivanov", 9001, now.minus(40, ChronoUnit.DAYS), now.minus(39, ChronoUnit.DAYS), "Вход в мобильный банк",
                    "Выполнен вход в мобильный банк с нового устройства.",
                    "<p>Если это были не вы, позвоните в банк.</p>");
            final BankData.Card blocked = card(data, "petrova", BankData.CARD_BLOCKED);
            if (blocked != null) {
                add("petrova", 9101, now.minus(3, ChronoUnit.DAYS), null, "Карта заблокирована",
                        "Ваша карта " + blocked.type + " *" + tail(blocked) + " заблокирована.",
                        "<p>Разблокировать карту можно в мобильном банке или в офисе.</p>");
            }
        }

        /** The client's first card the bank holds in this state, or null. */
        private static BankData.Card card(BankData data, String login, int state) {
            final BankData.User user = data.user(login);
            for (BankData.Account account : user == null ? List.<BankData.Account>of() : user.accounts) {
                for (BankData.Card card : account.cards) {
                    if (!card.archived && card.state == state) {
                        return card;
                    }
                }
            }
            return null;
        }

        private static String tail(BankData.Card card) {
            return card.pan.substring(card.pan.length() - 4);
        }

        public synchronized List<Map<String, Object>> of(String login) {
            return news.computeIfAbsent(login.toLowerCase(Locale.ROOT), key -> new ArrayList<>());
        }

        private void add(String login, long id, Instant published, Instant read, String title, String head, String body) {
            final Map<String, Object> item = Json.obj("id", id, "title", title, "head", head, "body", body,
                    "publishTime", BankData.formatDate(published),
                    "expireTime", BankData.formatDate(published.plus(90, ChronoUnit.DAYS)));
            if (read != null) {
                item.put("readTime", BankData.formatDate(read));
            }
            of(login).add(item);
        }
    }

    static void register(BankServer server) {
        server.route("POST", "News/private_list/1.0", PrivateNewsApi::list);
        server.route("POST", "News/mark_read/1.0", PrivateNewsApi::markRead);
    }

    /** The client's news not yet read, as the login's newsCount. */
    static int unread(BankData data, BankData.User user) {
        final Data part = data.part(Data.class, Data::new);
        synchronized (part) {
            int count = 0;
            for (Map<String, Object> item : part.of(user.login)) {
                if (item.get("readTime") == null) {
                    count++;
                }
            }
            return count;
        }
    }

    static Object list(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final LocalDate eventDay = day(call, "event_ts");
        final LocalDate from = day(call, "date_from");
        final LocalDate to = day(call, "date_to");
        final Long tillId = number(call, "till_id");
        final Long showLast = number(call, "show_last");
        final boolean actual = "1".equals(call.param("actual"));
        final boolean notRead = "1".equals(call.param("not_read"));
        final Instant now = Instant.now();
        final List<Map<String, Object>> out = new ArrayList<>();
        final Data part = call.data.part(Data.class, Data::new);
        synchronized (part) {
            for (Map<String, Object> item : part.of(user.login)) {
                final LocalDate published = BankData.parseDate((String) item.get("publishTime")).atZone(BankData.ZONE).toLocalDate();
                if ((eventDay != null && published.isBefore(eventDay))
                        || (from != null && published.isBefore(from))
                        || (to != null && published.isAfter(to))
                        || (tillId != null && ((Number) item.get("id")).longValue() >= tillId)
                        || (actual && !BankData.parseDate((String) item.get("expireTime")).isAfter(now))
                        || (notRead && item.get("readTime") != null)) {
                    continue;
                }
                out.add(new HashMap<>(item));
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> n) -> BankData.parseDate((String) n.get("publishTime"))).reversed());
        return Json.obj("news", new ArrayList<Object>(showLast == null ? out : out.subList(0, (int) Math.min(showLast, out.size()))));
    }

    static Object markRead(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Data part = call.data.part(Data.class, Data::new);
        final String now = BankData.formatDate(Instant.now());
        int marked = 0;
        synchronized (part) {
            for (String id : call.params("id")) {
                for (Map<String, Object> item : part.of(user.login)) {
                    if (String.valueOf(item.get("id")).equals(id) && item.get("readTime") == null) {
                        item.put("readTime", now);
                        marked++;
                    }
                }
            }
        }
        return Json.obj("responseCode", marked > 0 ? "1" : "0");
    }

    private static LocalDate day(BankServer.Call call, String name) throws BankError {
        final String value = call.param(name);
        try {
            return value == null || value.isEmpty() ? null : LocalDate.parse(value, DAY);
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter(name);
        }
    }

    private static Long number(BankServer.Call call, String name) throws BankError {
        final String value = call.param(name);
        try {
            return value == null || value.isEmpty() ? null : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw BankError.invalidParameter(name);
        }
    }
}
