/*
 * Hosts the income-code picker screen. start packs the income codes, an optional preselected code
 * and a widget id into the intent. onCreate reads them back and hands them to PaymentCodeFragment
 * through newInstance.
 */
package ru.raltenor.ux.ib.payment_code

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.raltenor.R
import ru.raltenor.io.resp.IncomeCode
import ru.raltenor.ux.base.SessionBaseFragmentActivity

class PaymentCodeActivity : SessionBaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_code)

        // Only the first creation adds the fragment; on recreation the fragment manager restores
        // the fragment itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // The cast below expects this extra to be present; start always puts it.
            val incomeCodes = intent.getParcelableArrayListExtra<IncomeCode>(
                    EXTRA_INCOME_CODES_KEY)

            // Null when start was called without a chosen code; the fragment receives that null
            // unchanged.
            val chosenCode = intent.getStringExtra(EXTRA_CHOSEN_CODE)

            // Defaults to 0 when the extra is absent.
            val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0)

            val mDisclaimerFragment = PaymentCodeFragment.newInstance(incomeCodes as ArrayList<IncomeCode>,
                    widgetId, chosenCode)

            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_Content, mDisclaimerFragment)
                    .commit()
        }
    }

    companion object {
        const val EXTRA_WIDGET_ID = "WIDGET_ID"
        const val EXTRA_INCOME_CODES_KEY = "INCOME_CODES"
        const val EXTRA_CHOSEN_CODE = "CHOSEN_CODE"

        /**
         * JvmStatic lets Java callers write PaymentCodeActivity.start directly; Kotlin callers may
         * omit chosenCode.
         */
        @JvmStatic
        fun start(context: Context, incomeCodes: ArrayList<IncomeCode>,
                  widgetId: Int, chosenCode: String? = null) {
            val intent = Intent(context, PaymentCodeActivity::class.java)
            intent.putExtra(EXTRA_INCOME_CODES_KEY, incomeCodes)
            intent.putExtra(EXTRA_CHOSEN_CODE, chosenCode)
            intent.putExtra(EXTRA_WIDGET_ID, widgetId)
            context.startActivity(intent)
        }
    }
}
