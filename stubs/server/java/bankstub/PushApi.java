/*
 * Stand-in for the bank's REST server, which can't be had here: push notifications of the clients.
 *   POST Notification/subscribe/1.0, subscribe_force/1.0  ticket, uid, push_token, topic, phone_name
 *                                  -> {"responseCode":"1"} (this device's token becomes the push target),
 *                                  "0" for a client push is not available to
 *   POST Notification/packets/1.0  ticket, uid, [account code | card id] -> {"responseCode":"1",
 *                                  "notificationList":[{id, type, description, phone, state 0/1}]}
 *                                  (the states of the client's packets, of one account's or one card's)
 *   POST Notification/accounts/1.0 -> {"responseCode":"1","accountList":[{code, classified, currency}]}
 *   POST Notification/cards/1.0    -> {"responseCode":"1","cardList":[{id, accClassified, number}]}
 *                                  (the client's open current/card accounts and active cards)
 *   POST Notification/events/1.0   ticket, uid, pack_id -> {"responseCode":"1","header":{title, description},
 *                                  "eventResponses":[{category, name, rusText, engText}]}
 *   POST Notification/confirm/1.0  push_id, ib_push_id, push_token, uid -> {"responseCode":"1"} (delivery kept)
 *   Documents (DocApi rules): ib_req_push_activate {action SUBSCRIBE|UNSUBSCRIBE, token, duid, ...}
 *   turns push on for this device (or off) when sent; ib_req_sms_phone {clientRows, accountRows,
 *   cardRows [{packId, enabled, accClf, cardId}]} sets the packets' states when sent.
 * The login's pushAvailable, pushActive and thisPushTarget come from here (loginFields). The seed:
 * ivanov may have push (pushAvailable 1), petrova not; three packets, the client's "Вход в
 * мобильный банк" on. Shapes as io.resp.PushPacketsResponse, PushAccountsResponse,
 * PushCardsResponse, PushEventsResponse and the documents' io.resp.PushActivate / PushPacketDoc.
 */
