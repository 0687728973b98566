/*
 * Stand-in for the bank's REST server, which can't be had here: public reference calls (no ticket).
 *   POST Refs/version/1.0        uid         -> {"version":"613","sectionsStates":[{"sectionId":1,"state":1},...]}
 *   POST Refs/banks/1.0          uid, [time] -> {"updateTime":..., "bankInfo":[...]}
 *   POST Refs/pay_receivers/1.0  uid, [time] -> {"updateTime":..., "payCategories":[...], ...}
 * With time (the updateTime of an earlier answer) the books answer only the entries changed since
 * then, removals marked "deleted":true; without it every entry. Shapes as
 * service.CheckVersionService (io.resp.VersionResponse), io.handlers.GetBankHandler
 * (io.resp.BicResponse) and io.handlers.GetRecHandler (io.resp.rec.RecResponse) parse them.
 */
package bankstub;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

public final class RefsApi {

    private RefsApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Refs/version/1.0", RefsApi::version);
        server.route("POST", "Refs/banks/1.0", RefsApi::banks);
        server.route("POST", "Refs/pay_receivers/1.0", RefsApi::receivers);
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
