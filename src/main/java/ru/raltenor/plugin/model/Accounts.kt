/*
 * Wraps an account item list so it serializes to JSON through Gson.
 */
package ru.raltenor.plugin.model

import ru.raltenor.io.resp.AccsAccItem

data class Accounts(
    val accounts: List<AccsAccItem>
): JsonConvertible
