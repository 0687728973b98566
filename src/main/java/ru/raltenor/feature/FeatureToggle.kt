/*
 * Known features, each paired with the server name that findByDesc matches case-insensitively.
 */
package ru.raltenor.feature

enum class FeatureToggle (val desc : String) {
    ACCRUALS("charge"),
    CLAIMS("statement"),
    VIRT_CARD("virt_card"),
    PROFILE_STATEMENT("profile_statement"),
    CARD_PAY("card_pay"),
    ME2ME("me2me"),
    UNKNOWN("not_realized");
}
