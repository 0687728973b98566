package ru.raltenor.biometric_auth.pin

/**
 * Pairs the signed salt with its Base64-encoded signature.
 */
data class PinAuthenticationResult (
    val salt: String,
    val signature: String
    )
