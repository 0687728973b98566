/*
 * Extension functions that swap the fragment shown in a container view and hide the soft keyboard.
 * The three replace helpers each choose a FragmentManager and back-stack flags, then funnel into
 * replaceFragment. replaceFragment may pop the top entry, skips the swap when the container
 * already holds the same class, and commits and executes the transaction at once.
 */
package ru.raltenor.core.extension

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Swaps content inside this fragment's own child manager, tagged by the new fragment's simple
 * class name, with nothing pushed onto the back stack.
 */
fun Fragment.replaceChildWithoutBackStack(id: Int, fragment: Fragment) {
    replaceFragment(childFragmentManager, id, fragment, fragment.javaClass.simpleName, addToBackStack = false, clearBackStack = true)
}

fun Fragment.replaceMeWithBackStack(fragment: Fragment) {
    if (this.activity != null) {
        // A nested fragment is swapped in its parent's child manager and a top-level one in the
        // activity's manager; this.id is the container this fragment occupies.
        val fm = parentFragment?.childFragmentManager ?: this.activity!!.supportFragmentManager
        replaceFragment(
                fm,
                this.id,
                fragment, fragment.javaClass.simpleName,
                addToBackStack = true
        )
    }
}

//replaces old ones
fun Fragment.replaceMeWithoutBackStack(fragment: Fragment) {
    if (this.activity != null) {
        val fm = parentFragment?.childFragmentManager ?: this.activity!!.supportFragmentManager
        replaceFragment(
                fm,
                this.id,
                fragment,
                fragment.javaClass.simpleName,
                addToBackStack = false,
                clearBackStack = true
        )
    }
}

//replaces old ones
fun Fragment.replaceFragment(fm: FragmentManager, id: Int, fragment: Fragment, titleName: String, addToBackStack: Boolean, clearBackStack: Boolean = false) {
    val numBackstackEntries = fm.backStackEntryCount
    // Pops only when not pushing and not clearing. Example: two entries with both flags false
    // gives one pop, then a re-push, so the depth stays at two.
    val popped = if (!addToBackStack && numBackstackEntries > 0 && !clearBackStack) {
        fm.popBackStack()
        true
    } else {
        false
    }

    // When the container already shows the same class, nothing is replaced, even if a pop was just
    // queued above.
    if (fm.findFragmentById(id)?.let { it::class == fragment::class } == true) {
        return
    }

    fm.beginTransaction().apply {
        // With clearBackStack true, the transaction is never added to the back stack.
        if (!clearBackStack) {
            //(if a transaction has been popped from the back stack, but a new will be pushed, we need to add this to the backstack too)
            if (popped || addToBackStack) {
                addToBackStack(titleName)
            }
        }
        replace(id, fragment, fragment.javaClass.simpleName)
    }.commitAllowingStateLoss()
    fm.executePendingTransactions() //execute now, so that a rapid repeated call already sees the new fragment
}

fun Fragment.hideSoftKeyboard() {
    if (activity != null) {
        val view = activity!!.currentFocus
        // Only a focused EditText triggers hiding; any other focused view leaves the keyboard
        // untouched.
        if (view is EditText) {
            (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
