/*
 * Maps numeric generator status codes 0 to 2 to constants holding a text resource and a derived
 * color.
 */
package ru.raltenor.io.resp;

import ru.raltenor.R;

public enum CodeGeneratorStatus {

    ACTIVE(0, R.string.aktiven),
    BLOCK(1, R.string.zablokirovan),
    NEW(2, R.string.ne_aktiven);

    public int textInfoResId;
    public int statusCode;

    CodeGeneratorStatus(int statusCode, int textInfoResId) {
        this.statusCode = statusCode;
        this.textInfoResId = textInfoResId;
    }

    /**
     * Null gives null, and any other unmatched code throws RuntimeException.
     */
    public static CodeGeneratorStatus fromStatusCode(Integer statusCode) {
        if (statusCode == null) return null;
        for (CodeGeneratorStatus status : CodeGeneratorStatus.values()) {
            if (status.getStatusCode() == statusCode) return status;
        }
        throw new RuntimeException("Неподдерживаемый статус карты " + statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only ACTIVE is green; BLOCK and NEW are both red.
     */
    public int getStatusColor() {
        if (ACTIVE.equals(this)) {
            return R.color.green;
        } else {
            return R.color.red;
        }
    }

    public int getTextInfoResId() {
        return textInfoResId;
    }

    public boolean isBlocked() {
        return BLOCK.equals(this);
    }
}
