/*
 * Builds the fast-payments menu of four tappable rows, each opening its own flow. Every click
 * handler checks isTablet. On a tablet the target fragment goes to replaceHimself with a string
 * resource; otherwise a standalone activity opens through its start helper. The two me2me rows
 * open Flutter pages, and me2me_layout is hidden when the ME2ME toggle is off.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.menu

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.androidquery.AQuery

import io.flutter.embedding.android.FlutterFragment

import ru.raltenor.R
import ru.raltenor.feature.FeatureToggle
import ru.raltenor.feature.FeatureTogglesHolder
import ru.raltenor.helper.FlutterPage
import ru.raltenor.helper.openPageFragmentByUrl
import ru.raltenor.ux.base.BaseFragment
import ru.raltenor.ux.base.BaseFragmentUtils
import ru.raltenor.ux.ib.me2me.Me2MeSettingsActivity
import ru.raltenor.ux.ib.me2me.Me2MeTransferActivity
import ru.raltenor.ux.ib.pay.opers.fastpayments.defaultbank.DefaultBankActivity
import ru.raltenor.ux.ib.pay.opers.fastpayments.defaultbank.DefaultBankFragment
import ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone.SendByPhoneActivity
import ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone.SendByPhoneFragment
import ru.raltenor.ux.tablet.TabletSessionActivity

class FastPaymentMenuFragment : BaseFragment() {
    /**
     * Set in onCreateView and used to bind every row; reading it before the view exists throws.
     */
    lateinit var aq: AQuery

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only tablets rebuild the view here; phones keep the current one.
        if (isTablet) {
            refreshFragmentView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.fragment_fast_payment_menu, container, false)
        aq = BaseFragmentUtils.aq(mainView)

        aq.id(R.id.iv_fp_default_bank).image(R.drawable.set_sbp)
        aq.id(R.id.vg_fp_default_bank).clicked {
            // On a phone, DefaultBankActivity.start is given the possibly null context and does
            // nothing when it is null.
            if (isTablet) {
                this.replaceHimself(
                    DefaultBankFragment.newInstance(),
                    R.string.fp_set_default_bank
                )
            }
            else DefaultBankActivity.start(context)
        }

        aq.id(R.id.iv_me2me_settings).image(R.drawable.set_from_bank)
        aq.id(R.id.vg_me2me_settings).clicked {
            if (isTablet) {
                // The Flutter fragment is handed to the host before it is shown. The cast assumes
                // a TabletSessionActivity host and throws a ClassCastException under any other
                // activity.
                val flutterFragment: FlutterFragment = openPageFragmentByUrl(FlutterPage.ME2ME_SETTINGS)
                (requireActivity() as TabletSessionActivity).setFlutterFragment(flutterFragment)
                replaceHimself(flutterFragment, R.string.ib_c2c_fast_pay)
            }
            else Me2MeSettingsActivity.start(requireContext())
        }

        aq.id(R.id.iv_fp_send_by_phone).image(R.drawable.phone_transfer)
        aq.id(R.id.vg_fp_send_by_phone).clicked {
            if (isTablet) {
                this.replaceHimself(SendByPhoneFragment.newInstance(), R.string.ib_c2c_fast_pay)
            }
            else SendByPhoneActivity.start(context)
        }

        aq.id(R.id.iv_me2me_transfer).image(R.drawable.me2me_transfer)
        aq.id(R.id.vg_me2me_transfer).clicked {
            if (isTablet) {
                // Same tablet flow as the settings row, but for the transfer page.
                val flutterFragment: FlutterFragment = openPageFragmentByUrl(FlutterPage.ME2ME_TRANSFER)
                (requireActivity() as TabletSessionActivity).setFlutterFragment(flutterFragment)
                replaceHimself(flutterFragment, R.string.ib_c2c_fast_pay)
            }
            else Me2MeTransferActivity.start(requireContext())
        }

        // The check runs after all handlers are bound, so hiding me2me_layout does not stop those
        // bindings from running.
        if (!FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.ME2ME)) {
            aq.id(R.id.me2me_layout).gone()
        }

        return mainView
    }

    /**
     * Nothing in this fragment starts remote work, so these callbacks are empty.
     */
    override fun onRemoteError(tagId: Int, resultData: Bundle?) {
    }

    override fun onRemoteFinished(tagId: Int, resultData: Bundle?) {
    }

    override fun onRemoteRunning(tagId: Int, resultData: Bundle?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): BaseFragment {
            val fragment = FastPaymentMenuFragment()
            // An empty arguments bundle is attached, and nothing is read from it.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
