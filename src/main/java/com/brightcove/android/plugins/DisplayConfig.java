/*
 * Handles four display commands for the hosting activity: entering and leaving full screen,
 * reporting the full-screen flag, and restricting screen orientation. Full-screen state lives in
 * two flags that enter sets and exit reads and resets, so the status bar is shown again only by
 * the exit that follows the enter that hid it. Orientation requests go through a parser that maps
 * the codes 1 and 3 to Android orientation constants, then either lock to one orientation or hand
 * rotation to the sensor. Dispatch runs under the instance lock, so commands on one plugin are
 * handled one at a time.
 */
package com.brightcove.android.plugins;

import android.content.pm.ActivityInfo;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.Logger;

import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * Plugin to config a view, "DisplayConfig".
 * <p/>
 * Commands: 
 *   - "enterFullScreen"
 *   - "exitFullScreen"
 *   - "isFullScreen"
 *   - "setAutorotateOrientations"
 *      Parameters: directions	The allowed directions. 
 *                     	A couple of the following directions, separated by comma. 
 *                      <ul><li>1: Portrait</li>
 *                            <li>3: Landscape</li>
 *                     	</ul>
 *                     	"all" allows all directions.
 */
public class DisplayConfig extends Plugin {
    private static final Logger sLogger = new Logger(DisplayConfig.class);
    private static final String FULL_SCREEN = "enterFullScreen";
    private static final String IS_FULL_SCREEN = "isFullScreen";
    private static final String EXIT_FULL_SCREEN = "exitFullScreen";
    private static final String SET_AUTO_ROTATES = "setAutorotateOrientations";
    
    /**
     * True between an enterFullScreen and the next exitFullScreen; repeated enters or exits do
     * nothing because each checks this flag first.
     */
    private boolean mIsFullScreen = false;
    /**
     * Records whether enterFullScreen actually hid the status bar, so exitFullScreen shows it
     * again only in that case.
     */
    private boolean mIsStatusHidden = false;

    @Override
    public synchronized CommandResult exec(Command pCommand) throws Exception {
        sLogger.d("exec(), command: " + pCommand.toString());
        CommandResult result = new CommandResult();

        // Action names match case-insensitively, and an unknown action throws instead of returning
        // a failed result.
        if (pCommand.getAction().equalsIgnoreCase(FULL_SCREEN)) {
            return enterFullScreen(pCommand, result);
        } else if (pCommand.getAction().equalsIgnoreCase(IS_FULL_SCREEN)) {
        	return isFullScreen(pCommand, result);
        } else if (pCommand.getAction().equalsIgnoreCase(EXIT_FULL_SCREEN)) {
            return exitFullScreen(pCommand, result);
        } else if(pCommand.getAction().equalsIgnoreCase(SET_AUTO_ROTATES)){
            return setAutoRotateDirections(pCommand, result);
        } else {
            throw new IllegalArgumentException("Command is not supported: "
                    + pCommand.getAction());
        }
    }

    private CommandResult setAutoRotateDirections(Command pCommand, CommandResult result) throws JSONException{
        sLogger.d("setAutoRotateDirections(), directions = " + pCommand.getOption("directions"));
        String directions = pCommand.getOption("directions");
        
        // Example: "1,3" gives two entries and leads to sensor rotation, "3" gives only landscape,
        // and "2" maps to nothing and falls back to portrait.
        SortedSet<Integer> allowedDirections = convertToAndroidDirections(directions);
        sLogger.d("AllowedDirections: " + allowedDirections);
        
        // a single allowed direction is applied directly
        if(allowedDirections.size() == 1){
            getContext().setRequestedOrientation(allowedDirections.first());
        } else if(allowedDirections.size() >= 2){ // sensor-based rotation for two or more
            // Two or more allowed directions are not locked one by one; the sensor orientation
            // lets the device rotate freely. An empty set cannot reach this point because the
            // parser adds portrait when nothing else matched.
            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        return result;
    }
    
    /** get the allowed directions from parameter: 1,3 
     *  1: Portrait
     *  3: Landscape
     */
    private SortedSet<Integer> convertToAndroidDirections(String directions){
        SortedSet<Integer> allDirections = new TreeSet<Integer>();
        // The match is exact and case-sensitive, so "ALL" goes down the numeric path and
        // Integer.valueOf throws.
        if(directions.equals("all")){
            allDirections.add(convertToAndroidDirection(1));
            allDirections.add(convertToAndroidDirection(3));
        } else {
            // Tokens are not trimmed, so "1, 3" makes Integer.valueOf throw NumberFormatException.
            // Codes other than 1 and 3 are dropped silently, and duplicates such as "1,1" collapse
            // in the set.
            String[] ds = directions.split(",");
            for(String d : ds){
                int di = convertToAndroidDirection(Integer.valueOf(d));
                if(di >= 0){ // we have this orientation in our list
                    allDirections.add(di);
                }
            }
        }
        // fall back to portrait
        if(allDirections.size() == 0){
            allDirections.add(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return allDirections;
    }
    
    /**
     * Returns -1 for unknown codes, and the caller filters that value out before adding to the
     * set.
     */
    private int convertToAndroidDirection(int direction){
        switch(direction){
        case 3:
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        case 1:
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        default:
            return -1;
        }
    }

    // 0 default, 1 portrait, 3 landscape
    private int convertBackToRuntimeDefinedDirection(int direction){
        switch(direction){
        case ActivityInfo.SCREEN_ORIENTATION_USER:
            return 3;
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            return 1;
        default:
            return 0;
        }
    }

    private synchronized CommandResult enterFullScreen(Command pCommand,
            CommandResult pResult) throws JSONException, InterruptedException {
        sLogger.d("mIsFullScreen: %s, mIsStatusHidden: %s", mIsFullScreen, mIsStatusHidden);
        
        if (!mIsFullScreen) {
            // The option is read only when not already in full screen. A missing or null value
            // means false, and Boolean.valueOf treats only "true", in any case, as true.
            mIsStatusHidden = pCommand.getOptions().isNull("hideStatusBar") ? false : 
                Boolean.valueOf(pCommand.getOptions().getString("hideStatusBar"));

            if (mIsStatusHidden) {
                getContext().hideStatusBar();
            }

            mIsFullScreen = true;
        }
        
        return pResult;
    }

    private synchronized CommandResult exitFullScreen(Command pCommand, CommandResult pResult) throws JSONException, InterruptedException {
        sLogger.d("mIsFullScreen: %s, mIsStatusHidden: %s", mIsFullScreen, mIsStatusHidden);
        
        if (mIsFullScreen) {
            if (mIsStatusHidden) {
                getContext().showStatusBar();
            }
            
            mIsFullScreen = false;
            mIsStatusHidden = false;
        }
        
        return pResult;
    }

    /**
     * Reads the flag without taking its own lock; calls arriving through exec are still serialized
     * by exec's lock.
     */
    private CommandResult isFullScreen(Command pCommand, CommandResult pResult) throws JSONException {        
        pResult.setResult(mIsFullScreen);
        return pResult;
    }
}
