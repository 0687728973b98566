/*
 * Holds one process-wide set of per-category regular payment toggles, built from a response array
 * and carried across a Bundle. Lookups return the first toggle whose catId matches, and
 * statusByCategory falls back to ENABLE when the set is null or has no match.
 */
package ru.raltenor.feature

import android.os.Bundle

import ru.raltenor.io.resp.RegularPaymentFeatureToggleItem

@Suppress("MemberVisibilityCanBePrivate", "unused")
object RegularPaymentTogglesHolder {

    @JvmStatic
    fun statusByCategory(catId: Long): RegularPaymentToggleStatus =
        toggles?.firstOrNull { it.catId == catId }?.catStatus
            ?: RegularPaymentToggleStatus.ENABLE

    @JvmStatic
    fun setAvailableToggles(tog: Array<RegularPaymentFeatureToggleItem>?) {
        // A null array still yields an empty set, not null, so a later restoreToggles leaves it
        // untouched.
        toggles = mutableSetOf<RegularPaymentToggle>()
            .also { mutableSet ->
                tog?.forEach {
                    mutableSet.add(
                        RegularPaymentToggle(
                            it.catId,
                            RegularPaymentToggleStatus.getByName(it.catStatus),
                            it.reason
                        )
                    )
                }
            }
    }

    @JvmStatic
    fun saveToggles(bundle: Bundle) {
        toggles?.let {
            bundle.putParcelableArrayList(REGULAR_PAYMENT_TOGGLE_LIST, ArrayList(it))
        }
    }

    @JvmStatic
    fun restoreToggles(bundle: Bundle) {
        // Only fills an unset holder, so toggles already in memory win over the saved copy.
        if (toggles == null) {
            val list = bundle.getParcelableArrayList<RegularPaymentToggle>(REGULAR_PAYMENT_TOGGLE_LIST)
            toggles = list?.toMutableSet()
        }
    }

    @JvmStatic
    fun getToggle(catId: Long): RegularPaymentToggle? {
        return toggles?.firstOrNull { it.catId == catId }
    }

    @JvmField
    var toggles: MutableSet<RegularPaymentToggle>? = null
    const val REGULAR_PAYMENT_TOGGLE_LIST = "REGULAR_PAYMENT_TOGGLE_LIST"
}
