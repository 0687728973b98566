package ru.raltenor.fingerprint;

/**
 * Для обработки результата регистрации нового открытого ключа для авторизации по отпечатку
 */
public interface PublicKeyEnrollmentListener
{
	/**
	 * Success turns the login's preference on. An error deletes all keystore keys.
	 */
	void onEnrollSuccess();
	void onEnrollError();
}
