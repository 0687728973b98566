/*
 * Parcelable status read from text by getByName, which matches desc case-insensitively and returns
 * UNKNOWN for any other input.
 */
package ru.raltenor.feature

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class RegularPaymentToggleStatus(val desc: String) : Parcelable {
    GONE("GONE"),
    DISABLE("DISABLE"),
    ENABLE("ENABLE"),
    UNKNOWN("");

    companion object {
        fun getByName(name: String): RegularPaymentToggleStatus {
            values().forEach {
                if (it.desc.equals(name, true)) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
