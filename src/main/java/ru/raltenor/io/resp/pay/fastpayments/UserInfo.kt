/*
 * Serializable Gson response that adds an optional doc payload to the base show response.
 */
package ru.raltenor.io.resp.pay.fastpayments

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ru.raltenor.io.resp.pay.BaseShowResponse

class UserInfo : BaseShowResponse(), Serializable {

    @SerializedName("doc")
    var doc: UserInfoDoc? = null
}
