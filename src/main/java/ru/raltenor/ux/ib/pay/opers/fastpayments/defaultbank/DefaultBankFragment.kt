/*
 * Shows a screen where the user links a phone number and an account to fast payments, optionally
 * marks a main bank, or disables the link. On view creation it requests the client's data under
 * TAG_USER_INFO, and onRemoteFinished routes each response by its tag. bindUserInfo fills the
 * phone, account and bank rows and is the only place that attaches the Next and Disable listeners,
 * so nothing can be submitted before user info arrives. Those buttons validate the input and start
 * a prepare request. A successful response opens confirmation with the prepared document and the
 * request JSON. The userInfo field, set only from the user-info response, is shared by the text
 * watcher, setPhoneLocked, isMainBankChangeRequested and buildDisableJson.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.defaultbank

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.util.Locale

import ru.raltenor.R
import ru.raltenor.io.resp.pay.DocPrepareResponse
import ru.raltenor.io.resp.pay.doc.IbReqDisableBank
import ru.raltenor.io.resp.pay.doc.IbReqFpDefaultBank
import ru.raltenor.io.resp.pay.fastpayments.UserInfo
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.service.DocType
import ru.raltenor.service.RemoteRequest
import ru.raltenor.ui.AlertDialogFragment
import ru.raltenor.ui.OnSelectPhoneListener
import ru.raltenor.ui.PhoneEditText
import ru.raltenor.utils.project.AlertDialogUtils
import ru.raltenor.utils.project.Logger
import ru.raltenor.utils.project.ParserUtils
import ru.raltenor.ux.base.BaseFragment
import ru.raltenor.ux.base.BaseFragmentActivity
import ru.raltenor.ux.base.BaseFragmentUtils
import ru.raltenor.ux.base.RefreshAnimation
import ru.raltenor.ux.ib.pay.AccountChooseWidget
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment

/**
 * Extends BaseFragment and receives remote request progress through the onRemoteRunning,
 * onRemoteFinished and onRemoteError overrides.
 */
class DefaultBankFragment : BaseFragment() {

    /**
     * Holds the number read from the contact picked in onActivityResult; it is used only to fill
     * the phone field.
     */
    private var selectedPhone: String? = null

