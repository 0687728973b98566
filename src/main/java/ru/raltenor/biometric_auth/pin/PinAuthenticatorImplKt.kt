/*
 * Names the digest algorithm that hashPin passes to MessageDigest.
 */
@file:JvmName("PinAuthenticatorImplKt")

package ru.raltenor.biometric_auth.pin

const val HASH_ALGORITHM = "SHA-256"
