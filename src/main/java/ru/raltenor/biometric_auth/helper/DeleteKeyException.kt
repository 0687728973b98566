/*
 * Signals that a keystore entry could not be deleted, even after one retry.
 */
package ru.raltenor.biometric_auth.helper

class DeleteKeyException : Exception()
