/*
 * Builds the user info reply from two provider queries: the first ticket row gives the login and
 * full name, and every feature toggle row is mapped into a list. The toggle cursor is opened
 * inside the ticket cursor's use block, so both stay open together until the JSON reply is sent on
 * the main thread.
 */
package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.io.resp.FeatureToggleItem
import ru.raltenor.io.resp.pay.LoginResponse
import ru.raltenor.plugin.model.UserInfo
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.ParserUtils

/** Collects the login, full name and feature toggles and sends them back as JSON. */
class NativeDataSourcePluginUserInfoClosure(private val owner: NativeDataSourcePluginHandleMethodCallClosure) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val cursor = owner.plugin.activity!!.contentResolver.query(URI_TICKET, null, null, null, null)
        cursor.use {
            var ticket: LoginResponse? = null
            var userName: String? = null
            if (it != null && it.moveToFirst()) {
                ticket = ParserUtils.mapCursorByFieldsList(
                    it,
                    LoginResponse::class.java,
                    RaltenorContract.Ticket.getFieldsLoginResponse(it, LoginResponse::class.java)
                )
                userName = ParserUtils.getColumnStr(it, "full_name")
            } else {
                // Without a ticket row a default response is used and the user name stays null, so
                // ticket is set on both paths before the assertion below.
                ticket = LoginResponse()
            }
            val featureList = mutableListOf<FeatureToggleItem>()
            val cursorFt =owner.plugin.activity!!.contentResolver.query(RaltenorContract.FeatureToggle.URI_CONTENT, null, null, null, null)
            cursorFt.use {
                if (it != null) {
                    // A fresh cursor sits before its first row, so moveToNext visits each row; the
                    // field list is rebuilt for every row.
                    while (it.moveToNext()) {
                        val ft = ParserUtils.mapCursorByFieldsList(
                            it,
                            FeatureToggleItem::class.java,
                            RaltenorContract.FeatureToggle.getFieldsFeatureToggleResponse(it, FeatureToggleItem::class.java)
                        );
                        featureList.add(ft)
                    }
                }
            }

            val uInfo = UserInfo(ticket!!.login, userName, featureList)
            withContext(Dispatchers.Main){
                owner.result.success(uInfo.toJson())
            }

        }
    }
}
