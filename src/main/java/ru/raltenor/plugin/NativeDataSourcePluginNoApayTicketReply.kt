package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope

/** Answers the ticket call without a value when the payment provider has no ticket row. */
class NativeDataSourcePluginNoApayTicketReply(
    private val owner: NativeDataSourcePluginApayTicketClosure
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.owner.result.success(null)
    }
}
