/*
 * Runs one call from the Flutter native data source channel as a suspend function and picks the
 * native work by the method name. The work includes opening or checking the SBP app, saving and
 * showing a PDF, logging out, starting SMS retrieval, navigation, and handing over ids held on
 * RaltenorApplication. Several branches pass this closure to a separate closure object run through
 * withContext on the IO or Main dispatcher, so that object reads call, result and plugin from it.
 * Many branches assume plugin.activity is non-null and that the arguments are a Map, and any
 * method name not matched goes to plugin.handleMethodCallBase.
 */
package ru.raltenor.plugin

import com.google.android.gms.auth.api.phone.SmsRetriever
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.RaltenorApplication
import ru.raltenor.helper.checkSbpApp
import ru.raltenor.helper.openSbpAppForResult
import ru.raltenor.plugin.navigation.FlutterRouteNavigationHandler
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.FileUtils
import ru.raltenor.ux.PdfActivity
import ru.raltenor.ux.base.BaseFragmentActivity
import ru.raltenor.ux.base.SessionBaseFragmentActivity
import ru.raltenor.ux.tablet.TabletSessionActivity

/**
 * Handles a method call of the native data source channel inside a coroutine.
 */
class NativeDataSourcePluginHandleMethodCallClosure(
    val plugin: NativeDataSourcePlugin,
    val call: MethodCall,
    val result: MethodChannel.Result
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (call.method) {
            LAUNCH_AQR_METHOD -> {
                // The arguments must be a Map with a String under PARAMETER_URI, or the cast
                // throws.
                val uri = (call.arguments as Map<*, *>)[PARAMETER_URI] as String
                // 102 is the request code of the SBP app result
                openSbpAppForResult(uri, plugin.activity!!, 102)
                // Success is sent as soon as the app is opened, so the reply does not wait for
                // what the SBP app returns.
                result.success(true)
            }
            CAN_LAUNCH_AQR_METHOD -> {
                val uri = (call.arguments as Map<*, *>)[PARAMETER_URI] as String
                val canLaunch = checkSbpApp(uri, plugin.activity!!)
                result.success(canLaunch)
            }
            // The accounts closure runs on the IO dispatcher, and replying through result is left
            // to it.
            GET_ACCOUNTS -> withContext(Dispatchers.IO, NativeDataSourcePluginAccountsClosure(this))
            OPEN_PDF_METHOD -> {
                val params = call.arguments as Map<String, String>
                // The reference carries the save outcome out of the IO block, and it starts at
                // false.
                val isSaved = AtomicReference<Boolean?>(false)
                withContext(Dispatchers.IO) {
                    isSaved.set(
                        FileUtils.savePdfFile(
                            plugin.activity,
                            params[PARAMETER_PDF],
                            params[PARAMETER_PDF_NAME]
                        )
                    )
                }
                // Only an explicit true counts as saved, so a false or null outcome leads to the
                // PDF error reply.
                if (isSaved.get() == true) {
                    PdfActivity.start(
                        plugin.activity,
                        FileUtils.getFromPrivateDownloads(plugin.activity, params[PARAMETER_PDF_NAME]).path
                    )
                    result.success(null)
                } else {
                    result.error(PDF_ERROR_CODE, PDF_ERROR_DESCRIPTION, null)
                }
            }
            LOGOUT -> {
                // The reply goes out before logout starts, so Flutter gets it whatever the logout
                // then does.
                result.success(null)
                val activity = plugin.activity
                // The tablet type is checked first, and an activity of neither type gets no
                // logout.
                if (activity is TabletSessionActivity) {
                    (plugin.activity!! as TabletSessionActivity).sessionController.logout(plugin.activity!!)
                } else if (activity is SessionBaseFragmentActivity) {
                    (plugin.activity!! as SessionBaseFragmentActivity).sessionController.logout(plugin.activity!!)
                }
            }
            // User info is the one closure here that is run on the Main dispatcher.
            GET_USER_INFO_METHOD -> withContext(Dispatchers.Main, NativeDataSourcePluginUserInfoClosure(this))
            GET_SESSION_CREDENTIALS_METHOD -> withContext(
                Dispatchers.IO,
                NativeDataSourcePluginSessionCredentialsClosure(this)
            )
            GET_APAY_TICKET -> withContext(
                Dispatchers.IO,
                NativeDataSourcePluginApayTicketClosure(this)
            )
            FILL_SMS -> {
                // The send date is kept on the plugin, and the retriever is started with the
                // application, not the activity.
                plugin.dateSendSms = (call.arguments as Map<String, String>)[PARAMETER_DATE_SEND] as String
                SmsRetriever.getClient(plugin.activity!!.application).startSmsRetriever()
                // No reply is sent here, and result is stored on the plugin to answer later.
                plugin.result = result
            }
            SET_ACCRUALS_COUNT_METHOD -> {
                // The count must be an Int under PARAMETER_ACCRUALS_COUNT.
                val accrualsCount = (call.arguments as Map<*, *>)[PARAMETER_ACCRUALS_COUNT] as Int
                RaltenorContract.Ticket.updateAccrualsCount(plugin.activity, accrualsCount)
            }
            HANDLE_LAST_POP_ROUTE -> {
                result.success(null)
                // An activity that implements FlutterRouteNavigationHandler deals with the last
                // pop itself, and any other activity is finished.
                if (plugin.activity is FlutterRouteNavigationHandler) {
                    (plugin.activity as FlutterRouteNavigationHandler).handleLastPopRoute()
                } else {
                    plugin.activity!!.finish()
                }
            }
            NATIVE_REMOVE_PREVIOUS -> {
                // The flag is set on NativeDataSourcePlugin itself, so it is not tied to this
                // plugin instance.
                NativeDataSourcePlugin.popPreviousRouteFromFlutter = true
            }
            // The id of the link that opened the app goes to the page once; the menu then stops reopening it.
            GET_ME2ME_BANK_ID_METHOD -> {
                result.success(RaltenorApplication.me2meBankId)
                RaltenorApplication.me2meBankId = null
            }
            GET_ME2ME_PAYMENT_ID_METHOD -> {
                // The payment id is sent once and then cleared, so the next call returns null.
                result.success(RaltenorApplication.me2mePaymentId)
                RaltenorApplication.me2mePaymentId = null
            }
            OPEN_NAVIGATION_MENU -> {
                // The activity is cast to BaseFragmentActivity after the reply has already been
                // sent.
                result.success(null)
                (plugin.activity as BaseFragmentActivity).openDrawer()
            }
            else -> {
                // Names not matched above go to the shared base handling of the plugin.
                plugin.handleMethodCallBase(call, result)
            }
        }
    }
}
