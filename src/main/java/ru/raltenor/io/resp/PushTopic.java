package ru.raltenor.io.resp;

/**
 * Подписка и отмена подписки на обновления
 */
public class PushTopic {

    /**
     * Topic name used for push subscription.
     */
    public static final String IB = "IB";
}
