/*
 * Declares the PIN flow: registering a PIN yields a public key and a first signed result, and
 * later calls sign a salt with the key tied to that PIN.
 */
package ru.raltenor.biometric_auth.pin

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import java.security.spec.InvalidKeySpecException
import ru.raltenor.biometric_auth.helper.DeleteKeyException

/**
 * Every method returns a result whose signature is meant to cover the salt it carries.
 */
interface PinAuthenticator {

    /**
     * Создаёт новый PIN, начиная с его добавления; если такой PIN уже существует, то он будет заменён новым
     * @return publicKey и результат аутентификации PIN
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class,
        InvalidKeySpecException::class,
        DeleteKeyException::class
    )
    /**
     * Declared suspend, so it can only be called from a coroutine or another suspend function; the
     * first element is the encoded public key, the second the result of signing with the new key.
     */
    suspend fun addPin(pin: String): Pair<String, PinAuthenticationResult>

    /**
     * Аутентифицирует ранее созданный PIN-код
     * @return salt, signature
     */
    @Throws(NoSuchAlgorithmException::class)
    fun authenticatePin(pin: String): PinAuthenticationResult

    /**
     * Аутентифицирует ранее созданный PIN-код с заданной солью
     * @return salt, signature
     */
    @Throws(NoSuchAlgorithmException::class)
    fun authenticatePinWithSalt(pin: String, salt: String): PinAuthenticationResult
}
