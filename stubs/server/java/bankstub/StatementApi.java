/*
 * Stand-in for the bank's REST server, which can't be had here: the client's accounts and cards.
 *   POST Statement/acc_list/6.0  ticket, uid -> {"accounts":[{"account":{...},"cards":[...]}]}
 * Balances are computed from the account's funds, credit line and holds; card states from the
 * bank's state and the expiry date. Shapes as io.handlers.GetAccountsHandler parses them
 * (io.resp.AccsAccCardsItem, AccsAccItem, AccsCardItem); the login answer carries the same list.
 */
package bankstub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StatementApi {

    private StatementApi() {
    }

    static void register(BankServer server) {
        server.route("POST", "Statement/acc_list/6.0", StatementApi::accountList);
    }

    static Object accountList(BankServer.Call call) throws BankError {
        final BankData.User user = call.user();
        synchronized (call.data) {
            return Json.obj("accounts", accounts(user));
        }
    }

    /** The client's accounts with their cards, as AccsAccCardsItem[]. */
    static List<Object> accounts(BankData.User user) {
        final LocalDate today = LocalDate.now(BankData.ZONE);
        final List<Object> out = new ArrayList<>();
        for (BankData.Account account : user.accounts) {
            final List<Object> cards = new ArrayList<>();
            int archived = 0;
            int pinChangeNeeded = 0;
            for (BankData.Card card : account.cards) {
                if (card.archived) {
                    archived++;
                    continue;
                }
                if (card.pinChangeNeeded && !card.isExpired(today)) {
                    pinChangeNeeded++;
                }
                cards.add(card(account, card, today));
            }
            final Map<String, Object> item = Json.obj(
                    "code", account.code,
                    "currency", account.currency,
                    "balance", account.balance().toPlainString(),
                    "otb", account.otb().toPlainString(),
                    "debt", account.debt().toPlainString(),
                    "type", account.type,
                    "credit", account.credit,
                    "openDate", BankData.formatDate(account.openDate),
                    "classified", account.id,
                    "cashOnly", account.cashOnly,
                    "archivedCardsCount", String.valueOf(archived),
                    "pinChangeNeededCount", pinChangeNeeded);
            out.add(Json.obj("account", item, "cards", cards.isEmpty() ? null : cards));
        }
        return out;
    }

    static Map<String, Object> card(BankData.Account account, BankData.Card card, LocalDate today) {
        final int status = card.statusCode(today);
        return Json.obj(
                "id", card.id,
                "accountCode", account.code,
                "number", card.maskedNumber(),
                "type", card.type,
                "paySystem", card.paySystem,
                "dateOfExpire", card.expiry.format(BankData.CARD_DATE_FORMAT),
                "validFrom", card.validFrom.format(BankData.CARD_DATE_FORMAT),
                "embossedName", card.embossedName,
                "active", card.isActive(today),
                "virtual", card.virtual,
                "expired", card.isExpired(today),
                "supplementary", card.supplementary,
                "photo", card.photo,
                "statusCode", status,
                "statusDesc", statusDescription(status),
                "depName", card.depName,
                "accClassified", account.id,
                "isDisplayCard", card.displayCard,
                "codeGenStatus", card.codeGenStatus,
                "pinChangeNeeded", card.pinChangeNeeded,
                "pinChangePossible", card.pinChangePossible && card.isActive(today),
                "pinChangeInProgress", card.pinChangeInProgress);
    }

    static String statusDescription(int status) {
        switch (status) {
            case BankData.CARD_ACTIVE:
                return "Действует";
            case BankData.CARD_RUNOUT:
                return "Истекает срок действия";
            case BankData.CARD_NEW:
                return "Не получена";
            case BankData.CARD_BLOCKED:
            case BankData.CARD_BLOCKED_LONG_TIME:
                return "Заблокирована";
            case BankData.CARD_EXPIRED:
                return "Срок действия истек";
            case BankData.CARD_DESTROYED:
                return "Уничтожена";
            case BankData.CARD_DENY_DEBIT:
                return "Запрет расходных операций";
            case -1:
                return "Дефектная";
            default:
                return "Прочее";
        }
    }
}
