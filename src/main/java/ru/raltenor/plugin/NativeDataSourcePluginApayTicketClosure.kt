/*
 * Reads the ticket column from the first row returned for the payment provider's URI. It hands
 * that value, or its absence, to a reply block that runs on the main thread; any failure answers
 * the call with null.
 */
package ru.raltenor.plugin

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the ticket from the payment provider and sends it back as the method call result. */
class NativeDataSourcePluginApayTicketClosure(val owner: NativeDataSourcePluginHandleMethodCallClosure) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val cursor = owner.plugin.activity!!.contentResolver
            .query(Uri.parse(owner.plugin.APAY_AUTHORITY), null, null, null, null)
            cursor.use {
                if(it != null && it.moveToFirst()) {
                    var value: String = it.getString(it.getColumnIndex(owner.plugin.TICKET_COLUMN))
                    withContext(Dispatchers.Main, NativeDataSourcePluginApayTicketReply(value, this))
                }
                else{
                    // Taken when the query returns null or no rows.
                    withContext(Dispatchers.Main, NativeDataSourcePluginNoApayTicketReply(this))
                }
            }
        } catch (e: Exception) {
            print(e)
            // Replying here keeps the call from going unanswered when the query or the column read
            // throws.
            withContext(Dispatchers.Main){
                owner.result.success( null)
            }
        }
    }
}
