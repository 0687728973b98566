package ru.raltenor.biometric_auth.biometric

/**
 * Result of isAuthenticationEnabled, checked in order: availability, secure keyguard, key
 * presence, and then enabled.
 */
enum class CheckAuthenticatorResult{
    /**
     * Аутентификация через биометрию доступна и веерена для указанного логина
     */
    AUTHENTICATOR_ENABLED,

    /**
     * Аутентификация через биометрию недоступна.
     */
    AUTHENTICATOR_NOT_AVAILABLE,
    /**
     * см. [android.app.KeyguardManager#isKeyguardSecure()],
     * Возможно, уведомления и авторизация через биометрию не будут работать
     */
    AUTHENTICATOR_KEYGUARD_INSECURE,
    /**
     * Возникла непредвиденная ошибка
     */
    AUTHENTICATOR_ERROR,
    /**
     *  Возникла ошибка с созданным ранее ключом, он потерян/сброшен  при включенной биоаутентификации.
     */
    AUTHENTICATOR_KEY_LOST
}
