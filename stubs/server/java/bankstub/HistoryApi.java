/*
 * Stand-in for the bank's REST server, which can't be had here: the client's journal of documents
 * and payment templates.
 *   POST   Doc/history/3.0          ticket, uid, show_last [till_id] | date_from, date_to (dd.MM.yyyy),
 *                                   document_type (any number), opt_params {"cat_id","recId"}
 *                                   -> {"docTypes":[{"type","doc":[...]}]}: the client's sent documents of every
 *                                      type, newest first (the last show_last older than till_id, or those sent
 *                                      in the period), as DocApi.journalDoc shows them
 *   POST   Doc/patterns/search/2.0  ticket, uid -> {"docTypes":[{"type","patterns":[{patternId, label,
 *                                      patternStatus, usages, lastUsage, doc}]}]}
 *   POST   Doc/patterns/2.0         ticket, uid, label, [pattern_id], document_type, document (JSON)
 *                                   -> {"responseCode":"1","pattern":{...}} (new, or the client's pattern_id
 *                                      changed), "-1" with checkResult when refused
 *   DELETE Doc/patterns/2.0         ticket, uid, pattern_id -> {"responseCode":"1"}
 * A prepared document that carries a patternId counts a use of that template (DocApi.prepare).
 * Shapes as io.handlers.GetPayHistoryHandler, GetPayPatternsHandler, PostPayPatternHandler and
 * DeletePatternHandler parse them.
 */
