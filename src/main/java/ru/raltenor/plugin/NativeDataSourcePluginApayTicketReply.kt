package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope

/** Sends the ticket read from the payment provider back as the method call result. */
class NativeDataSourcePluginApayTicketReply(
    private val value: String,
    private val owner: NativeDataSourcePluginApayTicketClosure
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.owner.result.success(value)
    }
}
