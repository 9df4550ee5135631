/*
 * Checked exception for the app's errors, offering the usual constructors with message, cause,
 * both, or neither.
 */
package com.brightcove.android;

/**
 * Checked exception.
 */
public class KatamaException extends Exception {
	private static final long serialVersionUID = 1L;

	public KatamaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public KatamaException(Throwable throwable) {
		super(throwable);
	}
	
	public KatamaException(String error) {
		super(error);
	}
	
	public KatamaException() {
		super();
	}

}
