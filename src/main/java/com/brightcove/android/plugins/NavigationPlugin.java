/*
 * Lets web content move through the app's view stack, open external or in-app web pages, and react
 * to the hardware back button. The plugin registers itself as the context's back-button listener
 * during initialize. From then on, each press is forwarded as a "backbuttonpressed" event to
 * whichever view is on top of the stack rather than popping the stack itself; popping happens only
 * when a page sends "GoBack".
 */
package com.brightcove.android.plugins;

import android.content.Intent;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.KatamaDroid;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.IntentUtil;
import com.brightcove.android.util.Logger;

import org.json.JSONException;

/**
 * Plugin for navigation.
 * 
 * Commands: 
 *   - "GoBack"
 *   - "NavigateToView"
 *   - "OpenURI"
 */
public class NavigationPlugin extends Plugin
    implements KatamaDroid.GoBackButtonListener {
    private static final String COMMAND_GOBACK = "GoBack";
    private static final String NAVIGATE_TO_VIEW = "NavigateToView";
    private static final String GO_BACK_EVENT = "backbuttonpressed";
    private static final String OPEN_URI = "OpenURI";
    
    private Logger sLogger = new Logger(NavigationPlugin.class);
    
    @Override
    public void initialize() {
        getContext().setGoBackButtonListener(this);
    }
    
    @Override
    public CommandResult exec(Command pCommand) throws Exception {
        sLogger.d("exec()");
        
        CommandResult result = null;
        
        if (pCommand.getAction().equalsIgnoreCase(COMMAND_GOBACK)) {
            result = goBack(pCommand);
        } else if (pCommand.getAction().equalsIgnoreCase(NAVIGATE_TO_VIEW)) {
            result = navigateToView(pCommand);
        } else if (pCommand.getAction().equalsIgnoreCase(OPEN_URI)) {
            result = openURI(pCommand);
        } else {
            throw new IllegalArgumentException("Command not supported:" + pCommand.getAction());
        }
        
        return result;
    }

    /**
     * Opens a uri
     */
    CommandResult openURI(Command pCommand) {
        String url = pCommand.getOption("uri");
        
        boolean modalWebView = pCommand.getOption("modalWebBrowser", false);    
        Intent intent;
        
        // "modalWebBrowser" defaults to false, so the URI goes to a native web intent unless the
        // page asks for the modal view. The modal view is given the activity's current requested
        // orientation.
        if (modalWebView) {
            intent = IntentUtil.createIntentForModalWebView(getContext(), url,
                getContext().getRequestedOrientation());
            getContext().startActivity(intent);
        } else {
            intent = IntentUtil.createIntentForNativeWeb(url);
            getContext().startActivity(intent);
        }
        
        // No callback for this.
        return new CommandResult();        
    }
    
    /**
     * Navigates to the view specified
     * @throws JSONException 
     */
    CommandResult navigateToView(Command pCommand) throws JSONException
    {
        String uri = pCommand.getOption("uri");
        // The fragment is optional and is passed on as null when absent.
        String fragment = pCommand.getOption("fragmentID", null);
        sLogger.d("navigateToView(), uri=%s, fragment=%s", uri, fragment);
        
        getViewStack().navigateToView(uri, fragment);
        
        return new CommandResult();
    }

    /** Navigate back to the last view */  
    CommandResult goBack(Command pCommand) {
        getViewStack().goBack();
      
        // After popping the view stack, returns a fixed string as the result.
        return new CommandResult().setResult("Good!");
    }
    
    @Override
    public void onGoBackButtonPressed() {
        // Only dispatches the event; whether anything navigates is left to the current view.
        getViewStack().getCurrentView().dispatchEvent(GO_BACK_EVENT);            
    }
}
