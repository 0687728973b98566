/*
 * Dialog cancel listener that does nothing when the dialog is dismissed.
 */
package ru.raltenor.helper

import ru.raltenor.ui.AlertDialogFragment

object NoOpCancelListener : AlertDialogFragment.OnCancelListener {
    override fun onCancel() = Unit
}
