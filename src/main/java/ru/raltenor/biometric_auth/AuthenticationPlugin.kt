package ru.raltenor.biometric_auth

// Names of Methods
const val CHECK_ROOT = "check_root_method"
/**
 * Each constant is a method name sent over the channel, so the Dart side must use the same string.
 */
const val CAN_ADD_BIOMETRIC_AUTH = "can_add_biometric_auth"
const val CHECK_BIOMETRIC_AUTHENTICATION_ENABLE = "check_biometric_authentication_enable"
const val CHECK_BIOMETRIC_AUTHENTICATION_AVAILABLE = "check_biometric_authentication_available"
const val ADD_NEW_PIN = "add_new_pin"
const val LOGIN = "login"

const val ADD_NEW_AUTHENTICATED_USER = "add_authenticated_user"
const val REMOVE_AUTHENTICATED_USER = "remove_authenticated_user"

const val AUTHENTICATE_USER = "authenticate_user"
const val AUTHENTICATE_USER_WITH_SALT = "authenticate_user_with_salt"

const val AUTHENTICATE_PIN = "authenticate_pin"
const val AUTHENTICATE_PIN_WITH_SALT = "authenticate_pin_with_salt"

const val CLEAR_USER_DATA = "clear_user_data"


//Names for parameters
const val PARAMETER_PIN = "parameter_pin"
/**
 * Parameter keys must match the argument map keys sent by the caller, or the lookup finds nothing.
 */
const val PARAMETER_LOGIN= "parameter_login"
const val PARAMETER_SALT = "parameter_salt"
const val PARAMETER_DEBUG = "parameter_debug"

//Names of fields for answer messages
const val PUB_KEY = "pub_key"
const val SIGNATURE = "signature"
const val SALT = "salt"

//Names of answer messages

const val AUTHENTICATOR_NOT_AVAILABLE_CODE = "-1"
const val AUTHENTICATOR_KEYGUARD_INSECURE_CODE = "-2"
const val AUTHENTICATOR_ERROR_CODE = "-3"
const val AUTHENTICATOR_KEY_LOST_CODE = "-4"
const val AUTHENTICATOR_USER_ADD_ERROR_CODE = "-5"
const val AUTHENTICATOR_USER_REMOVE_ERROR_CODE = "-6"
const val AUTHENTICATOR_FAILED_CODE = "-7"
const val AUTHENTICATOR_ACTIVITY_NOT_INITIALIZE_CODE = "-8"
const val AUTHENTICATOR_ATTEMPTS_OVERHEAD_CODE = "-9"
const val ADD_PIN_ERROR_CODE = "-10"
const val AUTHENTICATOR_CANCEL_CODE = "-11"




// Name of method channel
const val METHOD_CHANNEL_NAME = "flutter_local_authentication"
