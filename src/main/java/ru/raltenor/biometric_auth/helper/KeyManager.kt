/*
 * Manages RSA signing keys in the Android keystore, all stored under aliases that getKeyPairName
 * builds from a fixed prefix plus an optional suffix. generatePairKey creates a pair,
 * generatePublicKeyData exports its public half, getSignature returns a Signature primed with the
 * private key, and clearKey, clearKeys and checkKeyPair delete or look up entries. Each function
 * opens its own keystore instance and calls load(null) before use, which the Android keystore
 * needs before any query. A null suffix maps to the bare prefix alias, which ensureKeyPair creates
 * on demand when getSignature gets no alias.
 */
package ru.raltenor.biometric_auth.helper

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.InvalidKeySpecException
import java.security.spec.RSAKeyGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Random

/**
 * Prefix of every alias this code owns; clearKeys relies on it to find them.
 */
private const val MASTER_KEY_NAME = "RALTENOR_SBP_AUTH_KEY_"
/**
 * Must agree with the SHA-256 digest and PKCS#1 padding allowed in generatePairKey, or the
 * keystore refuses the signing operation.
 */
private const val KEY_ALGORITHM = "SHA256withRSA"
private const val KEYSTORE_NAME = "AndroidKeyStore"

/**
 * Функция для генерации ключей
 */
@TargetApi(Build.VERSION_CODES.M)
@Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
fun generatePairKey(alias: String?, biometricEnrollment: Boolean = true, shouldAuth: Boolean = true) {

    // Naming the keystore provider makes the pair be generated and kept inside the Android
    // keystore.
    val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_NAME)

    // The key may only sign, with SHA-256 and PKCS#1 v1.5 padding, and is 2048-bit with public
    // exponent F4 (65537).
    val builder = KeyGenParameterSpec.Builder(
        getKeyPairName(
            alias
        ),
        KeyProperties.PURPOSE_SIGN)
        .setDigests(KeyProperties.DIGEST_SHA256)
        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
        .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
        .setUserAuthenticationRequired(shouldAuth)
        // Срок валидности с момента последней успешной аутентификации. Если значение равно -1, то пользователь
        // должен подтверждать свои полномочия при каждом использовании ключа.
        .setUserAuthenticationValidityDurationSeconds(-1)
    // From Android P the key is usable only while the device is unlocked; older versions lack this
    // setting, so it is skipped there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        builder.setUnlockedDeviceRequired(true)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // После добавления новой биометрии ключ инвалидируется.
        builder.setInvalidatedByBiometricEnrollment(biometricEnrollment)
    }
    // The returned pair is not kept: the keystore stores it under the alias for later lookups.
    kpg.initialize(builder.build())
    kpg.generateKeyPair()
}

/**
 * Функция для генерации публичных ключей закодированных в 64
 */
@Throws(
    IOException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    CertificateException::class,
    InvalidKeySpecException::class
)
/**
 * Reads the public key from the certificate stored for the alias and returns its X.509
 * SubjectPublicKeyInfo encoding as Base64 text.
 */
fun generatePublicKeyData(alias: String?): String {
    var keyStore = KeyStore.getInstance(KEYSTORE_NAME)
    keyStore.load(null)
    var publicKey: PublicKey = keyStore.getCertificate(getKeyPairName(alias)).publicKey
        // Rebuilding through KeyFactory gives a standard provider key object made from the same
        // encoded bytes.
        publicKey = KeyFactory.getInstance(publicKey.algorithm)
            .generatePublic(X509EncodedKeySpec(publicKey.encoded))

    // Only URL_SAFE is set, so the text keeps = padding and Android's line wrapping with newlines.
    return Base64.encodeToString(publicKey.encoded, Base64.URL_SAFE)
}

/**
 * Функция для генерации случайной строки
 */
