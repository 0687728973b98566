/*
 * Holds the shared constants of the Flutter channel plugins: the ticket content URI, the argument
 * keys, the error codes with their descriptions and the channel method names. The JvmName
 * annotation fixes the Java class name for these top-level declarations.
 */
@file:JvmName("NativeDataSourcePluginKt")

package ru.raltenor.plugin

import android.net.Uri

import ru.raltenor.provider.RaltenorContract

/**
 * Built by appending the path segment "ticket" to BASE_CONTENT_URI.
 */
val URI_TICKET: Uri =
    RaltenorContract.BASE_CONTENT_URI.buildUpon().appendPath("ticket").build()
const val RC_BARCODE_CAPTURE = 101
/**
 * These are keys read from the Map in call.arguments.
 */
const val PARAMETER_URI = "parameter_uri"
const val PARAMETER_DATE_SEND = "parameter_date_send"
const val PARAMETER_PDF = "parameter_pdf"
const val PARAMETER_PDF_NAME = "parameter_pdf_name"
const val PARAMETER_ACCRUALS_COUNT = "parameter_accruals_count"
/**
 * Error codes are strings passed as the code of result.error, each paired with a description
 * below.
 */
const val SMS_ERROR_CODE = "-2"
const val LIFECYCLE_ERROR_CODE = "-1"
const val SMS_ERROR_DESCRIPTION = "Error while receiving sms"
const val PDF_ERROR_CODE = "-3"
const val PDF_ERROR_DESCRIPTION = "Error while opening pdf"
const val LIFECYCLE_ERROR_DESCRIPTION = "Coroutine scope is not started yet"

/**
 * Each name must equal the method string sent from the Dart side exactly, because the dispatch
 * matches by string equality.
 */
const val GET_ACCOUNTS = "getAccounts"
const val OPEN_PDF_METHOD = "openPdf"
const val LAUNCH_AQR_METHOD = "launchAqr"
const val CAN_LAUNCH_AQR_METHOD = "canLaunchAqr"
const val LOGOUT = "logout"
const val FILL_SMS = "fill_sms"
const val GET_APAY_TICKET = "get_apay_ticket"
const val SET_ACCRUALS_COUNT_METHOD = "setAccrualsCount"
const val GET_SESSION_CREDENTIALS_METHOD = "get_session_credentials_method"
const val GET_USER_INFO_METHOD = "get_user_info_method"
const val GET_ME2ME_BANK_ID_METHOD = "getMe2MeBankId"
const val GET_ME2ME_PAYMENT_ID_METHOD = "getMe2MePaymentId"
const val HANDLE_LAST_POP_ROUTE = "handleLastRoutePop"
const val NATIVE_REMOVE_PREVIOUS = "nav_remove_previous"
const val OPEN_NAVIGATION_MENU = "open_navigation_menu"

const val OPEN_SCANNER_METHOD = "openScanner"

/**
 * These are string codes for barcode outcomes, kept apart from the other error codes.
 */
const val RESULT_BARCODE_ERROR_CODE = "-4"
const val RESULT_BARCODE_CANCEL_CODE = "-5"
const val RESULT_BARCODE_BACK_CODE = "-6"
const val RESULT_BARCODE_CLOSE_CODE = "-7"

const val IS_TABLET_DEVICE = "is_tablet_device"
