/*
 * Shows a bottom-sheet fingerprint prompt whose help text and button label are changed from
 * outside, and reports its own teardown through cancellationListener. The listener runs at most
 * once: whichever of onDestroy or onDetach comes first invokes it and sets it to null, so the
 * later call does nothing.
 */
package ru.raltenor.biometric_auth.biometric

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.raltenor.biometric_auth.R

internal class FingerPrintDialog : BottomSheetDialogFragment() {

    private var cancelButton: TextView? = null
    private var helpMessageView: TextView? = null
    /**
     * Set by the owner before showing; replacing it with an empty lambda stops a deliberate
     * dismissal from being treated as a cancellation.
     */
    var cancellationListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_fingerprint, container, false)
        cancelButton = view.findViewById(R.id.cancel_button)
        // Cancel only dismisses; the teardown that follows is what fires cancellationListener.
        cancelButton?.setOnClickListener {
            dismiss()
        }
        helpMessageView = view.findViewById(R.id.biometric_help)
        return view
    }

    override fun onDestroy() {
        this.cancellationListener?.invoke()
        this.cancellationListener = null
        super.onDestroy()
    }

    override fun onDetach() {
        cancellationListener?.invoke()
        cancellationListener = null
        super.onDetach()
    }

    fun showError(message: String) {
        helpMessageView?.text = message
        cancelButton?.setText(R.string.biometric_close_btn)
    }

    fun showFingerNotRecognize() {
        helpMessageView?.setText(R.string.auth_fingerprint_not_recognized)
    }

    fun showHelpMessage(message: String) {
        helpMessageView?.text = message
    }

    companion object {
        fun newInstance() = FingerPrintDialog()
    }
}