fun generateSalt(): String {
    // The result is all digits: 15 random ones from 0..14, then the millisecond clock, so 15
    // digits plus a 13-digit time give 28 characters.
    val buffer = StringBuilder()
    val random = Random()
    for (i in 0..14) {
        buffer.append(random.nextInt(10))
    }
    buffer.append(System.currentTimeMillis())



    return buffer.toString()
}

/**
 * Функция для удаления ключей
 */
@Throws(
    IOException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    CertificateException::class,
    DeleteKeyException::class
)
/**
 * Deletes the entry for prefix plus alias; a KeyStoreException on the first try triggers one retry
 * with a fresh load, and a second failure is reported as DeleteKeyException.
 */
fun clearKey(alias: String) {
    val keyStore = KeyStore.getInstance(KEYSTORE_NAME)
    try {
        keyStore.load(null)
        keyStore.deleteEntry(getKeyPairName(alias))
    } catch (e: KeyStoreException) {
        try {
            keyStore.load(null)
            keyStore.deleteEntry(getKeyPairName(alias))
        } catch (e: KeyStoreException) {
            throw DeleteKeyException()
        }
    }
}

/**
 * Функция для удаления всех ключей с префиксом MASTER_KEY_NAME
 */
fun clearKeys() {
    // Removes every entry whose alias starts with the prefix, the bare prefix key included; any
    // exception is printed and swallowed, so a failure midway leaves later entries in place.
    try {
        var keyStore = KeyStore.getInstance(KEYSTORE_NAME)
            keyStore.load(null)
        val aliases = keyStore.aliases()
        while (aliases.hasMoreElements()) {
            val alias = aliases.nextElement()
            if (alias.startsWith(MASTER_KEY_NAME)) {
                keyStore.deleteEntry(alias)
            }
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

/**
 * Функция для проверки наличия ключа
 */
@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
fun checkKeyPair(alias: String): Boolean {
    // Reports only whether an entry exists for prefix plus alias, not its type.
    var keyStore = KeyStore.getInstance(KEYSTORE_NAME)
        keyStore.load(null)
        return keyStore.containsAlias(getKeyPairName(alias))
}

/**
 * Example: "abc" becomes RALTENOR_SBP_AUTH_KEY_abc, while null gives the prefix alone, the alias
 * that ensureKeyPair checks.
 */
fun getKeyPairName(keyPairName: String?): String {
    return if (keyPairName != null) {
        MASTER_KEY_NAME + keyPairName
    } else {
        MASTER_KEY_NAME
    }
}

/**
 * Функция для проверки наличия ключей и в случае их отстуствия - создать ключи
 */
@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
    CertificateException::class
)
/**
 * Creates the prefix-only pair when absent, with generatePairKey's defaults: user authentication
 * required and invalidation on new biometric enrollment.
 */
fun ensureKeyPair() {

    var keyStore = KeyStore.getInstance(KEYSTORE_NAME)
        keyStore.load(null)
        if (!keyStore.containsAlias(MASTER_KEY_NAME)) {
            generatePairKey(null);
        }
}

/**
 * Функция для получения подписи закрытым ключом
 *
 * @param alias Имя ключа
 * @throws InvalidKeyException если ключ не найден
 */
@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
    UnrecoverableKeyException::class,
    CertificateException::class
)
/**
 * An empty alias maps to the same prefix-only alias as null, so both go through ensureKeyPair
 * first; a named alias must already exist.
 */
fun getSignature(alias: String?): Signature {
    // проверка на наличие ключей
    if (alias.isNullOrEmpty()) {
        ensureKeyPair()
    }
    var keyStore = KeyStore.getInstance(KEYSTORE_NAME)
        keyStore.load(null)
        // A missing entry makes getKey return null, which becomes the exception; an entry that is
        // not a private key fails the cast instead.
        val privateKey: PrivateKey = keyStore.getKey(  getKeyPairName(alias), null) as PrivateKey?
            ?: throw InvalidKeyException();
        val signature = Signature.getInstance(KEY_ALGORITHM)
        // The returned Signature is only initialised; callers feed data with update and then call
        // sign.
        signature.initSign(privateKey)
        return signature
}
