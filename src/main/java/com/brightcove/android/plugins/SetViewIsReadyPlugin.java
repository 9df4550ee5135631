package com.brightcove.android.plugins;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;

/**
 * Command "SetViewIsReady": the page of the command's view has loaded, so the JavaScript held
 * for that view is released.
 */
public class SetViewIsReadyPlugin extends Plugin {

    @Override
    public CommandResult exec(Command pCommand) {
        getViewStack().getChildView(pCommand.getViewIndex()).viewIsReady();
        // Answers at once with an empty result.
        return new CommandResult();
    }
}