package bankstub;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HistoryApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.US);

    private HistoryApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Doc/history/3.0", HistoryApi::history);
        server.route("POST", "Doc/patterns/search/2.0", HistoryApi::patterns);
        server.route("POST", "Doc/patterns/2.0", HistoryApi::savePattern);
        server.route("DELETE", "Doc/patterns/2.0", HistoryApi::deletePattern);
    }

    /** A payment template of a client. */
    public static final class Pattern {
        public final long id;
        public final String login;
        public String type;
        public String label;
        public String status = "pattern";
        public int usages;
        public Instant lastUsage;
        public Map<?, ?> doc;

        Pattern(long id, String login, String type, String label, Map<?, ?> doc) {
            this.id = id;
            this.login = login;
            this.type = type;
            this.label = label;
            this.doc = doc;
        }
    }

    /** The clients' templates; the seed gives ivanov one for his cable TV. */
    public static final class Patterns {
        public final List<Pattern> list = new ArrayList<>();
        long nextId = 2201;

        Patterns(BankData data) {
            if (data.user("ivanov") != null) {
                final Pattern tv = new Pattern(nextId++, "ivanov", DocApi.TYPE_PAY, "Кабельное ТВ дома", Json.obj(
                        "recId", 202, "recName", "Кабельное ТВ «Эфир Плюс»", "accDeb", "40817810700000234567",
                        "amount", 1500, "payProps", List.of(Json.obj("id", 3, "name", "Номер договора", "value", "12-34567/2025"))));
                tv.usages = 4;
                tv.lastUsage = Instant.parse("2026-11-10T09:00:00Z");
                list.add(tv);
            }
        }
    }

    public static Patterns patterns(BankData data) {
        return data.part(Patterns.class, Patterns::new);
    }

    static Object history(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final Set<String> types = new HashSet<>();
        for (String type : call.params("document_type")) {
            types.add(type.toLowerCase(Locale.ROOT));
        }
        final Instant from;
        final Instant to;
        try {
            from = call.param("date_from") == null ? null
                    : LocalDate.parse(call.param("date_from"), DAY).atStartOfDay(BankData.ZONE).toInstant();
            to = call.param("date_to") == null ? null
                    : LocalDate.parse(call.param("date_to"), DAY).plusDays(1).atStartOfDay(BankData.ZONE).toInstant();
        } catch (DateTimeParseException e) {
            throw BankError.invalidParameter("date_from");
        }
        final int last = call.param("show_last") == null ? Integer.MAX_VALUE : Integer.parseInt(call.required("show_last"));
        final long tillId = call.param("till_id") == null ? Long.MAX_VALUE : Long.parseLong(call.required("till_id"));
        Long catId = null;
        Long recId = null;
        if (call.param("opt_params") != null) {
            final Map<?, ?> opt = (Map<?, ?>) Json.parse(call.param("opt_params"));
            catId = opt.get("cat_id") instanceof BigDecimal ? ((BigDecimal) opt.get("cat_id")).longValue() : null;
            recId = opt.get("recId") instanceof BigDecimal ? ((BigDecimal) opt.get("recId")).longValue() : null;
        }
        synchronized (call.data) {
            final List<BankData.Document> documents = call.data.documents(user.login);
            final Map<String, List<Object>> byType = new LinkedHashMap<>();
            int count = 0;
            for (int i = documents.size() - 1; i >= 0 && count < last; i--) {
                final BankData.Document document = documents.get(i);
                if (document.sent == null || document.id >= tillId
                        || !types.isEmpty() && !types.contains(document.type)
                        || from != null && document.sent.isBefore(from) || to != null && !document.sent.isBefore(to)
                        || recId != null && recId >= 0 && document.recId != recId
                        || catId != null && catId >= 0 && !inCategory(call.data, document.recId, catId)) {
                    continue;
                }
                byType.computeIfAbsent(document.type, t -> new ArrayList<>()).add(DocApi.journalDoc(document));
                count++;
            }
            final List<Object> docTypes = new ArrayList<>();
            for (Map.Entry<String, List<Object>> entry : byType.entrySet()) {
                docTypes.add(Json.obj("type", entry.getKey(), "doc", entry.getValue()));
            }
            return Json.obj("docTypes", docTypes);
        }
    }

    private static boolean inCategory(BankData data, long recId, long catId) {
        for (BankData.RefEntry link : data.refEntries(BankData.PAY_CATEGORY_RECEIVERS)) {
            if (!link.deleted && ((Number) link.fields.get("recId")).longValue() == recId
                    && ((Number) link.fields.get("catId")).longValue() == catId) {
                return true;
            }
        }
        return false;
    }

    static Object patterns(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final Map<String, List<Object>> byType = new LinkedHashMap<>();
            for (Pattern pattern : patterns(call.data).list) {
                if (pattern.login.equalsIgnoreCase(user.login)) {
                    byType.computeIfAbsent(pattern.type, t -> new ArrayList<>()).add(json(pattern));
                }
            }
            final List<Object> docTypes = new ArrayList<>();
            for (Map.Entry<String, List<Object>> entry : byType.entrySet()) {
                docTypes.add(Json.obj("type", entry.getKey(), "patterns", entry.getValue()));
            }
            return Json.obj("docTypes", docTypes);
        }
    }

    static Map<String, Object> json(Pattern pattern) {
        final Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("srcType", DocApi.srcType(pattern.type));
        for (Map.Entry<?, ?> field : pattern.doc.entrySet()) {
            doc.put(String.valueOf(field.getKey()), field.getValue());
        }
        return Json.obj("patternId", pattern.id, "label", pattern.label, "patternStatus", pattern.status,
                "usages", pattern.usages, "lastUsage", pattern.lastUsage == null ? null : BankData.formatDate(pattern.lastUsage),
                "doc", doc);
    }

    static Object savePattern(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String label = call.param("label");
        final String type = call.required("document_type").toLowerCase(Locale.ROOT);
        final Map<?, ?> doc;
        try {
            doc = (Map<?, ?>) Json.parse(call.required("document"));
        } catch (RuntimeException e) {
            throw BankError.invalidParameter("document");
        }
        if (label == null || label.trim().isEmpty()) {
            return Json.obj("responseCode", "-1", "checkResult",
                    Json.list(List.of(DocApi.check("label", "Не задано название шаблона"))));
        }
        synchronized (call.data) {
            final Patterns patterns = patterns(call.data);
            Pattern pattern;
            if (call.param("pattern_id") != null) {
                pattern = find(patterns, user, call.param("pattern_id"));
                pattern.type = type;
                pattern.label = label.trim();
                pattern.doc = doc;
            } else {
                pattern = new Pattern(patterns.nextId++, user.login, type, label.trim(), doc);
                patterns.list.add(pattern);
            }
            return Json.obj("responseCode", "1", "pattern", json(pattern));
        }
    }

    static Object deletePattern(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            final Patterns patterns = patterns(call.data);
            patterns.list.remove(find(patterns, user, call.required("pattern_id")));
            return Json.obj("responseCode", "1");
        }
    }

    private static Pattern find(Patterns patterns, BankData.User user, String id) throws BankError {
        for (Pattern pattern : patterns.list) {
            if (pattern.login.equalsIgnoreCase(user.login) && String.valueOf(pattern.id).equals(id)) {
                return pattern;
            }
        }
        throw BankError.invalidParameter("pattern_id");
    }

    /** A prepared document was made from the client's template: one more use. */
    static void patternUsed(BankData data, BankData.User user, long patternId) {
        for (Pattern pattern : patterns(data).list) {
            if (pattern.id == patternId && pattern.login.equalsIgnoreCase(user.login)) {
                pattern.usages++;
                pattern.lastUsage = Instant.now();
            }
        }
    }
}
