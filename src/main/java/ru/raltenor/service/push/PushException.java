/*
 * Throwable subclass used to wrap push-handling failures, such as JSON parse errors or an empty
 * response field, before they are passed to Logger.e.
 */
package ru.raltenor.service.push;

public class PushException extends Throwable
{
	public PushException()
	{
		super();
	}

	public PushException(String message)
	{
		super(message);
	}

	public PushException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PushException(Throwable cause)
	{
		super(cause);
	}
}
