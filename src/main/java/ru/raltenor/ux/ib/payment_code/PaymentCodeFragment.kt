/*
 * Shows the income codes as radio buttons built at runtime and saves the one picked. onCreateView
 * reads the arguments written by newInstance and calls populateCodes, which adds one RadioButton
 * per code and marks the one matching the preselected code. Each button's listener writes the
 * shared chosenIncome when it becomes checked. Continue does nothing until chosenIncome is set.
 * After that it serializes the chosen code to JSON with Gson and runs SAVE_RESULT_TASK through
 * TaskExecutor, keyed by the widget id, then leaves the screen.
 */
package ru.raltenor.ux.ib.payment_code

import android.app.Activity
import android.graphics.Typeface.BOLD
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import ru.raltenor.R
import ru.raltenor.io.resp.IncomeCode
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.ParserUtils
import ru.raltenor.utils.project.TaskExecutor
import ru.raltenor.utils.project.TaskExecutor.TaskRunnable
import ru.raltenor.ux.base.BaseFragment
import kotlin.math.ceil
import kotlin.random.Random

class PaymentCodeFragment : BaseFragment() {
    lateinit var codeList: RadioGroup
    lateinit var continueBtn: Button
    private lateinit var chosenIncome: IncomeCode
    private var widgetId: Int = 0

    private fun populateCodes(codes: ArrayList<IncomeCode>?, chosenCode: String?) {
        // Turning a null chosen code into a string lets the equality checks below run without null
        // handling.
        val code = chosenCode ?: ""

        if (codes != null) {
            for (incomeCode in codes) {
                val rb = RadioButton(requireContext())
                val radioGroupLayoutParams = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT)

                // View.generateViewId exists only above JELLY_BEAN. Each button needs an id so
                // codeList.check can select it.
                val radioButtonId = if (SDK_INT > JELLY_BEAN) View.generateViewId()
                                    else Random.nextInt()

                var isCheckedId: Int? = null

                // Setting chosenIncome here lets Continue work for a preselected code without any
                // tap.
                if (incomeCode.code == code) {
                    isCheckedId = radioButtonId
                    chosenIncome = incomeCode
                }

                // capitalize uppercases the first letter of the description. For example, code
                // "1010" with description "salary" becomes "1010. Salary", with "1010" in bold.
                val text: CharSequence = if (incomeCode.code.isNullOrEmpty())
                                incomeCode.description.capitalize()
                            else {
                                val fullText = incomeCode.code + ". " +
                                                incomeCode.description.capitalize()
                                SpannableString(fullText).apply {
                                    // The span covers only the code's characters, so the ". "
                                    // separator stays in normal weight.
                                    setSpan(StyleSpan(BOLD), 0, incomeCode.code.length,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }

                 with (rb) {
                     id = radioButtonId
                     layoutParams = radioGroupLayoutParams
                     textSize = 14f
                     setText(text)
                     // This is set before the listener is attached, so the listener does not fire
                     // for the preselection. That is why chosenIncome is assigned earlier.
                     isChecked = incomeCode.code == code
                     setPadding(25, 0, 0, 0)
                     gravity = Gravity.CENTER_VERTICAL or Gravity.START
                     buttonDrawable = ContextCompat.getDrawable(requireContext(),
                             R.drawable.bg_radiobutton)
                     // Sets a 48 dp minimum height, converted to pixels for this screen's density.
                     minHeight = dpToPx(48)
                     setOnCheckedChangeListener(IncomeCodeCheckListener(radioButtonId,
                             radioGroupLayoutParams, text, incomeCode, this@PaymentCodeFragment,
                             code))
                 }

                codeList.addView(rb)
                // Runs after addView because RadioGroup selects a button by id among its children.
                isCheckedId?.let { codeList.check(it) }
            }
        }
    }

    /**
     * ceil rounds up, so 48 dp at density 1.33 gives 63.84, which becomes 64 px.
     */
    private fun dpToPx(dp: Int): Int =
            ceil(resources.displayMetrics.density.toDouble() * dp).toInt()

    /**
     * Holds the income code for one button and the fragment it writes back to.
     */
    private class IncomeCodeCheckListener internal constructor(radioButtonId: Int,
                radioGroupLayoutParams: RadioGroup.LayoutParams, text: CharSequence,
                private val code: IncomeCode, private val fragment: PaymentCodeFragment,
                                                               chosenCode: String) :
            CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Unchecked events are ignored, since the newly checked button reports its own code.
            if (isChecked) {
                fragment.chosenIncome = code
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmView = inflater.inflate(R.layout.fragment_payment_code, container, false)

        // newInstance always sets the arguments, so requireArguments finds them.
        val arguments = requireArguments()

        val incomeCodes = arguments.getParcelableArrayList<IncomeCode>(EXTRA_CODE_PARAM)

        // Reads 0 if no widget id was stored.
        widgetId = arguments.getInt(EXTRA_WIDGET_ID)

        codeList = fragmView.findViewById(R.id.code_list)

        // Must come after codeList is assigned, because populateCodes adds its buttons to it.
        populateCodes(incomeCodes, arguments.getString(EXTRA_CHOSEN_CODE_PARAM))

        continueBtn = fragmView.findViewById(R.id.btn_continue)

        continueBtn.setOnClickListener {
            // The click is ignored when nothing is selected and nothing was preselected.
            if (!::chosenIncome.isInitialized) return@setOnClickListener
            saveResult()
            finishFragmentOrRemoveHimself()
        }

        return fragmView
    }

    /**
     * Needs chosenIncome set; continue calls it only once a code is chosen or preselected.
     */
    fun saveResult() {
        // The three arguments are the activity, the widget id as a string key, and the JSON value.
        // SAVE_RESULT_TASK reads them back by position in that order.
        TaskExecutor.execute(SAVE_RESULT_TASK, activity, widgetId.toString(),
                ParserUtils.newGson().toJson(chosenIncome))
    }

    private object SAVE_RESULT_TASK : TaskRunnable {
        override fun run(objs: Array<Any?>) {
            // The casts and indices must match the order of arguments in saveResult.
            RaltenorContract.AdditionData.putString(objs[0] as Activity, objs[1] as String,
                    objs[2] as String)
        }
    }

    /**
     * This screen does not react to remote task callbacks, so all three handlers are empty.
     */
    override fun onRemoteRunning(tagId: Int, resultData: Bundle?) {
    }

    override fun onRemoteFinished(tagId: Int, resultData: Bundle?) {
    }

    override fun onRemoteError(tagId: Int, resultData: Bundle?) {
    }

    companion object {
        @JvmStatic
        val TAG = PaymentCodeFragment::class.simpleName

        const val EXTRA_WIDGET_ID = "WIDGET_ID"
        const val EXTRA_CODE_PARAM = "INCOME_CODE_PARAM"
        const val EXTRA_CHOSEN_CODE_PARAM = "CHOSEN_CODE_PARAM"

        /**
         * Values go into the arguments Bundle, which the fragment keeps when it is recreated.
         * onCreateView reads them from there using the same keys.
         */
        @JvmStatic
        fun newInstance(incomeCodes: ArrayList<IncomeCode>, widgetId: Int, chosenCode: String? = null): PaymentCodeFragment {
            val fragment = PaymentCodeFragment()
            val args = Bundle()

            args.putParcelableArrayList(EXTRA_CODE_PARAM, incomeCodes)
            args.putString(EXTRA_CHOSEN_CODE_PARAM, chosenCode)
            args.putInt(EXTRA_WIDGET_ID, widgetId)

            fragment.arguments = args

            return fragment
        }
    }
}
