package com.brightcove.android;

import com.brightcove.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Command issued via JavaScript.
 */
public class Command {

    public static final String ERROR_CALLBACK_ID = "errorCallbackID";

    public static final String SUCCESS_CALLBACK_ID = "successCallbackID";

    public static final String SCHEME = "bc";

    private static final Logger sLogger = new Logger(Command.class);

    private final String mAction;
    private final String mSuccessCallbackId;
    private final String mFailureCallbackId;
    private final JSONObject mOptions;
    private final int mWebViewIndex;
    private CommandResult mCommandResult;
    
    /**
     * Create Command instance.
     * 
     * @param pAction The action to perform.
     * @param pSuccessCallbackId The success callback.
     * @param pFailureCallbackId The failure callback.
     * @param pOptions The passed in options to the action.
     * @param pViewIndex The index of the issuing WebView.
     */
    public Command(String pAction, String pSuccessCallbackId, String pFailureCallbackId,
            JSONObject pOptions, int pViewIndex) {
        mAction = pAction;
        mSuccessCallbackId = pSuccessCallbackId;
        mFailureCallbackId = pFailureCallbackId;
        mOptions = pOptions;
        mWebViewIndex = pViewIndex;
    }

    /**
     * Get the action that should be performed.
     * 
     * @return The action of this command.
     */
    public String getAction() {
        return mAction;
    }

    public JSONObject getOptions() {
        return mOptions;
    }

    /**
     * If the option is absent, pDefault is returned; a present value of another type fails with
     * ClassCastException at the caller.
     */
    public <T> T getOption(String pOption, T pDefault) {
        try {
            pDefault = (T) mOptions.get(pOption);
        } catch (JSONException e) {
            // The default is passed as an extra argument; the format has one %s, so only the
            // option name is shown.
            sLogger.i("Option is not find for: %s, using default value", pOption,
                    String.valueOf(pDefault));
        }

        return pDefault;
    }
    
    public <T> T getOption(String pOption) {
        try {
            // Unlike the overload with a default, a missing option throws
            // IllegalArgumentException.
            return (T) mOptions.get(pOption);
        } catch (JSONException e) {
            sLogger.i("Option is not find for: %s, using default value", pOption);
            throw new IllegalArgumentException("Can not find option: " + pOption);
        }
    }   

    public String getSuccessCallbackId() {
        return mSuccessCallbackId;
    }

    public String getFailureCallbackId() {
        return mFailureCallbackId;
    }

    /**
     * @return the mWebViewIndex
     */
    public int getViewIndex() {
        return mWebViewIndex;
    }

    
    public CommandResult getCommandResult() {
        return mCommandResult;
    }

    
    public void setCommandResult(Object result) {
        // Wraps a bare value as a successful result.
        mCommandResult = new CommandResult(true).setResult(result);
    }

    
    public void setCommandResult(CommandResult pCommandResult) {
        this.mCommandResult = pCommandResult;
    }

    /**
     * For debugging, output summary version of this command.
     * 
     * @return Command in JavaScript format
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("{");

        sb.append("Command =>").append(mAction).append(", ");
        sb.append(SUCCESS_CALLBACK_ID).append(" => ").append(mSuccessCallbackId).append(", ");
        sb.append(ERROR_CALLBACK_ID).append(" => ").append(mFailureCallbackId).append(", ");
        sb.append("WebView Index => ").append(mWebViewIndex).append("}");

        return sb.toString();
    }

}
