/*
 * Process-wide set of features the server has denied. Any feature outside that set is available,
 * which includes the case where the set was never filled. setAvailableToggles replaces the set
 * from a server list. saveToggles and restoreToggles carry it through a Bundle by enum name.
 * restoreToggles applies only while the set is still null.
 */
package ru.raltenor.feature

import android.os.Bundle
import kotlin.jvm.JvmStatic
import ru.raltenor.io.resp.FeatureToggleItem

@Suppress("UNCHECKED_CAST")
object FeatureTogglesHolder {
    private var deniedToggles: MutableSet<FeatureToggle>? = null
    private const val TOGGLE_LIST = "TOGGLE_LIST"

    @JvmStatic
    private fun findByDesc(desc: String): FeatureToggle {
        FeatureToggle.values().forEach {
            if (it.desc.equals(desc, ignoreCase = true)) {
                return it
            }
        }
        return FeatureToggle.UNKNOWN
    }

    fun isInitialized(): Boolean = deniedToggles != null

    @JvmStatic
    fun isFeatureAvailable(toggle: FeatureToggle): Boolean {
        return !(deniedToggles?.contains(toggle) ?: false);
    }

    @JvmStatic
    fun restoreToggles(bundle: Bundle) {
        if (deniedToggles == null) {
            bundle.getStringArrayList(TOGGLE_LIST)?.map {
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // constant.
                FeatureToggle.valueOf(it)
            }?.toMutableSet()?.let{
                deniedToggles = it
            }
        }
    }

    @JvmStatic
    fun saveToggles(bundle: Bundle) {
        deniedToggles?.map {
            it.name
        }?.toList()?.let {
            bundle.putStringArrayList(TOGGLE_LIST, ArrayList(it))
        }
    }

    @JvmStatic
    fun setAvailableToggles(toggles: Array<FeatureToggleItem>?) {
        deniedToggles = mutableSetOf()
        toggles?.forEach {
            if (it.isFeatureDeny) {
                // Names that match no constant map to UNKNOWN, so several of them become one
                // entry.
                deniedToggles!!.add(findByDesc(it.featureName))
            }
        }
    }
}
