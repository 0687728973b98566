/*
 * Manages fingerprint login for each login through an RSA key pair held in the Android Keystore.
 * setFingerprintEnabled creates the pair and hands the public key to the interactor for
 * enrollment; only a successful enrollment stores the per-login enabled flag.
 * checkFingerprintEnabled reports through onFingerprintEnabled whether the sensor, a secure lock
 * screen, the key and the flag are all present. startListeningFingerprint arms FingerprintManager
 * with a Signature over the private key; on success the callback signs a fresh salt and passes
 * login, salt and signature to the interactor. Sensor status texts are queued in pendingMessages
 * and faded in and out on the interactor's message view by a main-thread handler.
 */
package ru.raltenor.fingerprint;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewPropertyAnimator;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.LinkedList;

import ru.raltenor.R;
import ru.raltenor.utils.project.RootUtils;

public class FingerprintController
{
	/**
	 * Reason codes passed as the last argument of onFingerprintEnabled; REASON_ENABLED follows a
	 * successful enrollment, and REASON_PREFERENCE means the key exists and the stored flag
	 * decided the result.
	 */
	public static final int REASON_ENABLED = -1;
	public static final int REASON_FINGERPRINT_NOT_AVAILABLE = 0;
	public static final int REASON_KEYGUARD_INSECURE = 1;
	public static final int REASON_NO_KEYS = 2;
	public static final int REASON_ERROR = 3;
	public static final int REASON_PREFERENCE = 4;
	public static final int REASON_USER = 5;

	/**
	 * Signature algorithm used with the keystore key; it matches the SHA-256 digest and PKCS#1
	 * padding that createKeyPair restricts the key to.
	 */
	private static final String KEY_ALGORITHM = "SHA256withRSA";
	private static final String KEY_NAME_PREFIX = "RALTENOR_LEGALENTITY_AUTH_KEY_";
	private static final String KEYSTORE_NAME = "AndroidKeyStore";

	private final Context context;
	private final FingerprintInteractor interactor;
	/**
	 * Non-null only while a scan started by startListeningFingerprint is live;
	 * stopListeningFingerprint cancels it and clears it.
	 */
	private CancellationSignal cancellationSignal;
	private FingerprintAuthCallback authCallback;

