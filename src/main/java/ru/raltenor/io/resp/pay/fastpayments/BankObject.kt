/*
 * Gson-mapped bank entry: a numeric id and a name that may be absent.
 */
package ru.raltenor.io.resp.pay.fastpayments

import com.google.gson.annotations.SerializedName

data class BankObject(

    @SerializedName("id")
    var id: Long,

    @SerializedName("name")
    var name: String?
)
