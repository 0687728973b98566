package ru.raltenor.ux.base;

public interface CheckSessionHandler {

    void sessionValid();
    void sessionNotExist();
    void sessionExpired();
    /**
     * Session ended because of a login from another device.
     */
    void sessionExpiredByLoginAnotherDevice(); // Сессия завершена из-за входа с другого устройства
}
