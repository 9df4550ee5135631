/*
 * Creates a plugin by reflection from its simple class name, so "GeoPlugin" becomes
 * com.brightcove.android.plugins.GeoPlugin, then wires in the context and view stack and calls
 * initialize. Any failure along the way is logged and yields null.
 */
package com.brightcove.android;

import com.brightcove.android.util.Logger;

public class PluginLoader {
	private static Logger sLogger = new Logger(PluginLoader.class);

	public IPlugin loadPlugin(String pluginName, KatamaDroid katamaDroid) {
		IPlugin ret = null;
		try {
			Class<?> clazz = Class.forName("com.brightcove.android.plugins." + pluginName);
			ret = (IPlugin) clazz.newInstance();
			ret.setContext(katamaDroid);
			ret.setViewStack(katamaDroid.getViewStack());
			ret.initialize();
		} catch (Exception e) {
			sLogger.d(e, "Failed to load plugin, and we do not want to load it again: " + pluginName);
			ret = null;
		}
		return ret;
	}
}
