/*
 * Contract for the biometric back end the plugin drives: methods taking a FragmentActivity host a
 * prompt and report through the listener set beforehand, as removal does, while the check methods
 * return their answer directly and take a debug flag.
 */
package ru.raltenor.biometric_auth.biometric

import androidx.fragment.app.FragmentActivity

interface BiometricAuthenticator {
    fun startAuthentication(fragmentActivity: FragmentActivity, login: String?)
    fun startAuthenticationWithSalt(fragmentActivity: FragmentActivity, login: String?, salt: String)
    fun stopAuthentication()
    fun addNewAuthenticatedUser(fragmentActivity: FragmentActivity, login: String)
    fun removeAuthenticatedUser(login: String)
    fun isAuthenticationEnabled(login: String, isDebugMode: Boolean): CheckAuthenticatorResult
    fun canAddBiometric(isDebugMode: Boolean): Boolean
    fun isAuthenticationAvailable(isDebugMode: Boolean): Boolean
    fun removeAllUsers()

    fun getAuthenticatorListener(): BiometricAuthListener?
    fun setAuthenticatorListener(listener: BiometricAuthListener?)

}