	/**
	 * FIFO of texts still to show; after a recoverable message the purpose text is queued last, so
	 * the view returns to it.
	 */
	private final LinkedList<String> pendingMessages = new LinkedList<String>();
	/**
	 * Bound to the main looper, so hideMessageRunnable and the animations it starts run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each run shows one queued text: it fades the view out, sets the next polled text and fades
	 * in. If more texts remain, it runs again after 1000 ms. Otherwise it sets animator to null,
	 * which lets showFingerprintMessage start a new cycle.
	 */
	private final Runnable hideMessageRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(interactor.getFingerprintMessageView() != null)
			{
				final int dur = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

				// Hide
				animator = interactor.getFingerprintMessageView().animate().alpha(0) .setDuration(dur);
				animator.setListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						if(interactor.getFingerprintMessageView() != null)
						{
							// Show next
							interactor.getFingerprintMessageView().setText(pendingMessages.poll());
							animator =
								interactor.getFingerprintMessageView().animate().alpha(1).setDuration(dur);
							// Schedule next
							animator.setListener(new AnimatorListenerAdapter()
							{
								@Override
								public void onAnimationEnd(Animator animation)
								{
									if(pendingMessages.size() > 0) scheduleNextMessage(1000); // Wait before hiding
									else animator = null;
								}
							});
							animator.start();
						}
					}
				});
				animator.start();
			}
		}
	};

	/**
	 * Non-null while a message cycle is animating or waiting; showFingerprintMessage starts the
	 * runnable only when it is null.
	 */
	private ViewPropertyAnimator animator;
	/**
	 * Allows one restart of listening after a SignatureException; it is set back to true after a
	 * signature succeeds.
	 */
	private boolean signatureRetryAllowed = true;


	public FingerprintController(Context context, FingerprintInteractor interactor)
	{
		this.context = context;
		this.interactor = interactor;
	}

	/**
	 * The checks stop at the first failure and report its reason. The stored flag is read only
	 * when the key exists, and a true flag also puts the purpose text back on the message view.
	 * Keystore errors report REASON_ERROR and then the exception.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void checkFingerprintEnabled(String login)
	{
		// Проверяем, что датчик вообще есть
		if(!FingerprintController.isFingerprintAvailable(context)) interactor.onFingerprintEnabled(login, false, REASON_FINGERPRINT_NOT_AVAILABLE);
		else
		{
			// Проверяем, что блокировка экрана включена
			KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && ((kgm == null) || !kgm.isKeyguardSecure())) interactor.onFingerprintEnabled(login, false, REASON_KEYGUARD_INSECURE);
			else
			{
				// Проверяем, что ключи установлены
				try
				{
					if(!hasKey(login)) interactor.onFingerprintEnabled(login, false, REASON_NO_KEYS);
					else
					{
						// Проверяем настройку пользователя
						boolean value =
							interactor.getSharedPreferences().getBoolean(preferenceKey(login), false);
						interactor.onFingerprintEnabled(login, value, REASON_PREFERENCE);
						if(value) restorePurposeMessage();
					}
				}
				catch(KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e)
				{
					interactor.onFingerprintEnabled(login, false, REASON_ERROR);
					interactor.onFingerprintError(e);
				}
			}
		}
	}

	/**
	 * Проверка, что на устройстве можно использовать датчик отпечатков и в системе зарегистрированы отпечатки.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isFingerprintAvailable(Context context)
	{
		if(!canAddFingerprint(context)) return false;
		FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		return (fingerprintManager != null) && fingerprintManager.hasEnrolledFingerprints();
	}

	/**
	 * Показывает, что на устройстве можно сделать привязку по отпечатку пальца
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean canAddFingerprint(Context context)
	{
		// All three must hold before the hardware is queried: SDK 23 or later,
		// RootUtils.isDeviceRooted() returning false, and USE_FINGERPRINT granted.
		if(!((Build.VERSION.SDK_INT >= 23) && !RootUtils.isDeviceRooted() && (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED))) return false;
		FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		return (fingerprintManager != null) && fingerprintManager.isHardwareDetected();
	}

	/**
	 * Включить или выключить автоматическую авторизацию по отпечатку пользователя. При включении генерируются ключи и
	 * публичный ключ передаётся на регистрацию.
	 */
	public void setFingerprintEnabled(Context context, final String login, boolean enable)
	{
		// Disabling removes this login's key and flag and reports REASON_USER; enabling always
		// generates a new pair under the same alias before the upload.
		if(!enable)
		{
			clearKey(login);
			interactor.getSharedPreferences().edit().putBoolean(preferenceKey(login), false).apply();
			interactor.onFingerprintEnabled(login, false, REASON_USER);
		}
		else
		{
			// Если включено - генерируем новые ключи и сохраняем
			try
			{
				createKeyPair(login);
				// Get the public key of the new pair from Android Keystore
				KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
				keyStore.load(null);
				PublicKey pub = keyStore.getCertificate(keyAlias(login)).getPublicKey();

				// The public key comes from the certificate generated with the pair. Rebuilding it
				// through KeyFactory from its X.509 bytes yields a standard key whose encoded
				// bytes are Base64-encoded with the URL-safe alphabet for upload.
				KeyFactory keyFactory = KeyFactory.getInstance(pub.getAlgorithm());
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pub.getEncoded());
				PublicKey enrollPublicKey = keyFactory.generatePublic(keySpec);

				String encodedPublicKey =
					Base64.encodeToString(enrollPublicKey.getEncoded(), Base64.URL_SAFE);

				uploadPublicKey(login, encodedPublicKey);
			}
			catch(NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException | KeyStoreException | InvalidKeySpecException | ProviderException e)
			{
				// This deletes only this login's alias from the app's keystore.
				clearKey(login);
				interactor.onFingerprintError(new Exception(context.getString(R.string.oshibka_podgotovki_kluchei), e));
			}
		}
	}

	/**
	 * Регистрация нового публичного ключа
	 */
	private void uploadPublicKey(final String login, final String encodedPublicKey)
	{
		// The enabled flag becomes true only after the key is accepted. On error, this login's
		// keystore key is removed.
		interactor.enrollPublicKey(login, encodedPublicKey, new PublicKeyEnrollmentListener()
		{
			@Override
			public void onEnrollSuccess()
			{
				interactor.getSharedPreferences().edit().putBoolean(preferenceKey(login), true).apply();
				interactor.onFingerprintEnabled(login, true, REASON_ENABLED);
				restorePurposeMessage();
			}

			@Override
			public void onEnrollError()
			{
				// Удаляем из системы хранения ключей
				clearKey(login);
				// Reports REASON_ERROR without an exception; the stored flag is not changed here.
				interactor.onFingerprintEnabled(login, false, REASON_ERROR);
			}
		});
	}

	/**
	 * Инициализация и начало прослушки для авторизации по отпечатку пальца. Закрытый ключ из Keystore используется
	 * для подписи; при успешной авторизации подписывается сгенерированная соль.
	 * Если ключ стал недействительным - сообщаем об этом.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void startListeningFingerprint(String login)
	{
		// A live previous scan is cancelled first, so only one authenticate call stays active; the
		// cancel error delivered to the old callback is ignored there.
		if((cancellationSignal != null) && !cancellationSignal.isCanceled()) stopListeningFingerprint();

		// Re-enables a view that a non-recoverable message disabled, so showFingerprintMessage
		// accepts texts again.
		if(interactor.getFingerprintMessageView() != null) interactor.getFingerprintMessageView().setEnabled(true);

		try
		{
			// Сбрасываем признак недействительных ключей
			interactor.onFingerprintKeysInvalidated(false);
			// Считываем закрытый ключ
			KeyStore keystore = KeyStore.getInstance(KEYSTORE_NAME);
			keystore.load(null);
			PrivateKey key = ((PrivateKey) keystore.getKey(keyAlias(login), null));

			// Инитим подпись
			Signature signature = Signature.getInstance(KEY_ALGORITHM);
			// The key requires user authentication, so this signature can sign only after the
			// sensor authenticates through the CryptoObject built from it.
			signature.initSign(key);
			FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(signature);

			
			// Слушаем для авторизации
			FingerprintManager fpManager =
				(FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			CancellationSignal signal = new CancellationSignal();
			FingerprintAuthCallback callback = new FingerprintAuthCallback(login);
			// Flags 0 and a null handler; the result arrives in FingerprintAuthCallback bound to
			// this login.
			fpManager.authenticate(cryptoObject, signal, 0, callback, null);
			// Ссылки на CancellationSignal и callback сохраняем локально
			this.authCallback = callback;
			cancellationSignal = signal;
		}
		catch(NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException | SecurityException e)
		{
			// Удаляем повреждённые ключи
			clearAllKeys();
			// clearAllKeys has already removed every alias, not only this login's, before the
			// error is reported.
			interactor.onFingerprintError(new Exception(context.getString(R.string.oshibka_podgotovki_kluchei), e));
		}
		catch(UnrecoverableKeyException | InvalidKeyException e)
		{
			// The key exists but cannot sign, so the stored flag is turned off and the interactor
			// is told the keys are invalid; the keystore entry itself is left in place.
			interactor.getSharedPreferences().edit().putBoolean(preferenceKey(login), false).apply();
			interactor.onFingerprintKeysInvalidated(true);
		}
	}

	/**
	 * Прекратить слушать отпечатки пальцев
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void stopListeningFingerprint()
	{
		// Does nothing when no scan is active; authCallback is only dropped, not detached from the
		// framework.
		if(cancellationSignal != null)
		{
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
		if(authCallback != null) authCallback = null;
	}

	/**
	 * Удаление всех ключей из Keystore.
	 */
	private void clearAllKeys()
	{
		KeyStore keyStore;
		try
		{
			keyStore = KeyStore.getInstance(KEYSTORE_NAME);
			keyStore.load(null);
			// Every alias the app's AndroidKeyStore lists is deleted, including the keys of all
			// logins and aliases without KEY_NAME_PREFIX.
			Enumeration<String> aliases = keyStore.aliases();
			while(aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();
				keyStore.deleteEntry(alias);
			}
		}
		catch(KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e)
		{
			interactor.onFingerprintError(e);
		}
	}

	/**
	 * Удаление ключа из Keystore.
	 */
	public void clearKey(String login)
	{
		try
		{
			// Removes only this login's alias; errors go to onFingerprintError and are not
			// rethrown, so callers carry on.
			KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
			keyStore.load(null);
			keyStore.deleteEntry(keyAlias(login));
		}
		catch(KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e)
		{
			interactor.onFingerprintError(e);
		}
	}

	/**
	 * Создание пары ключей. Приватный уходит в Keystore
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void createKeyPair(String login) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, ProviderException
	{
		// RSA 2048 with public exponent F4 (65537), limited to signing with SHA-256 and PKCS#1
		// padding to match KEY_ALGORITHM. setUserAuthenticationRequired makes each signature need
		// a fingerprint authentication. Exceptions propagate to setFingerprintEnabled, which
		// deletes the alias.
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_NAME);
		KeyGenParameterSpec keySpec = new KeyGenParameterSpec
			.Builder(keyAlias(login), KeyProperties.PURPOSE_SIGN)
			.setDigests(KeyProperties.DIGEST_SHA256)
			.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
			.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
			.setUserAuthenticationRequired(true)
			.build();

		keyPairGenerator.initialize(keySpec);
		keyPairGenerator.generateKeyPair();
	}

	/**
	 * Example: login "user1" gives alias "RALTENOR_LEGALENTITY_AUTH_KEY_user1".
	 */
	private String keyAlias(String login)
	{
		return KEY_NAME_PREFIX + login;
	}

	private String preferenceKey(String login)
	{
		// Example: prefix "fp_" and login "user1" give "fp_user1". The same key is read in
		// checkFingerprintEnabled and written on enable, disable and invalidation.
		return interactor.getSharedPreferenceKeyPrefix() + login;
	}

	/**
	 * Генерация соли
	 */
	private String generateSalt()
	{
		// Fifteen random decimal digits from SecureRandom, followed by the current time in
		// milliseconds; the length is 15 plus the digit count of that time value.
		StringBuilder sb = new StringBuilder();
		SecureRandom rand = new SecureRandom();
		for(int i = 0; i < 15; i++) sb.append(rand.nextInt(10));
		sb.append(System.currentTimeMillis());

		return sb.toString();
	}

	private void restorePurposeMessage()
	{
		if(interactor.getFingerprintMessageView() != null)
		{
			// Resets the view to the purpose text and re-enables it; pendingMessages is left
			// untouched.
			interactor.getFingerprintMessageView().setText(interactor.getFingerprintPurpose());
			interactor.getFingerprintMessageView().setEnabled(true);
		}
	}

	private boolean hasKey(String login) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
	{
		KeyStore keystore = KeyStore.getInstance(KEYSTORE_NAME);
		keystore.load(null);
		// A key counts as present when its alias has a certificate, which the keystore creates
		// with each generated pair.
		Certificate certificate = keystore.getCertificate(keyAlias(login));
		return (certificate != null);
	}

	public void showFingerprintMessage(String message, boolean recover)
	{
		// Texts are dropped when empty or while the view is disabled, that is after a
		// non-recoverable text until startListeningFingerprint or restorePurposeMessage re-enables
		// the view.
		if(!TextUtils.isEmpty(message) && (interactor.getFingerprintMessageView() != null) && interactor.getFingerprintMessageView().isEnabled())
		{
			// Example: with queue ["Move finger", purpose], a recoverable "Too fast" removes the
			// trailing purpose, appends "Too fast", then re-adds purpose, giving ["Move finger",
			// "Too fast", purpose]. A repeat of the last text is not queued again.
			if(!pendingMessages.isEmpty() && interactor.getFingerprintPurpose().equals(pendingMessages.getLast())) pendingMessages.removeLast();
			if(pendingMessages.isEmpty() || (!pendingMessages.getLast().equals(message))) pendingMessages.offer(message);

			if(recover) pendingMessages.offer(interactor.getFingerprintPurpose());
			else interactor.getFingerprintMessageView().setEnabled(false);

			// When a cycle is already running, its next run polls the new entries.
			if(animator == null) scheduleNextMessage(0); // Start immediately
		}
	}

	private void scheduleNextMessage(int delay)
	{
		// Removing first keeps at most one pending run of hideMessageRunnable.
		handler.removeCallbacks(hideMessageRunnable);
		handler.postDelayed(hideMessageRunnable, delay);
	}

	@TargetApi(Build.VERSION_CODES.M)
	class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
	{
		final String login;

	    private FingerprintAuthCallback(String login)
	    {
		    this.login = login;
	    }

	    @Override
		public void onAuthenticationError(int errMsgId, CharSequence errString)
		{
			// FINGERPRINT_ERROR_CANCELED follows a cancelled scan, including one cancelled by
			// stopListeningFingerprint, and shows nothing.
			switch(errMsgId)
			{
				case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
					break;
				default:
				{
					String msg = (errString == null ? "" : errString.toString());

					// Check ERROR_LOCKED_OUT
					if((errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) && !TextUtils.isEmpty(interactor.getFingerprintLockOutMessage()))
					{
						msg = msg + " " + interactor.getFingerprintLockOutMessage();
					}

					showFingerprintMessage(msg, false);
					break;
				}
			}
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
		{
			// Hints are recoverable: the hint is queued and then the purpose text again.
			showFingerprintMessage(helpString.toString(), true);
		}

		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
		{
			Signature signature = result.getCryptoObject().getSignature();

			try
			{
				// Генерируем соль
				String salt = generateSalt();
				// The salt is signed as UTF-8 bytes, and the interactor receives the same salt
				// string, so a verifier can rebuild the signed bytes.
				signature.update(salt.getBytes(Charset.forName("UTF-8")));
				// Подписываем соль
				String signatureValue = Base64.encodeToString(signature.sign(), Base64.URL_SAFE);

				interactor.onFingerprintAuthenticated(login, salt, signatureValue);
				signatureRetryAllowed = true;
			}
			catch(SignatureException e)
			{
				// The first SignatureException shows the not-recognised text and restarts
				// listening with a new signature. A second one in a row goes to onFingerprintError
				// without a restart.
				if(signatureRetryAllowed)
				{
					signatureRetryAllowed = false;
					showFingerprintMessage(interactor.getFingerprintNotRecognizedMessage(), true);
					startListeningFingerprint(login);
				}
				else interactor.onFingerprintError(e);
			}
		}

		@Override
		public void onAuthenticationFailed()
		{
			// A finger was read but did not match; the text is recoverable, so the purpose text
			// returns afterwards.
			showFingerprintMessage(interactor.getFingerprintNotRecognizedMessage(), true);
		}
	}
}
