/*
 * Loads every account row from the content provider and answers the pending method call with the
 * list as JSON, replying on the main thread.
 */
package ru.raltenor.plugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.raltenor.io.resp.AccsAccItem
import ru.raltenor.plugin.model.Accounts
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.ParserUtils

/** Reads all accounts from the provider and sends them back as JSON. */
class NativeDataSourcePluginAccountsClosure(private val owner: NativeDataSourcePluginHandleMethodCallClosure) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope){
        var cursor = owner.plugin.activity!!.contentResolver.query(RaltenorContract.Account.URI_CONTENT , null, null, null, null)
        val list = mutableListOf<AccsAccItem>()
        // use closes the cursor when the block ends, and it also accepts a null cursor.
        cursor.use {
            // A null or empty cursor skips the loop, so the reply carries an empty list.
            if (it != null && it.moveToFirst()) {
                // The field mapping is built once from the first row and reused for every row.
                var fields = ParserUtils.getFieldsFromClass(cursor, AccsAccItem::class.java);
                do {
                    var acc = ParserUtils.mapCursorByFieldsList(cursor, AccsAccItem::class.java, fields);
                    list.add(acc)
                } while (it.moveToNext())
            }
        }

        withContext(Dispatchers.Main){
            Accounts(list).toJson()
            owner.result.success(Accounts(list).toJson())
        }
    }
}
