/*
 * Stand-in for the bank's REST server, which can't be had here: the bank's public news.
 *   POST News/list/1.0  uid, [show_last], [date_from, date_to], [till_id], [event_ts], [actual], [not_read]
 *                       -> {"news":[{"id":..,"title":..,"head":..,"body":..,"publishTime":..,"expireTime":..}]}
 * The news are kept as the reference book NEWS of BankData. The answer lists the bank's news newest
 * first: published on or after event_ts and within date_from..date_to (dd.MM.yyyy, bank's time),
 * with an id below till_id, not yet expired when actual is 1, at most show_last of them. Public
 * news have no reader, so not_read changes nothing. Shape as io.handlers.GetPublicNewsHandler
 * (io.resp.PublicNewsResponse) parses it; times as the app's DateUtils.FORMAT reads them.
 * The seed (load) has four news, published 2 to 75 days before the stand-in starts, so the app's
 * 90-day cut-off keeps them; the oldest one has expired.
 */
package bankstub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class NewsApi {

    /** Reference book of the public news, keyed by "id". */
    public static final String NEWS = "news";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private NewsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "News/list/1.0", NewsApi::list);
    }

    static Object list(BankServer.Call call) throws BankError {
        final LocalDate eventDay = day(call, "event_ts");
        final LocalDate from = day(call, "date_from");
        final LocalDate to = day(call, "date_to");
        final Long tillId = number(call, "till_id");
        final Long showLast = number(call, "show_last");
        final boolean actual = "1".equals(call.param("actual"));
        final Instant now = Instant.now();
        final List<Map<String, Object>> news = new ArrayList<>();
        for (BankData.RefEntry entry : call.data.refEntries(NEWS)) {
            if (entry.deleted) {
                continue;
            }
            final Map<String, Object> fields = entry.fields;
            final Instant published = BankData.parseDate((String) fields.get("publishTime"));
            final LocalDate publishedDay = published.atZone(BankData.ZONE).toLocalDate();
            final Object expire = fields.get("expireTime");
            if ((eventDay != null && publishedDay.isBefore(eventDay))
                    || (from != null && publishedDay.isBefore(from))
                    || (to != null && publishedDay.isAfter(to))
                    || (tillId != null && ((Number) fields.get("id")).longValue() >= tillId)
                    || (actual && expire != null && !BankData.parseDate((String) expire).isAfter(now))) {
                continue;
            }
            news.add(fields);
        }
        news.sort(Comparator.comparing((Map<String, Object> n) -> BankData.parseDate((String) n.get("publishTime"))).reversed());
        final List<Object> out = new ArrayList<>(showLast == null ? news : news.subList(0, (int) Math.min(showLast, news.size())));
        return Json.obj("news", out);
    }

    private static LocalDate day(BankServer.Call call, String name) throws BankError {
        final String value = call.param(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(value, DAY);
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter(name);
        }
    }

    private static Long number(BankServer.Call call, String name) throws BankError {
        final String value = call.param(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw BankError.invalidParameter(name);
        }
    }

    /** The seeded news, dated back from now. */
    static void load(BankData data) {
        final Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        news(data, 4104, now.minus(2, ChronoUnit.DAYS), now.plus(60, ChronoUnit.DAYS),
                "Новогодний кешбэк", "До 10% кешбэка за покупки подарков по картам Мир до 31 декабря.",
                "<p>С 1 по 31 декабря возвращаем до <b>10%</b> стоимости покупок в магазинах подарков и игрушек.</p>"
                        + "<p>Акция действует для всех дебетовых карт Мир банка.</p>");
        news(data, 4103, now.minus(9, ChronoUnit.DAYS), now.plus(30, ChronoUnit.DAYS),
                "Режим работы офисов в праздники", "Офисы банка 31 декабря работают до 15:00, 1 и 2 января закрыты.",
                "<p>31 декабря офисы банка работают с 9:00 до 15:00.</p><p>1 и 2 января офисы закрыты, банкоматы работают круглосуточно.</p>");
        news(data, 4102, now.minus(30, ChronoUnit.DAYS), now.plus(180, ChronoUnit.DAYS),
                "Вклад «Накопительный» 12%", "Новый вклад со ставкой до 12% годовых и пополнением.",
                "<p>Откройте вклад «Накопительный» в мобильном банке на срок от 3 месяцев.</p>");
        news(data, 4101, now.minus(75, ChronoUnit.DAYS), now.minus(15, ChronoUnit.DAYS),
                "Обновление мобильного банка", "Вышла новая версия приложения с быстрыми платежами.",
                "<p>В новой версии появились переводы по номеру телефона через СБП.</p>");
    }

    private static void news(BankData data, long id, Instant published, Instant expires, String title, String head, String body) {
        data.putRef(NEWS, Json.obj("id", id, "title", title, "head", head, "body", body,
                "publishTime", BankData.formatDate(published), "expireTime", BankData.formatDate(expires)), published);
    }
}
