/*
 * Phone host for FastPaymentMenuFragment: it inflates the shared base widget layout, places the
 * menu fragment in its content container and adds the fast-payment top menu.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu

import ru.raltenor.R
import ru.raltenor.ux.base.SessionBaseFragmentActivity

class FastPaymentMenuActivity : SessionBaseFragmentActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_widget)

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_Content, FastPaymentMenuFragment.newInstance())
        ft.commit()

    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_fp_top, menu)
        return true
    }

    companion object {
        /**
         * A null context is ignored, so no activity starts.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(context, FastPaymentMenuActivity::class.java))
            }

        }
    }
}
