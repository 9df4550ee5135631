/*
 * Base class for plugins that run commands coming from web views. PluginLoader sets its context
 * and view stack before initialize, and it provides empty lifecycle hooks. A command that needs
 * another activity is parked in mCommands under its request code by startActivityForResult. The
 * final onActivityResult takes it back out, turns the result code into a CommandResult and calls
 * dispatchCallback. That callback reaches the web view at the command's view index, using the
 * success or the failure callback id.
 */
package com.brightcove.android;

import android.app.Activity;
import android.content.Intent;

import com.brightcove.android.util.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class Plugin implements IPlugin {
	private static final Logger sLogger = new Logger(Plugin.class);

	KatamaDroid mContext;
	ViewStack mViewStack;
	/**
	 * Commands waiting for an activity result, keyed by request code; starting a second request
	 * with the same code replaces the first command.
	 */
	final Map<Integer, Command> mCommands = new HashMap<Integer, Command>();

	public Plugin() {
	}

	public Plugin(KatamaDroid pContext) {
		setContext(pContext);
	}

	@Override
	public void setContext(KatamaDroid pContext) {
		mContext = pContext;
	}

	@Override
	public KatamaDroid getContext() {
		return mContext;
	}

	@Override
	public void setViewStack(ViewStack pViewStack) {
		mViewStack = pViewStack;
	}

	@Override
	public ViewStack getViewStack() {
		return mViewStack;
	}

	public AppConfig getAppConfig() {
		return getContext().getAppConfig();
	}

	@Override
	public boolean executeInBackground() {
		return false;
	}

	@Override
	public abstract CommandResult exec(Command pCommand) throws Exception;

	@Override
	public void initialize() {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent pIntent) {
	}

	/**
	 * RESULT_CANCELED is cancel (error 101), RESULT_OK goes to the overload, and any other code
	 * counts as a failure. A code with no stored command is ignored.
	 */
	@Override
	public final void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
		// Removing rather than reading means each result is handled once, and a repeated result
		// for the same code is ignored.
		Command command = mCommands.remove(Integer.valueOf(pRequestCode));
		if (command != null) {
			if (pResultCode == Activity.RESULT_CANCELED) {
				// User cancel
				command.setCommandResult(new CommandResult(false).putErrorInfoToResult(
						CommandResult.ERROR_CODE_USER_CANCEL, CommandResult.ERROR_MSG_USER_CANCEL));
			} else if (pResultCode == Activity.RESULT_OK) {
				try {
					// A subclass sets the command's result here; if it sets none, getCommandResult
					// is null and dispatchCallback sends nothing.
					onActivityResult(pRequestCode, pResultCode, pIntent, command);
				} catch (Exception e) {
					e.printStackTrace();
					command.setCommandResult(new CommandResult(false).putErrorMessageToResult(e.getMessage()));
				}
			} else {
				// User defined result
				command.setCommandResult(new CommandResult(false).putErrorMessageToResult(
						"Unknown error, and it probably because user defined result is sent back."));
			}
			dispatchCallback(command, command.getCommandResult());
		}
	}

	public Map<Integer, Command> getCommandMap() {
		return mCommands;
	}

	public final void startActivityForResult(Intent pIntent, int pRequestCode, Command pCommand) {
		// Stored before the activity starts so that a result arriving for this code can find its
		// command.
		mCommands.put(pRequestCode, pCommand);
		getContext().startActivityForResult(this, pIntent, pRequestCode);
	}

	public void onActivityResult(int pRequestCode, int pResultcode, Intent pIntent, Command pCommand)
			throws Exception {
	}

	@Override
	public void dispatchCallback(Command command, CommandResult result) {
		if (result != null) {
			// For example, a result whose isSuccess is false goes to the failure callback id, with
			// the result serialized as JSON.
			AdEnabledWebView webView = mViewStack.getChildView(command.getViewIndex());
			webView.dispatchCallback(
					result.isSuccess() ? command.getSuccessCallbackId() : command.getFailureCallbackId(),
					result.serializeToJSONString());
		}
	}

	@Override
	public void dispatchEvent(Command command, CommandResult result) {
		if (result != null) {
			AdEnabledWebView webView = mViewStack.getChildView(command.getViewIndex());
			// Events are named by the command's action rather than by a callback id.
			webView.dispatchEvent(command.getAction(), result.serializeToJSONString());
		}
	}
}
