/*
 * Two-outcome callback: onSuccess with no data, or onError carrying a message.
 */
package ru.raltenor.service.local;

public interface InitDiscountsResultCallback {
    void onSuccess();
    void onError(String message);
}
