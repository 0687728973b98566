/*
 * Bundle handler for POST /auth/pubkey that parses replies as ErrorCodeHolder.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class PostPublicKeyHandler extends BaseBundleHandler {
	public PostPublicKeyHandler() {
		super(ErrorCodeHolder.class, "POST /auth/pubkey");
	}
}
