/*
 * Single-method callback that receives the changed text as a CharSequence.
 */
package ru.raltenor.ui

interface PhoneTextWatcher {
    fun onTextChanged(s: CharSequence)
}
