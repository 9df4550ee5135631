/*
 * Runs a Command through an IPlugin, on the background thread when the plugin's
 * executeInBackground is true and in onPostExecute on the UI thread otherwise. Either way the
 * result goes to plugin.dispatchCallback on the UI thread.
 */
package com.brightcove.android;

import android.os.AsyncTask;

import com.brightcove.android.util.Logger;

public class CommandAsyncTask extends AsyncTask<Object, Void, CommandResult> {
    static Logger sLogger = new Logger(CommandAsyncTask.class);

    Command command;

    IPlugin plugin;

    @Override
    public CommandResult doInBackground(Object... params) {
        // execute must be given the Command first and the IPlugin second.
        command = (Command) params[0];
        plugin = (IPlugin) params[1];
        CommandResult res = null;

        if (!plugin.executeInBackground()) {
            // Null here tells onPostExecute to run the command on the UI thread.
            return res;
        }

        res = executeCommand();
        return res;
    }

    @Override
    protected void onPostExecute(CommandResult result) {
        CommandResult res = result;
        if (!plugin.executeInBackground()) {
            assert (res == null);
            res = executeCommand();
        }
        plugin.dispatchCallback(command, res);
    }

    /**
     * Any Throwable from exec becomes a failed result carrying the error text; if building that
     * result also throws, null is returned.
     */
    private CommandResult executeCommand() {
        CommandResult res = null;
        try {
            res = plugin.exec(command);
        } catch (Throwable e) {
            try {
                sLogger.e(e, e.toString());
                res = new CommandResult(false).putErrorMessageToResult(e.toString());
            } catch (Throwable t) {
                sLogger.e(t, t.toString());
            }
        }

        return res;
    }
}
