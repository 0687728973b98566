/*
 * Stand-in for the bank's REST server, which can't be had here: the bank's discount programme
 * (partner companies with their points, the discounts they give and for which card types), as the
 * discounts module asks for it under its base URL Refs/discounts/1.0/.
 *   POST Refs/discounts/1.0/list          uid, [time] -> {"updateTime":..., "cardTypes":[...], "categories":[...],
 *                                                         "companies":[{..., "points":[...]}], "discounts":[...]}
 *   POST Refs/discounts/1.0/check_update  uid, [time] -> {"checkResult":true|false, "updateSize":bytes}
 *   GET  /ibMobile/images/discounts/categories/<id>.png  (outside the REST API) -> a category's icon,
 *                                                       a plain placeholder the stand-in draws
 * The four lists are reference books of BankData (CARD_TYPES, CATEGORIES, COMPANIES, DISCOUNTS).
 * With time (the updateTime of an earlier answer) list gives only the entries changed since then,
 * removals marked "deleted":true; without it every entry ("deleted":false, which the module needs
 * to store a row). check_update says whether list would give any change since time, and how long
 * that answer is. Shapes and names as the module's io.handlers.GetDiscountsHandler and
 * io.resp.CheckUpdateResponse read them; times as the app's DateUtils.FORMAT reads them.
 * The seed (load), as of 30.11.2026: four card types, four categories, five companies in Moscow
 * and St Petersburg with their points, and their discounts; one company's only discount has ended.
 */
