/*
 * Checked exception thrown when an id has no stored record.
 */
package com.brightcove.android.download;

public class ElementNotFoundException extends Exception {
	public ElementNotFoundException(String detailMessage) {
		super(detailMessage);
	}
}
