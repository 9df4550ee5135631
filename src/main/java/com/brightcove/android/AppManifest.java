/*
 * Holds the data of an app manifest: a base URL taken from the manifest's address, name,
 * description, version, optional raw JSON, and an ordered list of views. View URIs and icons are
 * stored relative and joined with the base URL when read. The first view added becomes the entry
 * view. addView rejects duplicate URIs, so the uri-to-index map always matches the list positions.
 */
package com.brightcove.android;

import com.brightcove.android.util.Assertor;
import com.brightcove.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds app_manifest data.
 * 
 * View refers to a value of view element in the Manifest JSON file. It contains
 * attribute of an view.
 */
public class AppManifest {
	public static final String VIEW = "view";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String VIEWS = "views";
	public static final String VIEW_ICON = "navigationIcon";
	public static final String VIEW_TITLE = "navigationTitle";
	public static final String THEME = "theme";
	public static final String VERSION = "version";

	public static final String MANIFEST_URL = "manifestURL";

	public static final String NATIVE_NAVIGATION = "nativeNavigation";

	public static final String ANDROID = "android";
	public static final String PLATFORM_CONFIG = "platformConfig";

	public static final String VIEW_URI = "uri";

	/**
	 * One navigation entry; uri is required, title and icon may be null.
	 */
	public static class View {

		public final String title;
		public final String uri;
		public final String icon;

		public View(String pTitle, String pUri, String pIcon) {
			if (pUri == null) {
				throw new IllegalArgumentException("URI is required for view.");
			}

			title = pTitle;
			uri = pUri;
			icon = pIcon;
		}
	}

	/**
	 * Raw manifest JSON, set separately through setJsonString.
	 */
	private String jsonString;
	private final String urlBase;
	private final String name;
	private final String description;
	private final String version;
	private final List<View> views = new ArrayList<View>();
	/**
	 * Keyed by each view's relative uri as given, not the URL joined with urlBase.
	 */
	private final Map<String, Integer> uriToViewIndex = new HashMap<String, Integer>();
	private boolean nativeNavigationEnabled = true;

	public AppManifest(String pUrl, String pName, String pDescription, String pVersion) {
		// Precondition: the manifest address must end in manifest.xml or manifest.json.
		Assertor.assertTrue(pUrl.endsWith("manifest.xml") || pUrl.endsWith("manifest.json"),
				"URI should end with either manifest.xml or manifest.json.");
		urlBase = findUrlBase(pUrl);
		name = pName;
		description = pDescription;
		version = pVersion;
	}

	public void setJsonString(String pJson) {
		jsonString = pJson;
	}

	public String getJsonString() {
		return jsonString;
	}

	String findUrlBase(String pUri) {
		return pUri.substring(0, pUri.lastIndexOf("/") + 1);
	}

	public void addView(View pView) {
		// The check runs before adding, so a rejected view leaves both the list and the map
		// unchanged.
		if (uriToViewIndex.containsKey(pView.uri)) {
			throw new IllegalArgumentException("Duplicated uri is not allowed.");
		} else {
			views.add(pView);
			// After the add, size() - 1 is the new view's position, for example 0 for the first
			// view.
			uriToViewIndex.put(pView.uri, views.size() - 1);
		}
	}

	public String getUrlBase() {
		return urlBase;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	public int getNumberOfViews() {
		return views.size();
	}

	/**
	 * The first view added; List.get throws if no view has been added.
	 */
	public String getEntryUri() {
		return getViewUri(0);
	}

	public String getViewFileName(int pViewIndex) {
		// Works on the relative uri, not the full URL.
		return StringUtil.getFileNameFromPath(views.get(pViewIndex).uri);
	}

	public String getViewUri(int pViewIndex) {
		return urlBase + views.get(pViewIndex).uri;
	}

	public String getViewTitle(int pViewIndex) {
		// Null is returned in place of a title that StringUtil.isEmptyString reports as empty.
		return StringUtil.isEmptyString(views.get(pViewIndex).title) ? null
				: views.get(pViewIndex).title;
	}

	public String getViewIconUri(int pViewIndex) {
		// Same rule for the icon, which is joined with urlBase when present.
		return StringUtil.isEmptyString(views.get(pViewIndex).icon) ? null : urlBase
				+ views.get(pViewIndex).icon;
	}

	/**
	 * Expects the relative uri used in addView; an unknown uri gives -1.
	 */
	public int getIndexFromUri(String pUri) {
		Integer i = uriToViewIndex.get(pUri);
		return (i != null) ? i.intValue() : -1;
	}

	public boolean isNativeNavigationEnabled() {
		return nativeNavigationEnabled;
	}

	public void setNativeNavigationEnabled(boolean pNativeNavigation) {
		nativeNavigationEnabled = pNativeNavigation;

	}
}
