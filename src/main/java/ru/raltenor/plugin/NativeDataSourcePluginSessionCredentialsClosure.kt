package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.BuildConfig
import ru.raltenor.plugin.model.SessionCredentials
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.IdUtils

/** Reads the session ticket and the device uid and sends them back with the base URL as JSON. */
class NativeDataSourcePluginSessionCredentialsClosure(private val owner: NativeDataSourcePluginHandleMethodCallClosure) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val activity = owner.plugin.activity!!
        // Without a stored ticket the credentials go out with a null ticket.
        val ticket = RaltenorContract.Ticket.getLoginResponse(activity).ticket
        val credentials = SessionCredentials(ticket, IdUtils.getDeviceUUID(activity), BuildConfig.BASE_URL)
        withContext(Dispatchers.Main) {
            owner.result.success(credentials.toJson())
        }
    }
}
