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
    val isSBPConnected: Boolean? = null

    /** основной телефон */
    @SerializedName("basicPhone")
    val basicPhone: String? = null

    /** текущий телефон */
    @SerializedName("phone")
    val phone: String? = null

    /** текущий счет */
    @SerializedName("accCode")
    val accCode: String? = null

    /** основной банк */
    @SerializedName("defaultBank")
    val defaultBank: BankObject? = null

    /** совпадает ли телефон с базовым */
    @SerializedName("smsMatches")
    val smsMatches: Boolean? = null

    /** пользовательское соглашение */
    @SerializedName("termsAndConditions")
    val termsAndConditions: String? = null
}
