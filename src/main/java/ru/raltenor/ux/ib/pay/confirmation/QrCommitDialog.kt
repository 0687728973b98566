/*
 * Shows a QR code for a link, plus a button that opens an app for it, the choice depending on the
 * ticket status and on checkSbpApp. newInstance and showDialog put the link and the status name
 * into the arguments and set the target fragment. onCreateView reads these back, draws the code
 * with generateQr and wires the buttons. It also registers the dialog on the target
 * ConfirmationFragment, and onDismiss clears that reference and reports a cancelled result to the
 * target. generateQr converts the dp size to pixels and paints each module of the encoded matrix
 * as a black or white pixel.
 */
package ru.raltenor.ux.ib.pay.confirmation

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import ru.raltenor.R
import ru.raltenor.helper.checkSbpApp
import ru.raltenor.helper.openAppExternal
import ru.raltenor.helper.openSbpAppForResult
import ru.raltenor.io.resp.pay.QrLongTicketStatus
import ru.raltenor.ux.base.BaseDialogFragment

class QrCommitDialog : BaseDialogFragment() {

	/**
	 * Used only for openSbpAppForResult and separate from targetRequestCode, which onDismiss uses
	 * for its result.
	 */
	private val requestCode: Int = 101

	private lateinit var qrImage: ImageView

	/**
	 * Only the presence of the key matters; its value is never read.
	 */
	fun hasErrorSessionExpired(resultData: Bundle): Boolean {
		return resultData.containsKey("extra_session_expired")
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.dialog_qr_commit, container, false)
		qrImage = view.findViewById(R.id.qr_image)

		// Without QR info the inflated layout is returned as is, with no listeners attached, not
		// even on the cancel button.
		val qrInfo = arguments?.getString(QR_INFO_KEY)

		qrInfo?.let { info ->
			generateQr(info, requireContext())?.let(qrImage::setImageBitmap)

			// newInstance stores the enum name; a missing key yields "", and valueOf then throws
			// IllegalArgumentException, as it does for any unknown name.
			val statusStr = arguments?.getString(STATUS_EXTRA, "")!!
			val status = QrLongTicketStatus.valueOf(statusStr.uppercase())
			// The cast needs the host to be a FragmentActivity.
			val checkSbp = checkSbpApp(info, (context as FragmentActivity?)!!)

			view.findViewById<Button>(R.id.bt_cancel).setOnClickListener { dismiss() }
			// ACTIVE hides the open-app group, leaving only the QR code and cancel. INACTIVE keeps
			// the description but retitles it. Any other status hides the description.
			when (status) {
				QrLongTicketStatus.ACTIVE -> {
					with(view.findViewById<Group>(R.id.open_app_group)) {
						visibility = View.GONE
					}
				}
				QrLongTicketStatus.INACTIVE -> {
					// When checkSbpApp accepts the link, the button opens that app and sends its
					// result to the target fragment. Otherwise it calls openAppExternal on the
					// host activity.
					if (checkSbp) {
						view.findViewById<TextView>(R.id.qr_desc).setText(R.string.open_apay_qr_title)
						view.findViewById<TextView>(R.id.open_external).setText(R.string.open_apay_desc)
						view.findViewById<Button>(R.id.bt_success).apply {
							setText(R.string.open_apay)

							setOnClickListener {
								openSbpAppForResult(info, targetFragment!!,requestCode)
							}
						}
					} else {
						view.findViewById<TextView>(R.id.qr_desc).setText(R.string.open_apay_qr_title)

						view.findViewById<Button>(R.id.bt_success).apply {
							setOnClickListener {
								openAppExternal(requireActivity())
							}

						}
					}
				}
				else -> {
					if (checkSbp) {
						view.findViewById<TextView>(R.id.qr_desc).apply {
							visibility = View.GONE
						}
						view.findViewById<TextView>(R.id.open_external).setText(R.string.open_apay_desc)
						view.findViewById<Button>(R.id.bt_success).apply {
							setText(R.string.open_apay)

							setOnClickListener {
								openSbpAppForResult(info, targetFragment!!,requestCode)
							}
						}
					} else {
						view.findViewById<TextView>(R.id.qr_desc).apply {
							visibility = View.GONE
						}

						view.findViewById<Button>(R.id.bt_success).apply {
							setOnClickListener {
								openAppExternal(requireActivity())
							}
						}
					}
				}
			}
		}
		(targetFragment as ConfirmationFragment).qrCommitDialog = this

		// Before the view is returned, the target is given a reference to this dialog; the cast
		// requires a ConfirmationFragment and throws for any other target.
		return view
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// A type check is made here, so dismissal does not fail on another target type.
		if (targetFragment is ConfirmationFragment) {
			(targetFragment as ConfirmationFragment).qrCommitDialog = null
		}
		// Every dismissal sends RESULT_CANCELED with an empty intent under targetRequestCode,
		// including one that follows opening the app.
		targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, Intent())
	}

	companion object {
		const val QR_INFO_KEY = "QR_INFO_KEY"
		/**
		 * Despite the key text, the value stored under it is the status enum name.
		 */
		const val STATUS_EXTRA = "QR_SHOW_OPEN_APP"

		/**
		 * isCancelable lets back or an outside tap close the dialog, which also runs onDismiss.
		 */
		fun newInstance(qrInfo: String, status: QrLongTicketStatus, target: Fragment, requestCode: Int): QrCommitDialog {
			val dialog = QrCommitDialog()
			dialog.isCancelable = true

			val args = Bundle()
			args.putString(QR_INFO_KEY, qrInfo)
			args.putString(STATUS_EXTRA, status.name)

			dialog.arguments = args
			dialog.setTargetFragment(target, requestCode)
			return dialog

		}

		@JvmStatic
		fun showDialog(status: QrLongTicketStatus, qrinfo: String, target: Fragment, requestCode: Int) {
			// Shown without a tag in the target's parent fragment manager.
			newInstance(qrinfo, status, target, requestCode).show(target.parentFragmentManager, null);
		}
	}
}

/**
 * Size of the QR bitmap in dp, so it is scaled to pixels by screen density first.
 */
const val QR_WIDTH: Int = 128

/**
 * Rounds up, so a fractional density such as 1.5 gives 96 for 64 dp and never yields a smaller
 * size.
 */
fun Int.dpToPx(context: Context): Int {
    return Math.ceil(context.resources.displayMetrics.density.toDouble() * this).toInt()
}

fun generateQr(link: String, context: Context): Bitmap? {
    // At density 3.0, for example, 128 dp becomes 384 px for a square request.
    val sizePx = QR_WIDTH.dpToPx(context)

    var result: BitMatrix
    try {
        result = MultiFormatWriter().encode(
            link,
            BarcodeFormat.QR_CODE,
            sizePx, sizePx, null
        )
    } catch (iae: IllegalArgumentException) {
        // Null tells the caller the link could not be encoded as a QR code.
        return null
    }

    // Uses the matrix's own dimensions rather than sizePx to size the array and the bitmap.
    val w: Int = result.width
    val h: Int = result.height
    // Pixels are stored row by row: the pixel at (x, y) sits at y * w + x.
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            pixels[offset + x] =
                if (result[x, y]) Color.BLACK else Color.WHITE
        }
    }

    // ARGB_8888 takes 4 bytes per pixel, so a 384 by 384 code needs 589,824 bytes.
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

    // A stride of w matches the row-by-row layout of the array, so each row copies straight
    // across.
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h)

    return bitmap
}
