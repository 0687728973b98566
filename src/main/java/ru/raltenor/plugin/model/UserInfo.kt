/*
 * A null fullName or featureToggles is left out of the JSON by default Gson.
 */
package ru.raltenor.plugin.model

import ru.raltenor.io.resp.FeatureToggleItem

data class UserInfo(
    val login: String,
    val fullName: String?,
    val featureToggles: List<FeatureToggleItem>?
) : JsonConvertible