    /**
     * Holds the last user-info response and stays null until it arrives, so every read goes
     * through safe calls.
     */
    private var userInfo: UserInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_fast_payment_default_bank, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping anywhere on the row flips the checkbox and then applies the lock state that
        // matches the new value.
        requireView().findViewById<LinearLayout>(R.id.llSmsEquals).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbSmsEquals).isChecked = !requireView().findViewById<CheckBox>(R.id.cbSmsEquals).isChecked
            setPhoneLocked(requireView().findViewById<CheckBox>(R.id.cbSmsEquals).isChecked)
        }

        // When checked, the phone field is replaced by the stored basic phone and disabled; when
        // unchecked, it becomes editable again.
        requireView().findViewById<CheckBox>(R.id.cbSmsEquals).setOnCheckedChangeListener { _, isChecked ->
            setPhoneLocked(isChecked)
        }

        // The tick on this checkbox is read by isMainBankChangeRequested, and only while the row
        // is visible.
        requireView().findViewById<LinearLayout>(R.id.llFpMainBank).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbFpMainBank).isChecked = !requireView().findViewById<CheckBox>(R.id.cbFpMainBank).isChecked
        }

        // PhoneEditText reports a rejected phone selection here, and the user sees only a short
        // toast.
        requireView().findViewById<PhoneEditText>(R.id.etPhone).setOnSelectPhoneListener(object : OnSelectPhoneListener {
            override fun onError() {
                Toast.makeText(context, R.string.incorrect_rus_phone, Toast.LENGTH_SHORT).show()
            }
        })
        // начинаем грузить сразу данные о клиенте
        RemoteRequest.startFpUserInfo(context, messageBox, TAG_USER_INFO)

        requireView().findViewById<PhoneEditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the full number by putting "7" before the raw digits, so raw
                // "9001234567" is compared as "79001234567" with the stored phone. When they match
                // and the client is connected with a default bank, that bank is shown instead of
                // the main-bank option; any other text shows the option again.
                val ussdPhone = REAL_PHONE_PREFIX + requireView().findViewById<PhoneEditText>(R.id.etPhone).getRawText()
                if (userInfo?.doc?.isSBPConnected == true && userInfo?.doc?.defaultBank != null
                        && ussdPhone == userInfo?.doc?.phone) {
                    requireView().findViewById<TextView>(R.id.tvDefaultBank).text = userInfo?.doc?.defaultBank?.name
                    requireView().findViewById<LinearLayout>(R.id.llDefaultBank).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llDefaultBank).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Accepts only a successful result for request 598 that carries an intent. The intent's
        // data URI is expected to end in the id of a contacts phone row.
        if (598 == requestCode && Activity.RESULT_OK == resultCode && intent != null) {
            // Runs the contacts query off the main thread and handles the cursor on the main
            // thread in onPostExecute.
            object : AsyncTask<Void, Void, Cursor?>() {
                override fun doInBackground(vararg params: Void): Cursor? {
                    val uri = intent.data
                    if (uri != null) {
                        val phoneId = uri.lastPathSegment
                        if (phoneId != null) {
                            // Looks up the single phone row whose _id equals the last path segment
                            // of the returned URI.
                            return activity!!.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id = ? ", arrayOf(phoneId), null)
                        }
                    }
                    return null
                }

                override fun onPostExecute(cursor: Cursor?) {
                    if (cursor == null) return
                    try {
                        // An empty cursor leaves the field unchanged, and the finally block still
                        // closes the cursor on this early return.
                        if (!cursor.moveToFirst()) return
                        // Any exception while reading the column is caught below and logged, and
                        // the field keeps its old text.
                        selectedPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        if (!TextUtils.isEmpty(selectedPhone)) {
                            requireView().findViewById<PhoneEditText>(R.id.etPhone).setText(selectedPhone.toString())
                        }
                    } catch (e: Exception) {
                        Logger.e(e)
                    } finally {
                        cursor.close()
                    }
                }
            }.execute()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(b: UserInfo) {
        if (!isAdded) return
        if (b.doc != null) {
            requireView().findViewById<PhoneEditText>(R.id.etPhone).setText(b.doc?.phone)

            // ищем нужный acc
            requireView().findViewById<AccountChooseWidget>(R.id.accountChooseWidget).setAccount(b.doc?.accCode)

            // Disable is offered only when a phone is already stored for the client.
            requireView().findViewById<Button>(R.id.btDisable).visibility = if(!TextUtils.isEmpty(b.doc?.phone)) View.VISIBLE else View.GONE
        }

        // A client already connected gets the "change" label on Next. The SMS checkbox is synced
        // from smsMatches, and setting it fires the change listener, which may lock the phone
        // field.
        if (b.doc?.isSBPConnected == true) {
            requireView().findViewById<Button>(R.id.btNext).text = getString(R.string.fp_izmenit)
            requireView().findViewById<CheckBox>(R.id.cbSmsEquals).isChecked = b.doc?.smsMatches == true
            val defaultBank = b.doc?.defaultBank
            if (defaultBank != null) {
                requireView().findViewById<TextView>(R.id.tvDefaultBank).text = defaultBank.name
                requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llDefaultBank).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llDefaultBank).visibility = View.GONE
            }
        } else {
            // A client who is not connected always sees the main-bank option, and Next gets the
            // "continue" label.
            requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btNext).text = getString(R.string.prodoljit)
        }

        // The "same as SMS phone" row appears only when a basic phone exists to copy into the
        // field.
        requireView().findViewById<LinearLayout>(R.id.llSmsEquals).visibility = if(!TextUtils.isEmpty(b.doc?.basicPhone)) View.VISIBLE else View.GONE

        // A main-bank change goes out as IB_DEFAULT_BANK_FAST_PAY under TAG_PREPARE_DOC; anything
        // else goes out as IB_BANK_FAST_PAY under TAG_FLAG_PREPARE_DOC. Locale.US lowercasing
        // turns IB_BANK_FAST_PAY into "ib_bank_fast_pay" whatever the device language.
        requireView().findViewById<Button>(R.id.btNext).setOnClickListener {
            clearError()
            if (validateInput()) {
                if (isMainBankChangeRequested(b)) {
                    RemoteRequest.startFpPrepareDoc(this@DefaultBankFragment, TAG_PREPARE_DOC, DocType.IB_DEFAULT_BANK_FAST_PAY.name.lowercase(Locale.US), buildEnableJson())
                } else {
                    RemoteRequest.startPrepareDoc(this@DefaultBankFragment, TAG_FLAG_PREPARE_DOC, DocType.IB_BANK_FAST_PAY.name.lowercase(Locale.US), buildEnableJson())
                }
            }
        }

        // Disable still requires a valid account and phone in the form, though its payload is
        // built from the stored phone.
        requireView().findViewById<Button>(R.id.btDisable).setOnClickListener {
            clearError()
            if (validateInput()) {
                RemoteRequest.startPrepareDoc(this@DefaultBankFragment, TAG_PREPARE_DOC_DISABLE, DocType.IB_DEFAULT_BANK_CANCEL.name.lowercase(Locale.US), buildDisableJson())
            }
        }

        // The content and Next button become visible only after the data has been bound.
        requireView().findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btNext).visibility = View.VISIBLE
    }

    /**
     * Call this only after validateInput passes, because it reads acc.code from the widget. It
     * returns true when the main-bank row is visible and ticked. It also returns true when the row
     * is hidden, the chosen account equals the stored one, and the raw phone differs from the
     * stored phone without its first digit. For example, stored "79001234567" becomes
     * "9001234567", so typing those same digits gives false.
     */
    private fun isMainBankChangeRequested(userInfo: UserInfo): Boolean {
        val fpMainBankRequested = requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility == View.VISIBLE && requireView().findViewById<CheckBox>(R.id.cbFpMainBank).isChecked
        val sberBankRequested = requireView().findViewById<LinearLayout>(R.id.llFpMainBank).visibility == View.GONE && userInfo.doc != null &&
                userInfo.doc?.accCode == requireView().findViewById<AccountChooseWidget>(R.id.accountChooseWidget).acc.code &&
                requireView().findViewById<PhoneEditText>(R.id.etPhone).getRawText() != userInfo.doc?.phone?.substring(1) //убираем префикс
        return fpMainBankRequested || sberBankRequested
    }

    private fun clearError() {
        requireView().findViewById<TextView>(R.id.tvError).text = ""
        requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
    }

    /**
     * All three checks always run. The error text and scroll target come from the last check that
     * fails, so an empty phone ends with fp_phone_incorrect rather than fp_phone_not_selected.
     */
    private fun validateInput(): Boolean {
        var res = true
        if (requireView().findViewById<AccountChooseWidget>(R.id.accountChooseWidget).acc == null) {
            BaseFragmentUtils.scrollAndAnimate(requireView().findViewById<AccountChooseWidget>(R.id.accountChooseWidget))
            requireView().findViewById<TextView>(R.id.tvError).text = getString(R.string.fp_account_not_selected)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
            res = false
        }

        if (TextUtils.isEmpty(requireView().findViewById<PhoneEditText>(R.id.etPhone).getText().toString())) {
            BaseFragmentUtils.scrollAndAnimate(requireView().findViewById<PhoneEditText>(R.id.etPhone))
            requireView().findViewById<TextView>(R.id.tvError).text = getString(R.string.fp_phone_not_selected)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
            res = false
        }

        // The raw digits after the country code must be exactly 10 long, and a null raw text also
        // fails here.
        if (requireView().findViewById<PhoneEditText>(R.id.etPhone).getRawText()?.length != 10) {
            BaseFragmentUtils.scrollAndAnimate(requireView().findViewById<PhoneEditText>(R.id.etPhone))
            requireView().findViewById<TextView>(R.id.tvError).text = getString(R.string.fp_phone_incorrect)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
            res = false
        }

        return res
    }

    /**
     * Responses with a null bundle are ignored and leave the progress bar running. In every
     * branch, a session-expired flag stops processing before the result is read.
     */
    override fun onRemoteFinished(tagId: Int, resultData: Bundle?) {
        if (TAG_USER_INFO == tagId) {
            if (resultData != null) {
                setProgressVisible(false)
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired()
                    return
                }
                // A missing result is tolerated here, and nothing is bound until a non-null
                // UserInfo arrives.
                val userInfo = resultData.getSerializable("extra_results") as UserInfo?
                if (userInfo != null) {
                    this.userInfo = userInfo
                    bindUserInfo(userInfo)
                }
            }
        } else if (TAG_FLAG_PREPARE_DOC == tagId) {
            if (resultData != null) {
                setProgressVisible(false)
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired()
                    return
                }
                val response = resultData.getSerializable("extra_results") as DocPrepareResponse<*>
                // Success opens confirmation. A fail code writes the message into tvError, and any
                // other code shows the error with no target view.
                if (response.isResponseCodeSuccess) {
                    val doc = gson.toJson(response.doc)
                    val docPrepareResponse = gson.toJson(response)
                    val docType = DocType.IB_BANK_FAST_PAY
                    // The extra payload is rebuilt from the current form when the response
                    // arrives, so it reflects any edits made while the request ran.
                    val addDoc = buildEnableJson()
                    // Tablets replace this fragment in place, while phones start a separate
                    // confirmation activity with the same arguments.
                    if (isTablet) {
                        replaceHimself(ConfirmationFragment.newInstance(doc, docType, docPrepareResponse, null, addDoc, null, false), R.string.podtverjdenie)
                    } else {
                        ConfirmationActivity.start(activity, docType, doc, docPrepareResponse, null, addDoc, null, false)
                    }
                } else if (response.isResponseCodeFail) {
                    response.showError(this, null, null, requireView().findViewById<TextView>(R.id.tvError))
                } else {
                    response.showError(this, null, null, null)
                }
            }
        } else if (TAG_PREPARE_DOC == tagId) {
            if (resultData != null) {
                setProgressVisible(false)
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired()
                    return
                }
                val response = resultData.getSerializable("extra_results") as DocPrepareResponse<*>
                if (response.isResponseCodeSuccess) {
                    val doc = gson.toJson(response.doc)
                    val docPrepareResponse = gson.toJson(response)
                    // This type matches the IB_DEFAULT_BANK_FAST_PAY request sent from Next, so
                    // confirmation handles the same document kind.
                    val docType = DocType.IB_DEFAULT_BANK_FAST_PAY
                    val addDoc = buildEnableJson()
                    if (isTablet) {
                        replaceHimself(ConfirmationFragment.newInstance(doc, docType, docPrepareResponse, null, addDoc, null, false), R.string.podtverjdenie)
                    } else {
                        ConfirmationActivity.start(activity, docType, doc, docPrepareResponse, null, addDoc, null, false)
                    }
                } else if (response.isResponseCodeFail) {
                    response.showError(this, null, null, requireView().findViewById<TextView>(R.id.tvError))
                } else {
                    response.showError(this, null, null, null)
                }
            }
        } else if (TAG_PREPARE_DOC_DISABLE == tagId) {
            if (resultData != null) {
                setProgressVisible(false)
                if (hasErrorSessionExpired(resultData)) {
                    markSessionExpired()
                    return
                }
                val response = resultData.getSerializable("extra_results") as DocPrepareResponse<*>
                if (response.isResponseCodeSuccess) {
                    val doc = gson.toJson(response.doc)
                    val docPrepareResponse = gson.toJson(response)
                    val docType = DocType.IB_DEFAULT_BANK_CANCEL
                    // The disable confirmation carries the same stored-phone payload that was sent
                    // in the prepare request.
                    val addDoc = buildDisableJson()
                    if (isTablet) {
                        replaceHimself(ConfirmationFragment.newInstance(doc, docType, docPrepareResponse, null, addDoc, null, false), R.string.podtverjdenie)
                    } else {
                        ConfirmationActivity.start(activity, docType, doc, docPrepareResponse, null, addDoc, null, false)
                    }
                } else if (response.isResponseCodeFail) {
                    response.showError(this, null, null, requireView().findViewById<TextView>(R.id.tvError))
                } else {
                    response.showError(this, null, null, null)
                }
            }
        }
    }

    /**
     * Builds the enable request from the form. Raw "9001234567" becomes phone "0079001234567", and
     * the selected account must be non-null.
     */
    private fun buildEnableJson(): String {
        val ib = IbReqFpDefaultBank()
        ib.phone = PHONE_PREFIX + requireView().findViewById<PhoneEditText>(R.id.etPhone).getRawText()
        ib.accCode = requireView().findViewById<AccountChooseWidget>(R.id.accountChooseWidget).acc.code
        return gson.toJson(ib)
    }

    /**
     * Uses the stored phone rather than the field: "79001234567" loses its first digit and gains
     * "007", giving "0079001234567".
     */
    private fun buildDisableJson(): String {
        val ib = IbReqDisableBank()
        ib.phone = PHONE_PREFIX + userInfo?.doc?.phone?.substring(1)
        return gson.toJson(ib)
    }

    /**
     * A failed prepare request keeps the user on the form with an inline server error. A failed
     * user-info request shows a dialog whose confirmation closes the host screen.
     */
    override fun onRemoteError(tagId: Int, resultData: Bundle?) {
        if (TAG_PREPARE_DOC == tagId || TAG_FLAG_PREPARE_DOC == tagId || TAG_PREPARE_DOC_DISABLE == tagId) {
            setProgressVisible(false)
            requireView().findViewById<TextView>(R.id.tvError).text = getString(R.string.error_internal_server)
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
        } else if (TAG_USER_INFO == tagId) {
            setProgressVisible(false)
            AlertDialogUtils.show(activity, activity?.getString(R.string.error), activity?.getString(R.string.error_internal_server), object : AlertDialogFragment.OnSuccessListener {
                override fun onSuccess() {
                    finishFragmentActivity()
                }
            }, null)
        }
    }

    /**
     * Drives the progress bar only when hosted by a BaseFragmentActivity, and any exception from
     * the animation calls is logged and swallowed.
     */
    private fun setProgressVisible(visible: Boolean) {
        try {
            if (context is BaseFragmentActivity) {
                val baseActivity = context as BaseFragmentActivity?
                if (visible) {
                    baseActivity!!.startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR)
                } else {
                    baseActivity!!.stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR)
                }
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * Every running request shows the progress bar, whatever its tag.
     */
    override fun onRemoteRunning(tagId: Int, resultData: Bundle?) {
        setProgressVisible(true)
    }

    /**
     * Unlocking only re-enables the field and restores full opacity; the copied basic phone stays
     * in place until the user edits it.
     */
    private fun setPhoneLocked(isLocked: Boolean) {
        if (isLocked) {
            requireView().findViewById<PhoneEditText>(R.id.etPhone).setText(userInfo?.doc?.basicPhone.toString())
            requireView().findViewById<PhoneEditText>(R.id.etPhone).isEnabled = false
            requireView().findViewById<PhoneEditText>(R.id.etPhone).alpha = 0.5f
        } else {
            requireView().findViewById<PhoneEditText>(R.id.etPhone).isEnabled = true
            requireView().findViewById<PhoneEditText>(R.id.etPhone).alpha = 1.0f
        }
    }

    /**
     * Expiry is signalled by the key's presence alone, and its value is never read.
     */
    fun hasErrorSessionExpired(resultData: Bundle): Boolean = resultData.containsKey("extra_session_expired")

    /**
     * Records the expiry through the contract, and the completion callback does nothing.
     */
    fun markSessionExpired() {
        RaltenorContract.Ticket.markSessionExpired(context) { _, _ -> }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * These tags link each started request to its branch in onRemoteFinished and
         * onRemoteError.
         */
        const val TAG_USER_INFO = 121
        const val TAG_PREPARE_DOC = 123
        const val TAG_PREPARE_DOC_DISABLE = 124
        const val TAG_FLAG_PREPARE_DOC = 126
        /**
         * "007" prefixes phones in outgoing requests, and "7" rebuilds the stored form when
         * comparing with userInfo.
         */
        const val PHONE_PREFIX = "007"
        const val REAL_PHONE_PREFIX = "7"

        const val EMPTY = ""

        /**
         * A single Gson from ParserUtils is shared by all instances and serializes both requests
         * and responses for confirmation.
         */
        var gson: Gson = ParserUtils.newGson()

        /**
         * Creates the fragment with an empty arguments bundle, since the screen loads all its data
         * through the user-info request.
         */
        fun newInstance(): BaseFragment {
            val fragment = DefaultBankFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
