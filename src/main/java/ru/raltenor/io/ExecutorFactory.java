/*
 * Picks the executor for network work: DemoExecutor when the stored login ticket is a demo ticket
 * or when the given login and password are both demo values, RemoteExecutor otherwise. isDemoMode
 * answers the same question asynchronously by fetching the ticket and passing a Boolean on through
 * DemoModeCallback.
 */
package ru.raltenor.io;

import android.content.ContentResolver;
import android.content.Context;

import okhttp3.OkHttpClient;

import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;

public class ExecutorFactory {

	public static Executor createDemoExecutor(OkHttpClient client, ContentResolver resolver, Context context) {
		return new DemoExecutor(client, resolver, context);
	}

	public static Executor createRemoteExecutor(OkHttpClient client, ContentResolver resolver) {
		return new RemoteExecutor(client, resolver);
	}

	/**
	 * Both the login and the password must pass their demo checks; one alone is not enough.
	 */
	public static boolean isDemoCredentials(String login, String password) {
		return LoginResponse.isDemoLogin(login)
				&& LoginResponse.isDemoPassword(password);
	}

	public static Executor createExecutor(
			final Context context, OkHttpClient client, ContentResolver resolver) {

		// The stored login response is returned directly, and its demo-ticket flag alone decides
		// the executor.
		LoginResponse resp = RaltenorContract.Ticket.getLoginResponse(context);

		if (resp.isDemoTicket()) {
			return createDemoExecutor(client, resolver, context);
		}

		return createRemoteExecutor(client, resolver);
	}

	/**
	 * Turns a LoginResponse callback into a Boolean one that reports whether the ticket is a demo
	 * ticket, within the same callbackInBackground call.
	 */
	public static class DemoModeCallback implements RaltenorContract.Ticket.Callback<LoginResponse> {

		public final RaltenorContract.Ticket.Callback<Boolean> callback;

		public DemoModeCallback(RaltenorContract.Ticket.Callback<Boolean> callback) {
			this.callback = callback;
		}

		@Override
		public void callbackInBackground(final Context context, final LoginResponse resp) {

			boolean isDemo;
			if (resp.isDemoTicket()) {
				// user is in demo mode
				isDemo = true;
			} else {
				// user is in normal mode
				isDemo = false;
			}

			callback.callbackInBackground(context, isDemo);
		}
	}

	public static void isDemoMode(
			final Context context, final RaltenorContract.Ticket.Callback<Boolean> callback) {

		RaltenorContract.Ticket.getTicket(context, new DemoModeCallback(callback));
	}

	/**
	 * Decides from the supplied credentials instead of from the stored ticket.
	 */
	public static Executor createExecutor(
			final String login, final String password,
			Context context, OkHttpClient client, ContentResolver resolver) {

		if (isDemoCredentials(login, password)) {
			return createDemoExecutor(client, resolver, context);
		}

		return createRemoteExecutor(client, resolver);
	}
}
