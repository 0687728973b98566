/*
 * Parcelable payment toggle: category id, its status, and an optional reason.
 */
package ru.raltenor.feature

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RegularPaymentToggle(val catId: Long, val catStatus: RegularPaymentToggleStatus, val reason: String?) : Parcelable
