package ru.raltenor.biometric_auth.biometric

/**
 * No-op implementation of every callback, so a subclass overrides only the events it handles; this
 * class never calls onAuthenticationFailed or onAttemptpsOverheadError.
 */
open class DefaultBiometricAuthListener : BiometricAuthListener {
    override fun onAttemptpsOverheadError() {
    }

    override fun onNewAuthenticationKeyAdded(keyData: String, salt: String, signature: String) {
    }

    override fun onNewAuthenticationKeyAddError() {
    }

    override fun onAllAuthenticatedKeysRemoved() {
    }

    override fun onAllAuthenticatedKeysRemoveError() {
    }

    override fun onAuthenticatedKeyRemoved() {
    }

    override fun onAuthenticatedKeyRemoveError() {
    }

    override fun onAuthenticationCancelled() {
    }

    override fun onAuthenticationError(message: String) {
    }

    override fun onAuthenticationSucceed(login: String?, salt: String, signature: String) {
    }

    override fun onAuthenticationFailed() {
    }

    override fun onAuthenticationInvalidKeyError() {
    }
}
