/*
 * Provides two device feedback commands: a short vibration and a modal alert. The alert is built
 * through the context's handler and answers its command only after the user taps Ok. For that
 * reason exec returns null for it, and the real result arrives later through dispatchCallback.
 */
package com.brightcove.android.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;

public class NotificationPlugin extends Plugin {
    /**
     * Lowercased here, but exec compares case-insensitively, so any casing of the action matches.
     */
    private static final String COMMAND_VIBRATE = "Vibrate".toLowerCase();
    private static final String COMMAND_ALERT = "Alert".toLowerCase();
    private AlertDialog mAlertDialog;
    
	@Override
	public CommandResult exec(Command pCommand) throws Exception {
		CommandResult result = null;
		
		if (pCommand.getAction().equalsIgnoreCase(COMMAND_VIBRATE)) {
			result = vibrate(pCommand);
		} else if (pCommand.getAction().equalsIgnoreCase(COMMAND_ALERT)) {
			result = alert(pCommand);
		} else {
			throw new IllegalArgumentException("Command not supported:" + pCommand.getAction());
		}
		
		return result;
	}
	
	public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

	/**
	 * Vibrates on the user's device, if available.
	 */
	private CommandResult vibrate(Command pCommand) {
		Vibrator v = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Fixed duration of 250 milliseconds; the command's options are ignored.
		v.vibrate(250);
				
		return new CommandResult();
	}
		
	/**
	 * Displays an alert dialog.
	 */
	public CommandResult alert(final Command pCommand) throws Exception {
	    final String msg = pCommand.getOption("message");
	    
	    // Dialog creation is posted to the context's handler instead of running on the calling
	    // thread.
	    getContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(pCommand, msg);
            }
        });
	    
	    // no need to return value, since we make an async callback
	    return null;
	}
	
    public void showAlertDialog(final Command pCommand, String pMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    
        builder.setMessage(pMessage)
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                    dispatchCallback(pCommand, new CommandResult());
                }
            });

        // Keeps the most recently shown dialog, replacing any earlier one, so getAlertDialog
        // returns that dialog.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
}
