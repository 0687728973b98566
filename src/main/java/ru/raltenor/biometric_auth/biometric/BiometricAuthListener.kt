/*
 * Callbacks through which a biometric authenticator reports the end of its add, authenticate and
 * remove flows; the plugin answers its single pending channel result from each one and clears it.
 */
package ru.raltenor.biometric_auth.biometric

interface BiometricAuthListener {
   fun onAuthenticationSucceed(login: String?, salt: String, signature: String)
   fun onAuthenticationError(message: String)
   fun onAuthenticationFailed()
   fun onNewAuthenticationKeyAdded(keyData: String, salt: String, signature: String)
   fun onNewAuthenticationKeyAddError()
   fun onAuthenticatedKeyRemoved()
   fun onAuthenticatedKeyRemoveError()
   fun onAuthenticationInvalidKeyError()
   fun onAllAuthenticatedKeysRemoved()
   fun onAllAuthenticatedKeysRemoveError()
   fun onAttemptpsOverheadError()

   fun onAuthenticationCancelled()
}
