/*
 * The default toJson builds a new default Gson on each call and serializes the object's fields.
 */
package ru.raltenor.plugin.model

import com.google.gson.Gson

interface JsonConvertible {
    fun toJson(): String = Gson().toJson(this)
}
