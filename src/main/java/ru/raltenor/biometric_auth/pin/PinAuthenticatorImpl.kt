/*
 * Turns a PIN into a keystore alias by hashing it, so each distinct PIN has its own RSA key and
 * the PIN itself is never stored. addPin replaces that key and exports its public half, then
 * authenticatePin signs the instance's salt with the key found for the PIN. The salt is shared
 * mutable state: made once per instance, reused by later calls, and overwritten by
 * authenticatePinWithSalt.
 */
package ru.raltenor.biometric_auth.pin

import android.content.Context
import android.util.Base64
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import java.security.spec.InvalidKeySpecException
import kotlin.random.Random
import ru.raltenor.biometric_auth.helper.DeleteKeyException
import ru.raltenor.biometric_auth.helper.clearKey
import ru.raltenor.biometric_auth.helper.generatePairKey
import ru.raltenor.biometric_auth.helper.generatePublicKeyData
import ru.raltenor.biometric_auth.helper.generateSalt
import ru.raltenor.biometric_auth.helper.getSignature

class PinAuthenticatorImpl(
    val context: Context
) : PinAuthenticator {

    /**
     * Stays null until the first authentication; after that it is never cleared.
     */
    private var salt: String? = null

    /**
     * Создать результат со случайной подписью
     */
    private fun createRandomResult(): PinAuthenticationResult {
        val randomBytes = Random.nextBytes(128)
        val signature = Base64.encodeToString(randomBytes, Base64.DEFAULT)
        // salt is already set here when this runs from authenticatePin's catch, which assigns it
        // first.
        return PinAuthenticationResult(salt!!, signature)
    }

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
    override suspend fun addPin(pin: String): Pair<String, PinAuthenticationResult> {
        val hashedPin = hashPin(pin)
        // Removing the old entry makes re-adding the same PIN replace its key.
        clearKey(hashedPin)
        // The key works without any user authentication prompt and survives new biometric
        // enrollment; the PIN hash choosing the alias is what selects it.
        generatePairKey(hashedPin, false, false)
        val key = generatePublicKeyData(hashedPin)
        val result = authenticatePin(pin)
        return Pair(key, result)
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun authenticatePin(pin: String): PinAuthenticationResult {
        val hashedPin = hashPin(pin)
        try {
            if (salt == null) {
                salt = generateSalt()
            }
            // A PIN with no key makes getSignature throw; that and any other failure fall to the
            // catch.
            getSignature(hashedPin).let { authKey ->
                authKey.update(salt!!.toByteArray(Charset.forName("UTF-8")))
                val signature = Base64.encodeToString(authKey.sign(), Base64.URL_SAFE)
                return PinAuthenticationResult(salt!!, signature)
            }
        } catch (e: Exception) {
            // The caller gets a result of the same shape either way, so a wrong PIN is not
            // revealed here, but the random signature will not verify against the public key.
            return createRandomResult()
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun authenticatePinWithSalt(pin: String, salt: String): PinAuthenticationResult {
        // Overwrites the shared salt, so later authenticatePin calls keep signing this value.
        this.salt = salt
        return authenticatePin(pin)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun hashPin(pin: String): String {
        val md = MessageDigest.getInstance(HASH_ALGORITHM)
        // update then digest hashes the reversed PIN bytes followed by the PIN bytes; for "1234"
        // the input is the bytes of "43211234".
        md.update(pin.reversed().toByteArray())
        val digest = md.digest(pin.toByteArray())
        // DEFAULT encoding ends with a newline that stays in the alias; every lookup here goes
        // through this function, so aliases still match.
        return Base64.encodeToString(digest, Base64.DEFAULT)
    }
}