package bankstub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PushApi {

    public static final String TYPE_ACTIVATE = "ib_req_push_activate";
    public static final String TYPE_PACKETS = "ib_req_sms_phone";

    /** The bank's packets: id, name, events {category, name, text}. */
    private static final Object[][] PACKETS = {
            {1, "Вход в мобильный банк", new String[][]{{"Безопасность", "Вход", "Выполнен вход в мобильный банк"}}},
            {2, "Операции по счету", new String[][]{{"Счета", "Зачисление", "Зачисление на счет"}, {"Счета", "Списание", "Списание со счета"}}},
            {3, "Операции по карте", new String[][]{{"Карты", "Покупка", "Покупка по карте"}, {"Карты", "Снятие наличных", "Снятие наличных в банкомате"}}},
    };

    /** Each client's push state: whether push is on, its target device and token, packet states. */
    public static final class Client {
        public boolean available;
        public boolean active;
        public String targetUid;
        public String token;
        /** "client", "account CLF" or "card ID" with " packId" to on or off. */
        public final Map<String, Boolean> packets = new HashMap<>();
    }

    /** A delivery the app confirmed: push_id, ib_push_id, push_token, uid. */
    public static final class Delivery {
        public final String pushId;
        public final String ibPushId;
        public final String token;
        public final String uid;

        Delivery(String pushId, String ibPushId, String token, String uid) {
            this.pushId = pushId;
            this.ibPushId = ibPushId;
            this.token = token;
            this.uid = uid;
        }
    }

    public static final class Data {
        final Map<String, Client> clients = new HashMap<>();
        public final List<Delivery> delivered = new ArrayList<>();

        Data(BankData data) {
            client("ivanov").available = true;
            client("ivanov").packets.put("client 1", true);
        }

        public synchronized Client client(String login) {
            return clients.computeIfAbsent(login.toLowerCase(Locale.ROOT), key -> new Client());
        }
    }

    static void register(BankServer server) {
        DocApi.rule(TYPE_ACTIVATE, PushApi::prepareActivate);
        DocApi.rule(TYPE_PACKETS, PushApi::preparePackets);
        server.route("POST", "Notification/subscribe/1.0", PushApi::subscribe);
        server.route("POST", "Notification/subscribe_force/1.0", PushApi::subscribe);
        server.route("POST", "Notification/packets/1.0", PushApi::packets);
        server.route("POST", "Notification/accounts/1.0", PushApi::accounts);
        server.route("POST", "Notification/cards/1.0", PushApi::cards);
        server.route("POST", "Notification/events/1.0", PushApi::events);
        server.route("POST", "Notification/confirm/1.0", PushApi::confirm);
    }

    private static Data data(BankData data) {
        return data.part(Data.class, Data::new);
    }

    /** The login answer's push fields for the client on the device uid. */
    static Map<String, Object> loginFields(BankData bank, BankData.User user, String uid) {
        final Data data = data(bank);
        synchronized (data) {
            final Client client = data.client(user.login);
            return Json.obj("pushAvailable", client.available ? 1 : 0,
                    "pushActive", String.valueOf(client.active),
                    "thisPushTarget", String.valueOf(client.active && uid != null && uid.equals(client.targetUid)));
        }
    }

    static Object subscribe(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String token = call.required("push_token");
        final Data data = data(call.data);
        synchronized (data) {
            final Client client = data.client(user.login);
            if (!client.available) {
                return Json.obj("responseCode", "0");
            }
            client.active = true;
            client.token = token;
            client.targetUid = call.param("uid");
        }
        return Json.obj("responseCode", "1");
    }

    static Object packets(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        String scope = "client";
        if (call.param("account") != null) {
            final BankData.Account account = user.account(call.param("account"));
            if (account == null) {
                throw BankError.invalidParameter("account");
            }
            scope = "account " + account.id;
        } else if (call.param("card") != null) {
            final BankData.Card card = card(user, call.param("card"));
            if (card == null) {
                throw BankError.invalidParameter("card");
            }
            scope = "card " + card.id;
        }
        final List<Object> list = new ArrayList<>();
        final Data data = data(call.data);
        synchronized (data) {
            final Client client = data.client(user.login);
            for (Object[] packet : PACKETS) {
                list.add(Json.obj("id", packet[0], "type", "PUSH", "description", packet[1], "phone", user.phone,
                        "state", Boolean.TRUE.equals(client.packets.get(scope + " " + packet[0])) ? 1 : 0));
            }
        }
        return Json.obj("responseCode", "1", "notificationList", list);
    }

    static Object accounts(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final List<Object> list = new ArrayList<>();
        for (BankData.Account account : user.accounts) {
            if (!BankData.TYPE_DEPOSIT.equals(account.type)) {
                list.add(Json.obj("code", account.code, "classified", account.id, "currency", account.currency));
            }
        }
        return Json.obj("responseCode", "1", "accountList", list);
    }

    static Object cards(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final List<Object> list = new ArrayList<>();
        for (BankData.Account account : user.accounts) {
            for (BankData.Card card : account.cards) {
                if (!card.archived && card.isActive(today)) {
                    list.add(Json.obj("id", card.id, "accClassified", account.id, "number", card.maskedNumber()));
                }
            }
        }
        return Json.obj("responseCode", "1", "cardList", list);
    }

    static Object events(BankServer.Call call) throws BankError {
        call.user();
        final String packId = call.required("pack_id");
        for (Object[] packet : PACKETS) {
            if (String.valueOf(packet[0]).equals(packId)) {
                final List<Object> events = new ArrayList<>();
                for (String[] event : (String[][]) packet[2]) {
                    events.add(Json.obj("category", event[0], "name", event[1], "rusText", event[2], "engText", event[1]));
                }
                return Json.obj("responseCode", "1",
                        "header", Json.obj("title", packet[1], "description", "Уведомления пакета «" + packet[1] + "»"),
                        "eventResponses", events);
            }
        }
        throw BankError.invalidParameter("pack_id");
    }

    static Object confirm(BankServer.Call call) throws BankError {
        final Data data = data(call.data);
        synchronized (data) {
            data.delivered.add(new Delivery(call.required("push_id"), call.param("ib_push_id"),
                    call.param("push_token"), call.param("uid")));
        }
        return Json.obj("responseCode", "1");
    }

    /** Push on (SUBSCRIBE, with this device's token) or off (UNSUBSCRIBE) once the document is sent. */
    static BankData.Document prepareActivate(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final String action = String.valueOf(doc.get("action"));
        final boolean on = "SUBSCRIBE".equals(action);
        final Object token = doc.get("token");
        final Data data = data(call.data);
        synchronized (data) {
            if (!data.client(user.login).available) {
                throw new DocApi.Refusal("action", "Push-уведомления для вас недоступны");
            }
        }
        if (!on && !"UNSUBSCRIBE".equals(action)) {
            throw new DocApi.Refusal("action", "Неизвестное действие");
        }
        if (on && (token == null || String.valueOf(token).isEmpty())) {
            throw new DocApi.Refusal("token", "Устройство не зарегистрировано для push-уведомлений");
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_ACTIVATE, null, BigDecimal.ZERO, null);
        document.doc.putAll(Json.obj("action", action, "token", token, "duid", doc.get("duid"),
                "deviceType", doc.get("deviceType"), "phoneName", doc.get("phoneName")));
        final String uid = call.param("uid");
        document.effect = () -> {
            synchronized (data) {
                final Client client = data.client(user.login);
                client.active = on;
                client.token = on ? String.valueOf(token) : null;
                client.targetUid = on ? uid : null;
            }
            return Json.obj();
        };
        return document;
    }

    /** Packet states for the client, accounts (accClf) and cards (cardId), set once the document is sent. */
    static BankData.Document preparePackets(BankServer.Call call, BankData.User user, Map<?, ?> doc) throws DocApi.Refusal {
        final Map<String, Boolean> states = new HashMap<>();
        final Set<String> accounts = new HashSet<>();
        final Set<String> cards = new HashSet<>();
        for (BankData.Account account : user.accounts) {
            accounts.add(String.valueOf(account.id));
            for (BankData.Card card : account.cards) {
                cards.add(String.valueOf(card.id));
            }
        }
        for (String rows : new String[]{"clientRows", "accountRows", "cardRows"}) {
            if (!(doc.get(rows) instanceof List)) {
                continue;
            }
            for (Object item : (List<?>) doc.get(rows)) {
                final Map<?, ?> row = (Map<?, ?>) item;
                final String packId = row.get("packId") instanceof BigDecimal ? ((BigDecimal) row.get("packId")).toPlainString() : null;
                if (packId == null || Integer.parseInt(packId) < 1 || Integer.parseInt(packId) > PACKETS.length) {
                    throw new DocApi.Refusal(rows, "Неизвестный пакет уведомлений");
                }
                final String scope;
                if ("cardRows".equals(rows)) {
                    scope = "card " + row.get("cardId");
                    if (!cards.contains(String.valueOf(row.get("cardId")))) {
                        throw new DocApi.Refusal(rows, "Карта не найдена");
                    }
                } else if ("accountRows".equals(rows)) {
                    scope = "account " + row.get("accClf");
                    if (!accounts.contains(String.valueOf(row.get("accClf")))) {
                        throw new DocApi.Refusal(rows, "Счет не найден");
                    }
                } else {
                    scope = "client";
                }
                states.put(scope + " " + packId, Boolean.TRUE.equals(row.get("enabled")));
            }
        }
        final BankData.Document document = call.data.addDocument(user, TYPE_PACKETS, null, BigDecimal.ZERO, null);
        document.doc.putAll(Json.obj("clientRows", doc.get("clientRows"), "accountRows", doc.get("accountRows"),
                "cardRows", doc.get("cardRows")));
        final Data data = data(call.data);
        document.effect = () -> {
            synchronized (data) {
                data.client(user.login).packets.putAll(states);
            }
            return Json.obj();
        };
        return document;
    }

    private static BankData.Card card(BankData.User user, String id) {
        for (BankData.Account account : user.accounts) {
            for (BankData.Card card : account.cards) {
                if (String.valueOf(card.id).equals(id)) {
                    return card;
                }
            }
        }
        return null;
    }
}
