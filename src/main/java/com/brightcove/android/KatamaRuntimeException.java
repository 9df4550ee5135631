/*
 * Unchecked counterpart for the app's errors, with message, cause and message-plus-cause
 * constructors, but no empty one.
 */
package com.brightcove.android;

/**
 * Unchecked exception.
 */
public class KatamaRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KatamaRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public KatamaRuntimeException(Throwable throwable) {
		super(throwable);
	}
	
	public KatamaRuntimeException(String error) {
		super(error);
	}
	
}
