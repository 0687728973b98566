/*
 * Holds the error code that both callbacks treat as cancellation.
 */
@file:JvmName("FingerprintAuthenticatorImplKt")

package ru.raltenor.biometric_auth.biometric

internal const val CANCEL_CODE = 13
