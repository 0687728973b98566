/*
 * Stand-in for the bank's REST server, which can't be had here: sign-in and confirmation with the
 * device's biometric key.
 *   POST Auth/public_key/1.0          ticket, login, key_data, uid -> {} (the client's public key for
 *                                     this device is kept; key_data is Base64 URL-safe X.509, with line breaks)
 *   POST Auth/touch_ticket/1.0        login, salt, signature, uid -> LoginResponse as Auth/ticket/7.0
 *                                     (session opened) once the SHA256withRSA signature of the salt's
 *                                     UTF-8 bytes checks with the key kept for (login, uid), else error 6
 *   POST Auth/check_touch_ticket/1.0  ticket, login, salt, signature, uid -> {"responseCode":"1"}, or "-1"
 *                                     with restCount; the session's pending document then takes the salt
 *                                     as its password on Doc/send/1.0 (DocApi asks touchConfirmed)
 * Shapes as io.handlers.PostPublicKeyHandler, GetAuthHandler and the check of
 * AuthCheckTouchTicketExecutor (io.resp.CheckPasswordResponse) parse them.
 */
package bankstub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BiometricApi {

    private BiometricApi() {
    }

    /** The device keys of the clients and the salts checked for pending documents. */
    public static final class Data {
        /** "login uid" to the public key enrolled on that device. */
        final Map<String, PublicKey> keys = new HashMap<>();
        /** Pending document to the salt whose signature was checked for it. */
        final Map<BankData.Document, String> checkedSalts = new HashMap<>();

        Data(BankData data) {
        }

        public synchronized boolean hasKey(String login, String uid) {
            return keys.containsKey(key(login, uid));
        }

        /** Forgets the client's device keys, as when biometric sign-in is switched off at the bank. */
        public synchronized void removeKeys(String login) {
            keys.keySet().removeIf(key -> key.startsWith(login.toLowerCase(Locale.ROOT) + " "));
        }
    }

    static void register(BankServer server) {
        server.route("POST", "Auth/public_key/1.0", BiometricApi::publicKey);
        server.route("POST", "Auth/touch_ticket/1.0", BiometricApi::touchTicket);
        server.route("POST", "Auth/check_touch_ticket/1.0", BiometricApi::checkTouchTicket);
    }

    static Object publicKey(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        final String login = call.required("login");
        if (!user.login.equalsIgnoreCase(login)) {
            throw BankError.invalidParameter("login");
        }
        final PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(call.required("key_data"))));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw BankError.invalidParameter("key_data");
        }
        final Data data = call.data.part(Data.class, Data::new);
        synchronized (data) {
            data.keys.put(key(user.login, call.param("uid")), key);
        }
        return Json.obj();
    }

    static Object touchTicket(BankServer.Call call) throws BankError {
        final BankData.User user = call.data.user(call.required("login"));
        if (user == null || user.locked || !verified(call, user.login)) {
            throw BankError.invalidLogin();
        }
        return AuthApi.ticket(call.data, call.data.openSession(user, call.param("uid")));
    }

    static Object checkTouchTicket(BankServer.Call call) throws BankError {
        final BankData.Session session = call.session();
        final BankData.User user = call.user();
        synchronized (call.data) {
            final BankData.Document document = session.pending;
            if (document == null) {
                throw new BankError(BankError.INVALID_PARAMETERS, "Нет документа, ожидающего подтверждения");
            }
            if (user.login.equalsIgnoreCase(call.param("login")) && verified(call, user.login)) {
                final Data data = call.data.part(Data.class, Data::new);
                synchronized (data) {
                    data.checkedSalts.put(document, call.param("salt"));
                }
                return Json.obj("responseCode", "1");
            }
            document.passwordAttemptsLeft--;
            return Json.obj("responseCode", "-1", "restCount", document.passwordAttemptsLeft);
        }
    }

    /** Whether the password sent for a pending document is the salt checked for it by a device key. */
    public static boolean touchConfirmed(BankData data, BankData.Document document, String password) {
        final Data part = data.part(Data.class, Data::new);
        synchronized (part) {
            return password != null && password.equals(part.checkedSalts.get(document));
        }
    }

    /** Checks the call's signature of its salt with the key kept for the login on the call's device. */
    private static boolean verified(BankServer.Call call, String login) throws BankError {
        final Data data = call.data.part(Data.class, Data::new);
        final PublicKey key;
        synchronized (data) {
            key = data.keys.get(key(login, call.param("uid")));
        }
        if (key == null) {
            return false;
        }
        try {
            final Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(call.required("salt").getBytes(StandardCharsets.UTF_8));
            return signature.verify(decode(call.required("signature")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Base64 URL-safe with line breaks, as android.util.Base64.URL_SAFE writes it. */
    private static byte[] decode(String value) {
        return Base64.getUrlDecoder().decode(value.replaceAll("\\s", ""));
    }

    private static String key(String login, String uid) {
        return login.toLowerCase(Locale.ROOT) + " " + uid;
    }
}