package bankstub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DiscountsApi {

    public static final String CARD_TYPES = "cardTypes";
    public static final String CATEGORIES = "categories";
    public static final String COMPANIES = "companies";
    public static final String DISCOUNTS = "discounts";
    /** The books in the order of the answer; each is keyed by "id". */
    public static final List<String> BOOKS = Arrays.asList(CARD_TYPES, CATEGORIES, COMPANIES, DISCOUNTS);

    private static final String BASE = "Refs/discounts/1.0/";
    public static final String CATEGORY_IMAGES = "/ibMobile/images/discounts/categories/";

    private DiscountsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", BASE + "list", DiscountsApi::list);
        server.route("POST", BASE + "check_update", DiscountsApi::checkUpdate);
        server.images(CATEGORY_IMAGES, DiscountsApi::categoryImage);
    }

    /** The icon "<category id>.png" of a category the programme has, or null. */
    static byte[] categoryImage(BankData data, String path) {
        final String id = path.endsWith(".png") ? path.substring(0, path.length() - 4) : "";
        final BankData.RefEntry category = id.matches("\\d+") ? data.ref(CATEGORIES, id) : null;
        return category == null || category.deleted ? null : RefsApi.placeholder(path);
    }

    static Object list(BankServer.Call call) throws BankError {
        final Instant since = since(call);
        synchronized (call.data) {
            final Map<String, Object> answer = Json.obj("updateTime", BankData.formatDate(Instant.now()));
            for (String book : BOOKS) {
                answer.put(book, call.data.refChanges(book, since));
            }
            return answer;
        }
    }

    static Object checkUpdate(BankServer.Call call) throws BankError {
        final Instant since = since(call);
        synchronized (call.data) {
            boolean changed = false;
            final Map<String, Object> changes = Json.obj();
            for (String book : BOOKS) {
                final List<Object> entries = call.data.refChanges(book, since);
                changed |= !entries.isEmpty();
                changes.put(book, entries);
            }
            return Json.obj("checkResult", changed,
                    "updateSize", (long) Json.write(changes).getBytes(StandardCharsets.UTF_8).length);
        }
    }

    private static Instant since(BankServer.Call call) throws BankError {
        final String time = call.param("time");
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            return BankData.parseDate(time);
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter("time");
        }
    }

    // ===== seed =====

    static void load(BankData data) {
        final Instant changed = Seed.BOOKS_CHANGED;
        final String[][] cardTypes = {{"1", "Visa Classic", "VISA"}, {"2", "Visa Gold", "VISA"},
                {"3", "Мир Классическая", "MIR"}, {"4", "Mastercard Standard", "MASTERCARD"}};
        for (int i = 0; i < cardTypes.length; i++) {
            data.putRef(CARD_TYPES, Json.obj("id", Long.parseLong(cardTypes[i][0]), "name", cardTypes[i][1],
                    "paySystemName", cardTypes[i][2], "orderNumber", (long) i + 1), changed);
        }
        final String[][] categories = {{"1", "Рестораны и кафе"}, {"2", "Одежда и обувь"},
                {"3", "Путешествия"}, {"4", "Красота и здоровье"}};
        for (String[] category : categories) {
            data.putRef(CATEGORIES, Json.obj("id", Long.parseLong(category[0]), "name", category[1]), changed);
        }

        company(data, 301, "Кофейня «Зерно»", "Сеть кофеен со свежей выпечкой.", "+74951234501", "zerno.example",
                point(3011, "Москва", "ул. Большая Ордынка, 21", 55.7410, 37.6253, "Ежедневно 8:00-22:00"),
                point(3012, "Москва", "Тверская ул., 12", 55.7627, 37.6066, "Ежедневно 8:00-23:00"));
        discount(data, 401, 301, 1, "Скидка 10% на меню", "10%", "2026-01-01T00:00:00+0300", "2029-12-31T23:59:59+0300",
                cardType(1, 5.0, 10.0), cardType(3, 10.0, 10.0));

        company(data, 302, "Ресторан «Волга»", "Русская кухня и банкетный зал.", "+78121234502", "volga-spb.example",
                point(3021, "Санкт-Петербург", "Невский пр., 88", 59.9320, 30.3490, "Ежедневно 12:00-0:00"));
        discount(data, 402, 302, 1, "Скидка до 15%", "до 15%", "2026-01-01T00:00:00+0300", "2029-12-31T23:59:59+0300",
                cardType(2, 15.0, 15.0));

        company(data, 303, "Обувь «Шаг»", "Обувь для всей семьи.", "+74951234503", "shag.example",
                point(3031, "Москва", "Пятницкая ул., 33", 55.7405, 37.6282, "Ежедневно 10:00-21:00"));
        discount(data, 403, 303, 2, "Скидка 7% на новую коллекцию", "7%", "2026-03-01T00:00:00+0300", "2029-12-31T23:59:59+0300",
                cardType(1, 7.0, 7.0), cardType(4, 7.0, 7.0));

        company(data, 304, "Турагентство «Горизонт»", "Туры по России и за рубеж.", "+74951234504", "gorizont.example",
                point(3041, "Москва", "ул. Новый Арбат, 15", 55.7525, 37.5897, "Пн-Пт 10:00-20:00"));
        discount(data, 404, 304, 3, "Скидка 3% на туры", "3%", "2026-01-01T00:00:00+0300", "2029-12-31T23:59:59+0300",
                cardType(2, 3.0, 3.0));

        company(data, 305, "Салон «Лотос»", "Парикмахерская и маникюр.", "+74951234505", null,
                point(3051, "Москва", "ул. Земляной Вал, 9", 55.7580, 37.6590, "Ежедневно 9:00-21:00"));
        discount(data, 405, 305, 4, "Летняя скидка 20%", "20%", "2026-06-01T00:00:00+0300", "2026-08-31T23:59:59+0300",
                cardType(3, 20.0, 20.0));
    }

    private static Map<String, Object> point(long id, String city, String address, double latitude, double longitude,
                                             String schedule) {
        return Json.obj("id", id, "address", city + ", " + address,
                "fullAddress", Json.obj("settlement", city, "country", "Россия", "street", address),
                "latitude", latitude, "longitude", longitude, "workSchedule", schedule);
    }

    @SafeVarargs
    private static void company(BankData data, long id, String name, String description, String phone, String site,
                                Map<String, Object>... points) {
        data.putRef(COMPANIES, Json.obj("id", id, "name", name, "description", description,
                "contacts", Json.obj("phones", Arrays.asList(phone), "sites", site == null ? null : Arrays.asList(site)),
                "points", Arrays.asList((Object[]) points)), Seed.BOOKS_CHANGED);
    }

    private static Map<String, Object> cardType(long id, double min, double max) {
        return Json.obj("cardTypeId", id, "minDiscount", min, "maxDiscount", max);
    }

    @SafeVarargs
    private static void discount(BankData data, long id, long companyId, long categoryId, String caption, String discount,
                                 String start, String end, Map<String, Object>... cardTypes) {
        data.putRef(DISCOUNTS, Json.obj("id", id, "programId", 1L, "companyId", companyId, "categoryId", categoryId,
                "caption", caption, "announcement", caption + " по картам банка.", "discount", discount,
                "conditions", "Покажите карту банка до оплаты.", "instructions", "Оплатите покупку картой банка.",
                "validity", "до " + end.substring(8, 10) + "." + end.substring(5, 7) + "." + end.substring(0, 4),
                "forWholeCompany", true, "startDate", start, "endDate", end,
                "cardTypes", Arrays.asList((Object[]) cardTypes)), Seed.BOOKS_CHANGED);
    }
}
