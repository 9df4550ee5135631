/*
 * Routes commands from web views to plugins. The constructor registers each plugin name and the
 * lowercase command names it serves. Plugins are created on first use, except those marked not
 * lazy, which init loads up front. A command enters through PluginManagerWrapper.enqueue, goes to
 * the UI thread, is parsed by CommandFactory into a Command and runs in a new CommandAsyncTask
 * with its plugin. Only plugins already loaded and cached receive the lifecycle calls passed on
 * from the activity.
 */
package com.brightcove.android;

import android.content.Context;
import android.content.Intent;

import com.brightcove.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class PluginManager {
	private static Logger sLogger = new Logger(PluginManager.class);

	private Set<String> mSupportedPlugins = new HashSet<String>();
	/**
	 * Filled by configPlugin when lazyLoad is false and consumed only by init.
	 */
	private List<String> mNolazyLoadedPlugins = new ArrayList<String>();
	/**
	 * Cache of successfully loaded plugins by name; it is the only set that lifecycle forwarding
	 * reaches.
	 */
	private HashMap<String, IPlugin> mPlugins = new HashMap<String, IPlugin>();
	/**
	 * Maps lowercase command name to plugin name; if a command is registered twice, the later
	 * plugin wins.
	 */
	private final Map<String, String> mPluginServices = new HashMap<String, String>();
	private final KatamaDroid mContext;

	private final PluginLoader mPluginLoader;
	
	CommandFactory mCommandFactory;

	public PluginManager(KatamaDroid pContext, PluginLoader pluginLoader) {
		mCommandFactory = new CommandFactory();
		mContext = pContext;
		mPluginLoader = pluginLoader;
		configAllPlugin();
	}

	public void configPlugin(String plugin, boolean lazyLoad, String... commands){
		mSupportedPlugins.add(plugin);
		for(String command:commands){
			// Lowercasing here and in loadPluginForCommand makes command lookup case-insensitive,
			// so "TakePhoto" and "takephoto" reach CameraPlugin.
			mPluginServices.put(command.toLowerCase(), plugin);
		}
		if(!lazyLoad){
			mNolazyLoadedPlugins.add(plugin);
		}
	}
	private void configPlugin(String plugin, String... commands){
		configPlugin(plugin, true, commands);
	}
	
	private void configAllPlugin(){
		configPlugin("ProxyPlugin", "fetchContentsOfURL", "postDataToURL");
		configPlugin("DisplayConfig", false,
				"enterfullScreen",
				"isFullScreen",
				"exitFullScreen",
				"setAutorotateOrientations");
		configPlugin("DummyPlugin", "CallMeBackDummy");
		configPlugin("AdPlugin", "SetAdPolicy");
		configPlugin("NotificationPlugin", "alert", "vibrate");
		configPlugin("CameraPlugin", "TakePhoto", "GetPhoto", "IsCameraAvailable");
		configPlugin("QRCodePlugin", "GetQRCode");
		configPlugin("GeoPlugin", "GetLocation");
		configPlugin("NavigationPlugin", false, "GoBack","NavigateToView","OpenURI");
		configPlugin("SetViewIsReadyPlugin", false, "SetViewIsReady");
		// These two register no commands, so no command can load them; they exist only through
		// init or a direct loadPlugin call.
		configPlugin("C2DMPlugin", false);
		configPlugin("SessionPlugin",  false);
		configPlugin("DownloadPlugin", "getDownloadInfo", "requestDownload", "removeDownload", "isDownloadAvailable");
	}
	public void init(){
		for(String plugin:mNolazyLoadedPlugins){
			loadPlugin(plugin);
		}
	}
	void enqueueAsyncTask(String pCommandString, int pWebViewIndex) throws JSONException {

		sLogger.d("CommandString: " + pCommandString + ", WebViewIndex: " + pWebViewIndex);
		sLogger.i("Current Thread is:" + Thread.currentThread().getId());
		
		// A malformed command string throws JSONException here; the UI-thread runnable catches it
		// and only logs it.
		Command command = mCommandFactory.parseCommand(pCommandString, pWebViewIndex);

		// An unknown command has no mapping, so the name is null; containsKey(null) is false,
		// loadPlugin(null) finds null unsupported and returns null, and the else branch logs it.
		IPlugin plugin = this.loadPluginForCommand(command.getAction());
		if (plugin != null) {
			new CommandAsyncTask().execute(command, plugin);
		} else {
			sLogger.e("Can not find plugin for commad: %s", pCommandString);
		}
	}
	
	public void enqueueCommandToUIThread(final String pCommandstring, final int pWebViewIndex){
		
		// Command strings arrive on whatever thread calls the wrapper; parsing and task creation
		// are moved onto the UI thread here.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					enqueueAsyncTask(pCommandstring, pWebViewIndex);
				}catch (Exception e) {
					sLogger.d(e, "Can not enqueue the command: %s", pCommandstring);
				}
			}
		});
	}
	/**
	 * Returns the lowercase command names in HashMap order, matching the plugin name
	 * case-insensitively; for example "NotificationPlugin" gives alert and vibrate.
	 */
	public List<String> getCommandForPlugin(String plugin) {
		if (!pluginSupported(plugin)) {
			throw new IllegalArgumentException("Plugin not supported:" + plugin);
		}
		List<String> commands = new ArrayList<String>();
		for (String s : mPluginServices.keySet()) {
			if (mPluginServices.get(s).equalsIgnoreCase(plugin)) {
				commands.add(s);
			}
		}
		return commands;
	}

	public boolean pluginSupported(String plugin) {
		return mSupportedPlugins.contains(plugin);
	}

	public IPlugin loadPluginForCommand(String pCommandName) {
		String pluginName = mPluginServices.get(pCommandName.toLowerCase());
		return mPlugins.containsKey(pluginName) ? mPlugins.get(pluginName) : loadPlugin(pluginName);
	}
	
	public IPlugin loadPlugin(String pPluginName){
		IPlugin ret = null;
		// Only successful loads are cached, so a supported plugin whose load returned null is
		// tried again on the next request.
		if (mPlugins.containsKey(pPluginName)){
			return mPlugins.get(pPluginName);
		} else {
			if (!mSupportedPlugins.contains(pPluginName)){
				sLogger.d("The plugin is not supported: "+pPluginName);
				ret = null;
			} else {
				ret = mPluginLoader.loadPlugin(pPluginName, mContext);
				if (ret  != null ){
					mPlugins.put(pPluginName, ret);
				}
			}
		}
		return ret;
	}

	public void onCreate() {
		sLogger.i("onCreate()");
		// Plugins that have not been loaded yet miss these calls and get no replay once they load.
		for (IPlugin p : mPlugins.values()) {
			p.onCreate();
		}
	}

	public void onStart() {
		sLogger.i("onStart()");
		for (IPlugin p : mPlugins.values()) {
			p.onStart();
		}
	}

	public void onRestart() {
		sLogger.i("onStart()");
		for (IPlugin p : mPlugins.values()) {
			p.onRestart();
		}
	}

	public void onResume() {
		sLogger.i("onResume()");
		for (IPlugin p : mPlugins.values()) {
			p.onResume();
		}
	}

	public void onPause() {
		sLogger.i("onPause()");
		for (IPlugin p : mPlugins.values()) {
			p.onPause();
		}
	}

	public void onStop() {
		sLogger.i("onStop()");
		for (IPlugin p : mPlugins.values()) {
			p.onStop();
		}
	}

	public void onDestroy() {
		sLogger.i("onDestroy()");
		for (IPlugin p : mPlugins.values()) {
			p.onDestroy();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public int getNumOfLoadedPlugins() {
		return mPlugins.size();
	}

	public boolean pluginLoaded(String plugin) {
		return mPlugins.containsKey(plugin);
	}

	public void onNewIntent(Intent pIntent) {
		sLogger.i("onNewIntent()");
		for (IPlugin p : mPlugins.values()) {
			p.onNewIntent(pIntent);
		}
	}
	
	/**
	 * Binds one web view index so that commands sent through enqueue carry it; each web view gets
	 * its own wrapper.
	 */
	public class PluginManagerWrapper{
		private int mIndex = -1;
		public PluginManagerWrapper(int pIndex){
			mIndex = pIndex;
		}
		
		public boolean enqueue(String pCommand){
			PluginManager.this.enqueueCommandToUIThread(pCommand, mIndex);
			// Always reports true because the work is only queued; parse failures and unknown
			// commands are not reported back.
			return true;
		}
		
	}

}
