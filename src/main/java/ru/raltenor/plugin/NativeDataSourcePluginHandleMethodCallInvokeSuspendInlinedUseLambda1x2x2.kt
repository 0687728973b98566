package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope

/** Answers the ticket call without a value when the payment provider has no ticket row. */
class NativeDataSourcePluginHandleMethodCallInvokeSuspendInlinedUseLambda1x2x2(
    private val owner: NativeDataSourcePluginHandleMethodCallClosure1x2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.owner.result.success(null)
    }
}
