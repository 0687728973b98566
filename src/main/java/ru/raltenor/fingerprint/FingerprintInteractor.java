/*
 * Callbacks and resources FingerprintController needs from its host: where to send authentication
 * results, public keys for enrollment, enable state and errors, plus the preferences, preference
 * key prefix, message view and display texts.
 */
package ru.raltenor.fingerprint;

import android.content.SharedPreferences;
import android.widget.TextView;

public interface FingerprintInteractor
{
	void onFingerprintAuthenticated(String login, String salt, String signature);
	/**
	 * The host answers through the listener; only onEnrollSuccess stores the enabled flag.
	 */
	void enrollPublicKey(String login, String key, PublicKeyEnrollmentListener listener);
	void onFingerprintKeysInvalidated(boolean invalidated);
	void onFingerprintError(Exception e);
	void onFingerprintEnabled(String login, boolean enabled, int reason);
	SharedPreferences getSharedPreferences();
	String getSharedPreferenceKeyPrefix();
	TextView getFingerprintMessageView();
	String getFingerprintNotRecognizedMessage();
	String getFingerprintLockOutMessage();
	String getFingerprintPurpose();
}
