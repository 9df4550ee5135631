package com.brightcove.android;

import android.content.Intent;

/**
 * Interface that needs to be implemented by one command provider. All the
 * method of IPlugin will be called by KatamaDroid when corresponding event
 * occurs.
 */
public interface IPlugin {
    /**
     * Execute the command with the given parameter.<br>
     * Throws an Exception to indicate that a problem occurred while
     * executing the command.
     * 
     * @param pCommand The Command to execute
     * @return the result of the command executing
     */
    public CommandResult exec(Command pCommand) throws Exception;
    
    /**
     * Callback of the corresponding activity's Activity.onCreate(). The
     * Plugin should get prepared to execute command or dispatch event
     * when this method is called.
     */
    public void onCreate();

    /**
     * Callback of the corresponding activity's Activity.onStart().
     */
    public void onStart();
    
    /**
     * Callback of the corresponding activity's Activity.onRestart().
     */
    public void onRestart();
    
    /**
     * Callback of the corresponding activity's Activity.onResume().
     */
    public void onResume();
    
    /**
     * Callback of the corresponding activity's Activity.onActivityResult().
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    
    /**
     * Callback of the corresponding activity's Activity.onPause().
     */
    public void onPause();
    
    /**
     * Callback of the corresponding activity's Activity.onNewIntent().
     */
    public void onNewIntent(Intent intent);
    
    /**
     * Callback of the corresponding activity's Activity.onStop().
     */
    public void onStop();
    
    /**
     * Callback of the corresponding activity's Activity.onDestroy(). The
     * Plugin should free any resource to prevent any leak.
     */
    public void onDestroy();
    
    /**
     * Initializes the Plugin instance.
     */
    public void initialize();
    
    /**
     * @return true if the commands of this Plugin are executed in the background
     */
    public boolean executeInBackground();
    
    /**
     * The host activity that runs this plugin.
     */
    public void setContext(KatamaDroid context);
    
    public void setViewStack(ViewStack viewStack);
    
    public ViewStack getViewStack();
    
    public KatamaDroid getContext();
    
    /**
     * Sends the result to the JavaScript success or error callback named in the command.
     */
    public void dispatchCallback(Command pCommand, CommandResult pResult);
    
    /**
     * Sends an event to JavaScript; the command gives the context it belongs to.
     */
    public void dispatchEvent(Command pCommand, CommandResult pEventData);
}
