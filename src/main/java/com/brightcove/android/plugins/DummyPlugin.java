/*
 * Answers every command, whatever its action, with a successful result holding a JSON object whose
 * "message" field is a fixed string; the command's options are never read.
 */
package com.brightcove.android.plugins;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DummyPlugin extends Plugin {
    private static final Logger sLogger = new Logger(DummyPlugin.class);

    @Override
    public CommandResult exec(Command pCommand) throws JSONException {
        sLogger.d("exec()");
        
        JSONObject jo = new JSONObject()
            .put("message", "Dummy never fails.");
        
        return new CommandResult().setResult(jo);
    }
}
