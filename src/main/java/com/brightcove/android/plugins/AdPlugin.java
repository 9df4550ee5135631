/*
 * Handles the setAdPolicy command from the JavaScript side by building an AdPolicy and handing it
 * to the view at the command's view index. initialize reads the useTestAd config flag; when it is
 * set, every AdRequest built afterwards lists the emulator and a fixed set of device ids as test
 * devices. The ad code comes from the first command that shows ads and carries one, and it is
 * reused by all later policies.
 */
package com.brightcove.android.plugins;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.Logger;
import com.google.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation of handler for ad related requests from JS code.
 */
public class AdPlugin extends Plugin {
  private static final Logger sLogger = new Logger(AdPlugin.class);

  /***************************** Commands ********************************/
  private static final String COMMAND_SET_AD_POLICY = "setAdPolicy".toLowerCase();
  
  /***************************** Fields ********************************/
  private volatile String mAdMobCode = null;
  private Boolean mUseTestAd = Boolean.FALSE;
  private Set<String> mTestDevices = new TreeSet<String>();
  
  @Override
  public void initialize() {
    sLogger.i("initialize()");
    
    if (getAppConfig().getBooleanProperty("useTestAd")) {
      mUseTestAd = true;
      
      // Test mode: the emulator and these devices receive test ads
      mTestDevices.add(AdRequest.TEST_EMULATOR);
      mTestDevices.add("6554D6779D5766998058FE40310F1AEE");
      mTestDevices.add("17897B96F1780A916595C3C8AFDE0B6A");
      mTestDevices.add("11D69DD644CE8F58F9DF894F0A1EA339");
      sLogger.i("AdPlugin is running in test mode: %s", mTestDevices.toString());
    }
  }
    
  public List<String> getCommands() {
    List<String> commands = new ArrayList<String>();
    commands.add(COMMAND_SET_AD_POLICY);
    return commands;
  }

  public String getAdMobAdCode() {
    return mAdMobCode;
  }
  
  /**
   * Set once: the first non-null code is trimmed and kept, and later ones are ignored. For
   * example, " abc " then "xyz" leaves "abc".
   */
  private synchronized void setAdMobAdCode(String adMobCode) {
    if (mAdMobCode == null && adMobCode != null)
      mAdMobCode = adMobCode.trim();
  }
  
  @Override
  public CommandResult exec(Command pCommand) throws Exception {
    sLogger.d("exec(), Command: " + pCommand);
    // The constant is lowercased and compared ignoring case, so any casing of setAdPolicy matches.
    if (pCommand.getAction().equalsIgnoreCase(COMMAND_SET_AD_POLICY)) {
      return setAdPolicy(pCommand);
    } else {
      throw new IllegalArgumentException("Command not supported:" + pCommand.getAction());
    }
  }
  
  public CommandResult setAdPolicy(Command pCommand) throws Exception{
    sLogger.d("setAdPolicy(), Command: " + pCommand);
    boolean showAd = pCommand.getOptions().getBoolean("should_show_ad");
    if (showAd) {
      setAdMobAdCode(pCommand.getOption("ad_code"));
      String adPosition = pCommand.getOption("ad_position");
      // AdPolicy uppercases the position string and matches it against TOP or BOTTOM, so "bottom"
      // gives BOTTOM.
      AdPolicy adPolicy = new AdPolicy(adPosition, mAdMobCode, createAdRequest());
      getContext().setAdPolicyToView(pCommand.getViewIndex(), adPolicy);
    } else {
      // Hidden ads still get a full policy, with TOP and code "-1" filling the unused fields.
      AdPolicy adPolicy =  new AdPolicy(false, AdPolicy.AdPosition.TOP, "-1", createAdRequest());
      getContext().setAdPolicyToView(pCommand.getViewIndex(), adPolicy);
    }
    return null;
  }
 
  public AdRequest createAdRequest() {
    AdRequest ar = new AdRequest();
    if (mUseTestAd) {
      ar.setTestDevices(mTestDevices);
    }
    return ar;
  }  
}
