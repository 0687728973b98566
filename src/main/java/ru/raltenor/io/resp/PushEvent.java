package ru.raltenor.io.resp;

/**
 * Типичный элемент заполнения списка событий для уведомления на mobile device
 *
 */
public class PushEvent {
    /**
     * One event row of the notification list, with Russian and English texts side by side.
     */
    public String category;
    public String name;
    public String rusText;
    public String engText;
}
