/*
 * Stand-in for the bank's REST server, which can't be had here: public reference calls (no ticket).
 *   POST Refs/version/1.0        uid         -> {"version":"613","sectionsStates":[{"sectionId":1,"state":1},...]}
 *   POST Refs/banks/1.0          uid, [time] -> {"updateTime":..., "bankInfo":[...]}
 *   POST Refs/pay_receivers/1.0  uid, [time] -> {"updateTime":..., "payCategories":[...], ...}
 *   POST Refs/bank_objects/2.0   uid, [date, time] -> {"updateTime":..., "offices":[...], "atmList":[...],
 *                                                      "services":[...], "serviceLinks":[...]}
 *   POST Refs/atm_status/1.1     uid, id...  -> {"states":[{"id":..,"alive":..,"notesInfo":[...]}]}
 *   POST Refs/office_status/1.0  uid, id..., show_images, show_rates
 *                                            -> {"states":[{"id":..,"status":..,"closeInTime":..,"workTime":{...},
 *                                                           "images":["hall.png",...], "rates":[{...}]}]}
 *   GET  /clbMobile/images/offices/<id>/<name>  (outside the REST API) -> the office's photo (PNG)
 * With time (the updateTime of an earlier answer) the books answer only the entries changed since
 * then, removals marked "deleted":true; without it every entry. Shapes as
 * service.CheckVersionService (io.resp.VersionResponse), io.handlers.GetBankHandler
 * (io.resp.BicResponse), io.handlers.GetRecHandler (io.resp.rec.RecResponse) and the maps
 * module's ObjectsHandler, AtmStatusHandler and OfficeStatusHandler parse them (the status
 * handlers read "states" as the first name of the answer). Office states are computed from the
 * office's clerk hours at the bank's time now; show_images=1 adds the names of the office's photos
 * (OfficeDetailsFragment's photos button), show_rates=1 the bank's cash rates (the same in every
 * office, as OfficeRates reads them). The photos (RefsApi.Data) are placeholders the stand-in draws:
 * a plain rectangle of one colour per name.
 */
package bankstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class RefsApi {

    public static final String OFFICE_IMAGES = "/clbMobile/images/offices/";

    /** The offices' photos and the bank's cash rates. */
    public static final class Data {
        /** Photo names by office id. */
        public final Map<Long, List<String>> photos = new HashMap<>();
        /** Cash rates: currency given, currency got, rate, units. */
        public final List<Object> rates = new ArrayList<>();

        Data(BankData data) {
            photos.put(1001L, Arrays.asList("facade.png", "hall.png"));
            photos.put(1003L, Arrays.asList("facade.png"));
            final String time = BankData.formatDate(Instant.now());
            final Object[][] cash = {{"USD", "RUR", 95.10, 1}, {"RUR", "USD", 98.40, 1},
                    {"EUR", "RUR", 103.20, 1}, {"RUR", "EUR", 107.00, 1}, {"CNY", "RUR", 130.50, 10}};
            for (Object[] rate : cash) {
                rates.add(Json.obj("currencyFrom", rate[0], "currencyTo", rate[1], "rate", rate[2],
                        "unitsCount", rate[3], "rateTime", time));
            }
        }
    }

    private RefsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Refs/version/1.0", RefsApi::version);
        server.route("POST", "Refs/banks/1.0", RefsApi::banks);
        server.route("POST", "Refs/pay_receivers/1.0", RefsApi::receivers);
        server.route("POST", "Refs/bank_objects/2.0", RefsApi::bankObjects);
        server.route("POST", "Refs/atm_status/1.1", RefsApi::atmStatus);
        server.route("POST", "Refs/office_status/1.0", RefsApi::officeStatus);
        server.images(OFFICE_IMAGES, RefsApi::officePhoto);
    }

    static Object version(BankServer.Call call) {
        return Json.obj("version", call.data.version(), "sectionsStates", call.data.sectionStates());
    }

    static Object banks(BankServer.Call call) throws BankError {
        final Instant since = since(call);
        synchronized (call.data) {
            final Map<String, Object> answer = Json.obj("updateTime", BankData.formatDate(Instant.now()));
            final List<Object> banks = call.data.refChanges(BankData.BANKS, since);
            if (since == null || !banks.isEmpty()) {
                answer.put(BankData.BANKS, banks);
            }
            return answer;
        }
    }

    /**
     * The app wipes its category-receiver and receiver-property links whenever those lists come,
     * so they come whole, and only when one of their entries changed.
     */
    static Object receivers(BankServer.Call call) throws BankError {
        final Instant since = since(call);
        synchronized (call.data) {
            final Map<String, Object> answer = Json.obj("updateTime", BankData.formatDate(Instant.now()));
            for (String book : BankData.RECEIVER_BOOKS) {
                final boolean whole = book.equals(BankData.PAY_CATEGORY_RECEIVERS)
                        || book.equals(BankData.PAY_RECEIVER_PROPERTIES);
                final List<Object> changes = call.data.refChanges(book, since);
                if (since == null) {
                    answer.put(book, changes);
                } else if (!changes.isEmpty()) {
                    answer.put(book, whole ? call.data.refChanges(book, null) : changes);
                }
            }
            return answer;
        }
    }

    static Object bankObjects(BankServer.Call call) throws BankError {
        final Instant since = since(call);
        synchronized (call.data) {
            final Map<String, Object> answer = Json.obj("updateTime", BankData.formatDate(Instant.now()));
            for (String book : BankData.OBJECT_BOOKS) {
                answer.put(book, call.data.refChanges(book, since));
            }
            return answer;
        }
    }

    /**
     * Each asked ATM the bank has: whether it works and, for one that gives out cash, how many
     * notes of each value are left (amountType 0 none, 1 few, 2 many, as NotesInfo reads it).
     */
    static Object atmStatus(BankServer.Call call) {
        final List<Object> states = new ArrayList<>();
        synchronized (call.data) {
            for (String id : call.params("id")) {
                final BankData.RefEntry atm = call.data.ref(BankData.ATMS, id);
                if (atm == null || atm.deleted) {
                    continue;
                }
                final BankData.AtmState state = call.data.atmState(Long.parseLong(id));
                final List<Object> notes = new ArrayList<>();
                for (Map.Entry<Long, Integer> note : state.notes.entrySet()) {
                    final int count = note.getValue();
                    notes.add(Json.obj("value", note.getKey(), "currency", "RUR",
                            "amountType", count == 0 ? 0 : count < 100 ? 1 : 2));
                }
                states.add(Json.obj("id", Long.parseLong(id), "alive", state.alive,
                        "notesInfo", notes.isEmpty() ? null : notes));
            }
        }
        return Json.obj("states", states);
    }

    static Object officeStatus(BankServer.Call call) {
        final List<Object> states = new ArrayList<>();
        final LocalDateTime now = LocalDateTime.now(BankData.ZONE);
        synchronized (call.data) {
            for (String id : call.params("id")) {
                final BankData.RefEntry office = call.data.ref(BankData.OFFICES, id);
                if (office != null && !office.deleted) {
                    final Map<String, Object> state = officeState(Long.parseLong(id), office.fields, now);
                    final Data part = call.data.part(Data.class, Data::new);
                    if ("1".equals(call.param("show_images"))) {
                        state.put("images", part.photos.getOrDefault(Long.parseLong(id), new ArrayList<>()));
                    }
                    if ("1".equals(call.param("show_rates"))) {
                        state.put("rates", part.rates);
                    }
                    states.add(state);
                }
            }
        }
        return Json.obj("states", states);
    }

    /**
     * The office's state at the given time, with the codes the app's office details show: 0 open,
     * 1 closes for lunch within the hour, 2 closes within the hour (closeInTime: minutes left),
     * 3 at lunch, 4 closed at this hour, 5 not working today; with today's clerk hours.
     */
    static Map<String, Object> officeState(long id, Map<String, Object> office, LocalDateTime now) {
        Map<?, ?> today = null;
        for (Object item : (List<?>) office.get("workTime")) {
            final Map<?, ?> time = (Map<?, ?>) item;
            if (((Number) time.get("day")).intValue() == now.getDayOfWeek().getValue()
                    && ((Number) time.get("groupId")).intValue() == BankData.CLERK_GROUP) {
                today = time;
            }
        }
        int status;
        Long closeIn = null;
        if (today == null || today.get("workTime") == null) {
            status = 5;
        } else {
            final LocalTime[] work = hours(today.get("workTime"));
            final LocalTime[] lunch = today.get("lunchTime") == null ? null : hours(today.get("lunchTime"));
            final LocalTime time = now.toLocalTime();
            if (time.isBefore(work[0]) || !time.isBefore(work[1])) {
                status = 4;
            } else if (lunch != null && !time.isBefore(lunch[0]) && time.isBefore(lunch[1])) {
                status = 3;
            } else {
                final boolean toLunch = lunch != null && time.isBefore(lunch[0]);
                final long minutes = Duration.between(time, toLunch ? lunch[0] : work[1]).toMinutes();
                status = minutes >= 60 ? 0 : toLunch ? 1 : 2;
                closeIn = minutes >= 60 ? null : minutes;
            }
        }
        return Json.obj("id", id, "status", status, "closeInTime", closeIn, "workTime", today);
    }

    /** The photo "<office id>/<name>" as a PNG, or null when the office has no such photo. */
    static byte[] officePhoto(BankData data, String path) {
        final String[] parts = path.split("/");
        final List<String> names;
        synchronized (data) {
            names = parts.length != 2 || !parts[0].matches("\\d+") ? null
                    : data.part(Data.class, Data::new).photos.get(Long.parseLong(parts[0]));
        }
        if (names == null || !names.contains(parts[1])) {
            return null;
        }
        return placeholder(path);
    }

    /** A plain rectangle as a PNG, of one colour for each name. */
    static byte[] placeholder(String name) {
        final BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        final int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** "09:00-19:00" as its two times. */
    private static LocalTime[] hours(Object range) {
        final String[] parts = String.valueOf(range).split("-");
        return new LocalTime[]{LocalTime.parse(parts[0].trim()), LocalTime.parse(parts[1].trim())};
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
}
