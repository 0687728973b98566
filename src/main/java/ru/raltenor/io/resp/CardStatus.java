/*
 * Maps numeric card status codes to constants, each holding a display text resource. Color and
 * validity checks are derived from the constant itself.
 */
package ru.raltenor.io.resp;

import ru.raltenor.R;

public enum CardStatus {

    NOVISIBLE(-1, R.string.status_code_defective),
    ACTIVE(0, R.string.status_code_valid),
    RUNOUT(1, R.string.status_code_expires_in_2_months),
    NEW(2, R.string.status_code_not_received),
    BLOCK(3, R.string.status_code_blocked_recently),
    EXPIRED(4, R.string.status_code_expired),
    /**
     * Code 30 breaks the running sequence. fromStatusCode matches by code, not position, so
     * constant order does not matter there.
     */
    DENY_DEBIT(30, R.string.status_code_deny_debit),
    DESTORYED(5, R.string.status_code_is_destroyed),
    BLOCK_LONG_TIME(6, R.string.status_code_blocked_long_time),
    OTHER(7, R.string.status_code_other);

    public int textInfoResId;
    public int statusCode;

    CardStatus(int statusCode, int textInfoResId) {
        this.statusCode = statusCode;
        this.textInfoResId = textInfoResId;
    }

    /**
     * Linear search over all constants; the int == Integer comparison unboxes and compares values.
     * Null gives null, and an unmatched code such as 8 throws RuntimeException rather than mapping
     * to OTHER.
     */
    public static CardStatus fromStatusCode(Integer statusCode) {
        if (statusCode == null) return null;

        for (CardStatus status : CardStatus.values()) {
            if (status.getStatusCode() == statusCode) return status;
        }

        throw new RuntimeException("Неподдерживаемый статус карты " + statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A null status makes fromStatusCode return null, so this call then throws
     * NullPointerException.
     */
    public static int getStatusColor(Integer status) {
        return fromStatusCode(status).getStatusColor();
    }

    /**
     * Only ACTIVE and RUNOUT are green; NEW passes isValidCard yet is red.
     */
    public int getStatusColor() {
        if (ACTIVE.equals(this) || RUNOUT.equals(this)) {
            return R.color.green;
        }

        return R.color.red;
    }

    public int getTextInfoResId() {
        return textInfoResId;
    }

    public boolean isBlocked() {
        return BLOCK.equals(this) || BLOCK_LONG_TIME.equals(this);
    }

    public boolean isDebitBlocked() {
        return DENY_DEBIT.equals(this);
    }

    public boolean isValidCard() {
        return ACTIVE.equals(this) || RUNOUT.equals(this) || NEW.equals(this);
    }
}
