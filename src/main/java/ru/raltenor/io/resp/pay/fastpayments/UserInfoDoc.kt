package ru.raltenor.io.resp.pay.fastpayments

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Fast-payment user data; every field is nullable, so absent JSON keys leave null rather than a
 * default.
 */
class UserInfoDoc : Serializable {

    /** признак подключения к СБП */
    @SerializedName("SBPConnected")
    var isSBPConnected: Boolean? = null

    /** основной телефон */
    @SerializedName("basicPhone")
    var basicPhone: String? = null

    /** текущий телефон */
    @SerializedName("phone")
    var phone: String? = null

    /** текущий счет */
    @SerializedName("accCode")
    var accCode: String? = null

    /** основной банк */
    @SerializedName("defaultBank")
    var defaultBank: BankObject? = null

    /** совпадает ли телефон с базовым */
    @SerializedName("smsMatches")
    var smsMatches: Boolean? = null

    /** пользовательское соглашение */
    @SerializedName("termsAndConditions")
    var termsAndConditions: String? = null
}
