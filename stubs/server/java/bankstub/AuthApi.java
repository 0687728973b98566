/*
 * Stand-in for the bank's REST server, which can't be had here: login, logout and session ping.
 *   POST   Auth/ticket/7.0  login, password, uid -> LoginResponse (ticket, clientInfo, accounts, ...)
 *   DELETE Auth/ticket/7.0  ticket, uid          -> {} (session ended)
 *   POST   Auth/ping/1.0    ticket, uid          -> {} (session kept), errorCode 5 once it has ended
 *   POST   Settings/change_password/1.0  ticket, login, password, new_password, confirm_password
 *   POST   Settings/change_login/1.0     ticket, login, password, new_login, confirm_login
 *   POST   Settings/session_timeout/1.0  ticket, session_timeout (seconds, 15 min to 8 h)
 *          -> {"responseCode":"1"}, or "-1" with checkResult [{errorMessage, badItem}] when refused
 * Shapes as io.handlers.GetAuthHandler, DeleteAuthHandler, PingExecutor and GetChange*Handler parse them.
 */
package bankstub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AuthApi {

    private AuthApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Auth/ticket/7.0", AuthApi::login);
        server.route("DELETE", "Auth/ticket/7.0", AuthApi::logout);
        server.route("POST", "Auth/ping/1.0", AuthApi::ping);
        server.route("POST", "Settings/change_password/1.0", call -> settingsAnswer(call.data.changePassword(
                call.user(), call.param("login"), call.param("password"), call.required("new_password"), call.param("confirm_password"))));
        server.route("POST", "Settings/change_login/1.0", call -> settingsAnswer(call.data.changeLogin(
                call.user(), call.param("login"), call.param("password"), call.required("new_login"), call.param("confirm_login"))));
        server.route("POST", "Settings/session_timeout/1.0", call -> settingsAnswer(call.data.setSessionTimeout(
                call.user(), call.required("session_timeout"))));
    }

    /** A settings change: done ("1"), or refused ("-1") with the reason as the app's checkResult. */
    static Object settingsAnswer(String[] refusal) {
        return refusal == null ? Json.obj("responseCode", "1") : Json.obj("responseCode", "-1",
                "checkResult", Json.list(List.of(Json.obj("errorMessage", refusal[1], "badItem", refusal[0]))));
    }

    static Object login(BankServer.Call call) throws BankError {
        final String login = call.required("login");
        final String password = call.required("password");
        final BankData data = call.data;
        return ticket(data, data.login(login, password, call.param("uid")));
    }

    /** The LoginResponse of a newly opened session (also for BiometricApi's touch login). */
    static Object ticket(BankData data, BankData.Session session) {
        synchronized (data) {
            final BankData.User user = data.user(session.login);
            final List<Object> messages = new ArrayList<>();
            for (String[] message : user.logonMessages) {
                messages.add(Json.obj("title", message[0], "message", message[1]));
            }
            final List<Object> denied = new ArrayList<>();
            for (String feature : user.deniedFeatures) {
                denied.add(Json.obj("featureName", feature, "isFeatureDeny", true, "featureDeny", 1));
            }
            final Map<String, Object> clientInfo = Json.obj(
                    "fullName", user.fullName,
                    "sessionTimeout", data.sessionTimeoutSec(user),
                    "payName", user.payName,
                    "rezident", user.resident,
                    "nextDocNumber", user.nextDocNumber,
                    "inn", user.inn,
                    "newsCount", PrivateNewsApi.unread(data, user));
            final Map<String, Object> answer = Json.obj(
                    "ticket", session.ticket,
                    "login", user.login,
                    "clientInfo", clientInfo,
                    "accounts", StatementApi.accounts(user),
                    "featureDenyList", denied,
                    "featureCardPayList", new ArrayList<>(),
                    "logonMessages", messages.isEmpty() ? null : messages,
                    "languageRU", String.valueOf(user.languageRu),
                    "forcePushStatus", 0,
                    "pinChangeNeededCount", pinChangeNeededCount(user),
                    "hasWesternUnionCountry", String.valueOf(user.westernUnionCountry),
                    "unpaidCharges", 0);
            answer.putAll(PushApi.loginFields(data, user, session.uid));
            return answer;
        }
    }

    static Object logout(BankServer.Call call) throws BankError {
        final String ticket = call.param("ticket");
        if (ticket == null || ticket.isEmpty()) {
            throw BankError.authorizationRequired();
        }
        if (!call.data.logout(ticket)) {
            throw BankError.sessionExpired();
        }
        return Json.obj();
    }

    static Object ping(BankServer.Call call) throws BankError {
        call.session();
        return Json.obj();
    }

    static int pinChangeNeededCount(BankData.User user) {
        int count = 0;
        final LocalDate today = LocalDate.now(BankData.ZONE);
        for (BankData.Account account : user.accounts) {
            for (BankData.Card card : account.cards) {
                if (!card.archived && card.pinChangeNeeded && !card.isExpired(today)) {
                    count++;
                }
            }
        }
        return count;
    }
}
