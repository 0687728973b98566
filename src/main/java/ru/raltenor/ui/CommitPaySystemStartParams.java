package ru.raltenor.ui;

/**
 * Start parameters for {@link CommitPaySystemFragment} ({@link CommitPaySystemActivity}).
 */
public class CommitPaySystemStartParams {
    /** URL of first redirect that launched payment system. */
    public String startUrl;

    /** Widget Id that is to receive back result. */
    public int widgetId;
}
