/*
 * Extension functions that toggle view visibility from a condition and fill text or date views
 * only when a value is present. goneIf and invisibleIf are the base helpers, and the date and text
 * helpers build on them. A separate function forces the bottom navigation shifting mode through
 * reflection and then refreshes every item.
 */
package ru.raltenor.core.extension

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Date

import ru.raltenor.core.widget.DateTimeView

/**
 * The condition runs once per call, so visibility does not follow later changes until the function
 * is called again.
 */
fun View.goneIf(c: () -> Boolean) {
    visibility = if (c()) View.GONE else View.VISIBLE
}

fun View.invisibleIf(c: () -> Boolean) {
    visibility = if (c()) View.INVISIBLE else View.VISIBLE
}

/**
 * The Long is treated as epoch milliseconds and wrapped in a Date.
 */
fun DateTimeView.timeOrGone(a: Long?) {
    goneIf { a == null }
    a?.let { setTime(Date(it)) }
}

fun DateTimeView.dateOrGone(a: Long?) {
    goneIf { a == null }
    a?.let { setDate(Date(it)) }
}

fun DateTimeView.timeOrGone(a: Date?) {
    goneIf { a == null }
    a?.let { setTime(it) }
}

fun DateTimeView.dateOrGone(a: Date?) {
    goneIf { a == null }
    a?.let { setDate(it) }
}

// utility function for text
fun TextView.textOrParentGone(text: Any?, c: () -> Boolean = { text == null || text == "" }) {
    // The cast throws if the view has no parent, so this needs an attached view.
    val parent = this.parent as View
    parent.goneIf { c() }

    // Non-null text is written even when a custom condition hides the parent; null keeps the old
    // text.
    if (text != null) {
        this.text = text.toString()
    }
}

// utility function for text
fun TextView.textOrGone(text: Any?, c: () -> Boolean = { text == null || text == "" }) {
    goneIf { c() }

    if (text != null) {
        this.text = text.toString()
    }
}

// utility function for text
fun <T> TextView.mapTextOrParentGone(text: T?, p: (T) -> Any, c: () -> Boolean = { text == null || text == "" }) {
    val parent = this.parent as View
    parent.goneIf { c() }
    // p is called only with a non-null value.
    text?.let { this.text = p(it).toString() }
}

// utility function for text
fun <T> TextView.mapTextOrGone(a: T?, p: (T) -> Any) {
    // Unlike the others, the hide condition is fixed and cannot be overridden.
    goneIf { a == null || a == "" }
    a?.let {
        this.text = p(it).toString()
    }
}

//toggles shifting mode through the menu view's private mShiftingMode field
@SuppressLint("RestrictedApi")
fun BottomNavigationView.setShiftingModeEnabled(enabled: Boolean) {
    // Expects the menu view as the first child; any other layout fails this cast.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        val shiftingMode = menuView::class.java.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, enabled)
        shiftingMode.isAccessible = false
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(enabled)

            // Re-applies each item's checked state from its menu data after its shifting flag
            // changes.
            item.setChecked(item.itemData.isChecked)
        }
    } catch (e: NoSuchFieldException) {
        // A missing field or failed access is only logged, and the loop over the items is never
        // reached.
        e.logE()
    } catch (e: IllegalAccessException) {
        e.logE()
    }
}
