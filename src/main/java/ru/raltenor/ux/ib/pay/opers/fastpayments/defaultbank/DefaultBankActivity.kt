/*
 * Shows DefaultBankFragment full screen inside the session base activity and passes a confirmation
 * back to whatever started it. onCreate puts the fragment into the shared content container. When
 * a later screen returns RESULT_OK with the ACTION_CONFIRM_COMPLETE action, this activity returns
 * the same action with RESULT_OK and closes, so the confirmation passes back through it.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.defaultbank

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu

import ru.raltenor.R
import ru.raltenor.ux.base.SessionBaseFragmentActivity

class DefaultBankActivity : SessionBaseFragmentActivity() {

    override fun onBaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onBaseActivityResult(requestCode, resultCode, data)

        if (data == null) {
            return
        }

        // The result code and the action must both match. A null intent or any other result leaves
        // this screen open.
        if (resultCode == Activity.RESULT_OK && "ACTION_CONFIRM_COMPLETE" == data.action) {
            val result = Intent()
            result.action = "ACTION_CONFIRM_COMPLETE"
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_widget)

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_Content, DefaultBankFragment.newInstance())
        ft.commit()

    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_fp_top, menu)
        return true
    }

    companion object {
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(context, DefaultBankActivity::class.java))
            }

        }
    }
}
