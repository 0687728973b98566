/*
 * Remote service that sends every request through one RemoteExecutor, created lazily on first use
 * from the base class HTTP client and the stored context. It reports a non-test setup and requires
 * TLS. It returns requests from prepareRequest unchanged and does nothing when a session is marked
 * expired.
 */
package ru.raltenor.maps.services;

import android.content.Context;

import ru.raltenor.base.services.RemoteService;
import ru.raltenor.base.services.ioexecutors.IOExecutor;
import ru.raltenor.base.services.ioexecutors.RemoteExecutor;
import ru.raltenor.base.services.requests.BaseRequest;

public class LegalRemoteService extends RemoteService {
	public static final String RALTENOR_HOST = "www.bank.example";

	public RemoteExecutor remoteExecutor;
	public Context context;

	public LegalRemoteService(Context context) {
		super();
		this.context = context;
	}

	@Override
	public IOExecutor getIOExecutor(BaseRequest request) {
		return getRemoteExecutor();
	}

	public RemoteExecutor getRemoteExecutor() {
		if (remoteExecutor == null) {
			remoteExecutor = new RemoteExecutor(getHttpClient(), context);
		}
		return remoteExecutor;
	}

	@Override
	public boolean isTest() {
		return false;
	}

	@Override
	public void markSessionAsExpired() {
		// do nothing
	}

	@Override
	public boolean needTLS() {
		return true;
	}

	@Override
	public BaseRequest prepareRequest(BaseRequest request) {
		return request;
	}
}
