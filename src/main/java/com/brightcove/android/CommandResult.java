package com.brightcove.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class to specify the result status and data of one command
 * execution.
 */
public class CommandResult {
	public static final int ERROR_CODE_GENERAL = 100;
	public static final int ERROR_CODE_USER_CANCEL = 101;
	public static final String ERROR_MSG_USER_CANCEL = "User cancel.";
	public static final String ERROR_CODE_KEY = "errorCode";
	public static final String ERROR_MSG_KEY = "errorMessage";
	
	private static final String RESULT_KEY = "result";
	
	private boolean mIsSuccessful = true;
	
	private final JSONObject mResult = new JSONObject();
	
	/**
	 * Create a CommandResult, specify the operation is successful or not.
	 * @param pSuccess
	 */
	public CommandResult (boolean pSuccess) {
		// A failed result always starts with the general error code, so getErrorCode() never finds
		// it missing; it can be overwritten later with putErrorCodeToResult().
		mIsSuccessful = pSuccess;
		
		if (!mIsSuccessful) {
			putToResult(ERROR_CODE_KEY, ERROR_CODE_GENERAL);
		}
	}
	
	/**
	 * Create a successful command result.
	 */
	public CommandResult() {
		this(true);
	}
	
	/**
	 * Get if the command execution is successful.
	 */
	public boolean isSuccess() {
		return mIsSuccessful;
	}
	
	/**
	 * Put the error message to result. Note that it only works if the CommandResult is
	 * a failed result.
	 * @param errorMsg
	 */
	public CommandResult putErrorMessageToResult(String errorMsg) {
		// Error fields are only allowed on a failed result; calling this on a successful one
		// throws rather than silently mixing error data into success data.
		if (isSuccess()) {
			throw new IllegalStateException("Can not put errorCode to successful command result.");
		}
		
		return putToResult(ERROR_MSG_KEY, errorMsg);
	}
	
	/**
	 * Put the error code to result. Note that it only works if the CommandResult is
	 * a failed result.
	 * @param errorCode
	 */
	public CommandResult putErrorCodeToResult(int errorCode) {
		if (isSuccess()) {
			throw new IllegalStateException("Can not put errorCode to successful command result.");
		}
		
		return putToResult(ERROR_CODE_KEY, errorCode);
	}
	
	/**
	 * Reads the code from the "result" object; throws JSONException if setResult() replaced that
	 * object with a non-object value.
	 */
	public int getErrorCode() throws JSONException {
		return mResult.getJSONObject(RESULT_KEY).getInt(ERROR_CODE_KEY);
	}
	
	public String getErrorMsg() throws JSONException {
		return mResult.getJSONObject(RESULT_KEY).getString(ERROR_MSG_KEY);
	}
	
	/**
	 * Put the error code and error message to result. Note that it only works if the CommandResult is
	 * a failed result.
	 * @param errorCode
	 * @param errorMsg
	 */
	public CommandResult putErrorInfoToResult(int errorCode, String errorMsg) {
		if (isSuccess()) {
			throw new IllegalStateException("Can not put errorCode to successful command result.");
		}
		
		// The code is written first, then the message; both go into the same "result" object.
		putErrorCodeToResult(errorCode);
		return putErrorMessageToResult(errorMsg);
	}
	
	/**
	 * Put the returned value to result of command result. If there is already
	 * a value exists, then will overwrite it.<br>
	 * All of the result value will be passed to JavaScript as JSON data, so
	 * the value that can be put into the result should be limited to those
	 * that can be serialized into JSON. Should not set value to the result
	 * if the result should be type which can not be serialized. Like File, etc.<br>
	 * Should avoid to put large value as result.<br>
	 * Suggest translate the large binary into smaller structure data if that
	 * is really needed.
	 * @param key
	 * @param value
	 * @return The CommandResult instance itself, to enable chained operation.
	 */
	public CommandResult putToResult(String key, Object value) {
		try {
			// isNull is also true when the key is missing, so the first put creates the nested
			// object. If setResult() stored a non-object value, getJSONObject throws and this
			// becomes IllegalArgumentException.
			if (mResult.isNull(RESULT_KEY)) {
				mResult.put(RESULT_KEY, new JSONObject());
			}
			
			mResult.getJSONObject(RESULT_KEY).put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		return this;
	}
	
	/**
	 * Specify the result data. 
	 * 
	 * @param pResult
	 * @return The CommandResult instance itself, to enable chained operation.
	 */
	public CommandResult setResult(Object pResult) {
		try {
			// Replaces the whole "result" value, dropping any error code or message put earlier.
			mResult.put(RESULT_KEY, pResult);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		return this;
	}
	
	/**
	 * Get the return data as JSONArray.<br>
	 * It is a programming error if the result is not a JSONArray.
	 */
	public JSONArray getResultJSONArray() {
		try {
	    	return mResult.getJSONArray(RESULT_KEY);
	    } catch (JSONException e) {
	    	throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Get the return data as JSONObject.<br>
	 * It is a programming error if the result is not a JSONObject.
	 */
	public JSONObject getResultJSON() {
		try {
	    	return mResult.getJSONObject(RESULT_KEY);
	    } catch (JSONException e) {
	    	throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Get the return data as String.<br>
	 * It is a programming error if the result is not a String.
	 */
	public String getResultString() {
		try {
	    	// getString coerces a non-string value to its text form rather than failing.
	    	return mResult.getString(RESULT_KEY);
	    } catch (JSONException e) {
	    	throw new RuntimeException(e);
	    }
	}

	/**
	 * Produces {"result": ...}; with nothing put yet this is just "{}".
	 */
	public String serializeToJSONString() {
		return mResult.toString();
	}
}
