package ru.raltenor.plugin.model

/**
 * Данные сессии
 */
data class SessionCredentials(
    val ticket: String?,
    val uid: String,
    val baseUrl: String
): JsonConvertible
