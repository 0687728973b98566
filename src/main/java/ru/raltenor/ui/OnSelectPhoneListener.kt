package ru.raltenor.ui

/**
 * Callback for phone selection; only the failure case is declared.
 */
interface OnSelectPhoneListener {
    /**
     * срабатывает, когда телефон выбрать не удалось
     */
    fun onError()

}
