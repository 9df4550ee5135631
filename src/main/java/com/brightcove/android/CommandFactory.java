/*
 * Picks a parser by the trimmed command's prefix, "bc:" for URL form and "{" for JSON, creating
 * each parser once on first use, then parses with it. Any other prefix throws
 * KatamaRuntimeException.
 */
package com.brightcove.android;

import org.json.JSONException;

public class CommandFactory {

	JSONCommandParser mJSONCommandParser;
	URLCommandParser mURLCommandParser;

	CommandParser getParser(String pCommandString) {
		CommandParser parser = null;

		// Trimming means leading spaces do not hide the prefix, for example "  {...}" still
		// selects the JSON parser.
		String commandString = pCommandString.trim();
		if (commandString.startsWith(Command.SCHEME + ":")) {
			parser = getURLCommandParser();
		} else if (commandString.startsWith("{")) {
			parser = getJSONCommandParser();
		} else {
			throw new KatamaRuntimeException("Can not find parser for command: " + pCommandString);
		}

		return parser;
	}

	private CommandParser getJSONCommandParser() {
		if (mJSONCommandParser == null) {
			mJSONCommandParser = new JSONCommandParser();
		}
		return mJSONCommandParser;
	}

	private CommandParser getURLCommandParser() {
		if (mURLCommandParser == null) {
			mURLCommandParser = new URLCommandParser();
		}
		return mURLCommandParser;
	}

	public Command parseCommand(String pCommandString, int pViewIndex) throws JSONException {
		// The trimmed string is both used to pick the parser and passed to it.
		String commandString = pCommandString.trim();

		return getParser(commandString).parse(commandString, pViewIndex);
	}
}
