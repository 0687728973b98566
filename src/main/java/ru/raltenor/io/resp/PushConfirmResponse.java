package ru.raltenor.io.resp;

/**
 * Push confirmation response; msgStatus decides expiry through isMessageExpired.
 */
public class PushConfirmResponse extends ResponseErrorCodeHolder {

    // Заголовок
    public String title;

    // Тескст сообщения
    public String message;

    // Текст лейбла для активации
    public String appLink;

    // Код состояния сообщения
    public String msgStatus;

    public static final String MESSAGE_EXPIRED = "expired";


    /**
     * Case-sensitive match against "expired"; a null msgStatus yields false, never an exception.
     */
    public boolean isMessageExpired() {
        return MESSAGE_EXPIRED.equals(msgStatus);
    }
}
