/*
 * Holds seven required non-null values and serializes them through the inherited toJson.
 */
package ru.raltenor.plugin.model

data class OpenCardData(
    val code: String,
    val currency: String,
    val type: Int,
    val otb: Double,
    val isVirtual: Boolean,
    val credit: Boolean,
    val cashOnly: Boolean
) : JsonConvertible
