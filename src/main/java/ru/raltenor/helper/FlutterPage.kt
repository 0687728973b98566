/*
 * Lists the Flutter screens that native code can open by route.
 */
package ru.raltenor.helper

enum class FlutterPage {
    DOCUMENTS,
    ACCRUALS,
    CLOSE_ACCOUNT,
    OPEN_CARD,
    CLOSE_VIRT_CARD,
    UPDATE_PROFILE,
    ME2ME_SETTINGS,
    ME2ME_ONE_BANK,
    ME2ME_PAYMENT,
    ME2ME_TRANSFER;
}
