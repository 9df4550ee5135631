/*
 * Parses one JSON bridge message into a Command, stripping an optional "bc:" prefix from the
 * command name and passing the caller's index through unchanged.
 */
package com.brightcove.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command parser to parse bridge command from the serialized JSON
 * data.
 */
public class JSONCommandParser implements CommandParser {
	@Override
  public Command parse(String pCommandString, int pIndex) throws JSONException {
    final JSONObject json = new JSONObject(pCommandString);
    final String command;
    String tempCommand = json.getString("command");
    // For "bc:camera.capture" the substring from index 3 yields "camera.capture"; names without
    // the prefix pass unchanged.
    if (tempCommand.startsWith("bc:")) {
    	command = tempCommand.substring(3);
    } else {
    	command = tempCommand;
    }
    // Both callback ids are required: a missing key throws JSONException out of parse, unlike
    // parameters.
    final String successCallbackId = json.getString("successCallbackID");
    final String failureCallbackId = json.getString("errorCallbackID");
    JSONObject options = null;
    
    // A missing or non-object "parameters" value becomes an empty object, so Command always
    // receives non-null options.
    try {
    	options = json.getJSONObject("parameters");
    } catch (Exception e) {
    	options = new JSONObject();
    }
    
    return new Command(command, successCallbackId, failureCallbackId, options, pIndex);
  }
}
