/*
 * Every property defaults to zero or null; Gson's default instance leaves null properties out of
 * the JSON.
 */
package ru.raltenor.plugin.model

data class CloseVirtCardParams(
    val id: Long = 0,
    val number: String? = null,
    val embossedName: String? = null,
    val dateOfExpire: String? = null,
    val photo: String? = null
) : JsonConvertible
