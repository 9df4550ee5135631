/*
 * Turns a command string sent from a given view into a Command.
 */
package com.brightcove.android;

import org.json.JSONException;

public interface CommandParser {
	Command parse(String pCommandString, int pViewIndex) throws JSONException;

}
