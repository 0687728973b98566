package ru.raltenor.ux.ib.pay.confirmation

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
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
import ru.raltenor.R
import ru.raltenor.helper.checkSbpApp
import ru.raltenor.helper.openAppExternal
import ru.raltenor.helper.openSbpAppForResult
import ru.raltenor.io.resp.pay.QrLongTicketStatus
import ru.raltenor.ux.base.BaseDialogFragment

class QrCommitDialog : BaseDialogFragment() {

	private val requestCode: Int = 101

	private lateinit var qrImage: ImageView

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

		val qrInfo = arguments?.getString(QR_INFO_KEY)

		qrInfo?.let { info ->
			generateQr(info, requireContext())?.let(qrImage::setImageBitmap)

			val statusStr = arguments?.getString(STATUS_EXTRA, "")!!
			val status = QrLongTicketStatus.valueOf(statusStr.uppercase())
			val checkSbp = checkSbpApp(info, (context as FragmentActivity?)!!)

			view.findViewById<Button>(R.id.bt_cancel).setOnClickListener { dismiss() }
			when (status) {
				QrLongTicketStatus.ACTIVE -> {
					with(view.findViewById<Group>(R.id.open_app_group)) {
						visibility = View.GONE
					}
				}
				QrLongTicketStatus.INACTIVE -> {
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

		return view
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		if (targetFragment is ConfirmationFragment) {
			(targetFragment as ConfirmationFragment).qrCommitDialog = null
		}
		targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, Intent())
	}

	companion object {
		const val QR_INFO_KEY = "QR_INFO_KEY"
		const val STATUS_EXTRA = "QR_SHOW_OPEN_APP"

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
			newInstance(qrinfo, status, target, requestCode).show(target.parentFragmentManager, null);
		}
	}
}
