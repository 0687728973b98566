/*
 * Turns an incoming link into the matching Me2Me screen, but only when a stored login ticket
 * exists. onCreate and onNewIntent record the link from ACTION_VIEW intents, and onResume and
 * onNewIntent then call launch. launch calls parse, which picks the target activity by matching
 * the link against the two patterns and puts the link's "id" parameter in a static field on
 * RaltenorApplication. launch then reads the ticket on the IO dispatcher and starts either that
 * target or LoadingActivity. In every case the activity finishes itself.
 */
package ru.raltenor.ux.ib.me2me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.raltenor.RaltenorApplication
import ru.raltenor.feature.FeatureToggle
import ru.raltenor.feature.FeatureTogglesHolder
import ru.raltenor.io.resp.pay.LoginResponse
import ru.raltenor.plugin.URI_TICKET
import ru.raltenor.provider.RaltenorContract
import ru.raltenor.utils.project.ParserUtils
import ru.raltenor.ux.LoadingActivity

class DeepLinkActivity : FragmentActivity() {

	/**
	 * Set only from ACTION_VIEW intents that carry data, so it can stay uninitialized, which parse
	 * checks before reading it.
	 */
	lateinit var uri: Uri

	val _raltenorReg: Regex = Regex("^https://pay.bank.example/.*$")
	/**
	 * parse tests this pattern before the other one, so a link that matches both opens
	 * Me2MeOneBankActivity.
	 */
	val _sbpReg: Regex = Regex(".*me2mepull.nspk.ru.*$")

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (intent.action == Intent.ACTION_VIEW) {
			intent.data?.let { uri = it }
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		if (intent.action == Intent.ACTION_VIEW) {
			intent.data?.let { uri = it }
		}
		launch()
	}

	override fun onResume() {
		super.onResume()
		launch()
	}

	fun launch() {
		// When there is no link, the link matches no pattern or the feature is off, the activity
		// closes without starting anything.
		val targetIntent = parse() ?: run {
			finish()
			return
		}
		lifecycleScope.launch {
			withContext(Dispatchers.IO) {
				// Only the first row is read; a null or empty cursor gives an empty LoginResponse,
				// whose ticket field then decides the route.
				val ticket =
					contentResolver.query(URI_TICKET, null, null, null, null).use { cursor ->
						if (cursor != null && cursor.moveToFirst()) {
							ParserUtils.mapCursorByFieldsList(
								cursor,
								LoginResponse::class.java,
								RaltenorContract.Ticket.getFieldsLoginResponse(
									cursor,
									LoginResponse::class.java
								)
							)
						} else LoginResponse()
					}
				// Without a ticket the user goes to LoadingActivity, launched like a launcher
				// start with CLEAR_TOP, and the deep link target is dropped; the id that parse
				// stored stays in the application field.
				val startIntent = if (ticket?.ticket == null) {
					Intent(this@DeepLinkActivity, LoadingActivity::class.java).apply {
						action = Intent.ACTION_MAIN
						addCategory(Intent.CATEGORY_LAUNCHER)
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					}
				} else targetIntent.apply {
					addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
				startActivity(startIntent)
				finish()
			}
		}
	}

	fun parse(): Intent? {
		// Интент пришёл без ссылки - разбирать нечего
		if (!::uri.isInitialized) return null
		val uri = this.uri.toString()
		return when {
			_sbpReg.containsMatchIn(uri) -> {
				// Если Фича выключена - делаем вид, что ссылка неактивна
				if (FeatureTogglesHolder.isInitialized() &&
					!FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.ME2ME)
				) return null
				// The id reaches the target screen through this static field, not as an intent
				// extra, and is null when the link has no "id" parameter.
				RaltenorApplication.me2meBankId = this.uri.getQueryParameter("id")
				Intent(
					this,
					Me2MeOneBankActivity::class.java,
				)
			}

			_raltenorReg.containsMatchIn(uri) -> {
				// Если Фича выключена - делаем вид, что ссылка неактивна
				if (FeatureTogglesHolder.isInitialized() &&
					!FeatureTogglesHolder.isFeatureAvailable(FeatureToggle.ME2ME)
				) return null
				RaltenorApplication.me2mePaymentId = this.uri.getQueryParameter("id")
				Intent(
					this,
					Me2MePaymentActivity::class.java,
				)
			}

			else -> null
		}
	}
}
