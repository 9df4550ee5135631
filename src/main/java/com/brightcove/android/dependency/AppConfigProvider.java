/*
 * Builds an AppConfig from two sources: values known on the device (the installation id, the app
 * name resource and the workshop-mode resource) and settings read from the XML asset named below.
 * get() calls createAppConfig. createAppConfig opens the asset, has init fill the config, and
 * always closes the stream. A parse or IO failure is logged rather than thrown, so callers still
 * get a config, possibly a partial one. Each call builds a fresh config and re-reads the asset,
 * even though the provider itself is a singleton. ContextModule binds AppConfig in the
 * ContextScoped scope, and that scope decides how often a new config is actually built.
 */
package com.brightcove.android.dependency;

import android.app.Application;
import android.content.Context;

import com.brightcove.android.AppConfig;
import com.brightcove.android.R;
import com.brightcove.android.util.Logger;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Singleton
public class AppConfigProvider implements Provider<AppConfig> {

	private static final String APP_RENDITION_METADATA_XML = "app_rendition_metadata.xml";

	private Context context;
	private String installationId;
	private static Logger sLogger = new Logger(AppConfigProvider.class);

	@Inject
	public AppConfigProvider(Application pApplication, 
			@Named("InstallationId") String pInstallationId) {
		// The base context is kept for two uses: opening the asset and reading the string
		// resources in init.
		context = pApplication.getBaseContext();
		installationId = pInstallationId;
	}
	AppConfig createAppConfig() {
		AppConfig config = new AppConfig();
		InputStream is = null;

		try {
			is = context.getAssets().open(APP_RENDITION_METADATA_XML);

			// If the asset cannot be opened, init never runs and the returned config has no
			// properties. If parsing fails, the three resource-backed properties set at the top of
			// init are already present.
			init(is, config);
		}
		catch (Exception e) {
			sLogger.e("Error in parsing the " + APP_RENDITION_METADATA_XML, e);
		}
		finally {
			// The stream is null when open itself failed. A failure while closing is ignored
			// because the config is already complete at that point.
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {}
			}
		}
		return config;
	}

	/**
	 * The resource-backed properties are set before the XML is parsed, so they survive a malformed
	 * asset.
	 */
	void init(InputStream is, AppConfig config) throws SAXException, IOException, ParserConfigurationException {
		config.setProperty("installationID", installationId);
		config.setProperty("applicatoinName", context.getString(R.string.katama_app_name));
		// Boolean.valueOf is true only for "true" in any letter case. Any other text, and null,
		// gives false.
		config.setProperty("workshopMode", 
				Boolean.valueOf(context.getString(R.string.workshop_mode)));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// A malformed document throws SAXException here, which propagates to the catch in
		// createAppConfig.
		Document dom = builder.parse(is);
		Element root = dom.getDocumentElement();

		// Each lookup searches all descendants of the root, not only its direct children.
		String appId = getUniqueElementString(root, "applicationID");
		String accountId = getUniqueElementString(root, "accountID");
		String appRenditionId = getUniqueElementString(root, "appRenditionID");
		String appServerHostPort = getUniqueElementString(root, "serverURL");
		String useTestAd = getUniqueElementString(root, "useTestAd");
		String pushNotificationEnabled = 
				getUniqueElementString(root, "pushNotificationEnabled");
		String geoPushNotificationEnabled = 
				getUniqueElementString(root, "geoPushNotificationEnabled");
		String c2dmEmail = getUniqueElementString(root, "c2dmEmail");
		String sharedSecret = getUniqueElementString(root, "sharedSecret");
		String gcmSenderId = getUniqueElementString(root, "gcmSenderId");
		String useSampleGCMServer = getUniqueElementString(root, 
				"useSampleGCMServer");
		
		// An element absent from the XML is stored as a null string property.
		config.setProperty("applicationID", appId);
		config.setProperty("serverURL", appServerHostPort);
		// An absent or empty useTestAd element yields null, which Boolean.valueOf turns into
		// false. The other flags below behave the same way.
		config.setProperty("useTestAd", Boolean.valueOf(useTestAd));
		config.setProperty("accountID", accountId);
		config.setProperty("appRenditionID", appRenditionId);
		config.setProperty("pushNotificationEnabled",
				Boolean.valueOf(pushNotificationEnabled));
		config.setProperty("geoPushNotificationEnabled",
				Boolean.valueOf(geoPushNotificationEnabled));
		config.setProperty("c2dmEmail", c2dmEmail);
		config.setProperty("sharedSecret", sharedSecret);
		config.setProperty("gcmSenderId", gcmSenderId);
		config.setProperty("useSampleGCMServer", 
				Boolean.valueOf(useSampleGCMServer));

		sLogger.d("ApplicationId: %s", config.getProperty("applicationID"));
		sLogger.d("ApplicationName: %s", config.getProperty("applicatoinName"));
		sLogger.d("ApplicationServer: %s", config.getProperty("serverURL"));
		sLogger.d("UseTestAd: %s", config.getProperty("useTestAd"));
		sLogger.d("PushNotificationEnabled: %s", config.getProperty("pushNotificationEnabled"));
		sLogger.d("GeoPushNotificationEnabled: %s", config.getProperty("geoPushNotificationEnabled"));
		sLogger.d("C2DMEmail: %s", config.getProperty("c2dmEmail"));
		// The secret itself is never written to the log
		sLogger.d("SharedSecret: %s", config.getProperty("sharedSecret") == null ? "not set" : "****");
		sLogger.d("useSampleGCMServer: %s", config.getBooleanProperty("useSampleGCMServer"));
		sLogger.d("gcmSenderId: %s", config.getStringProperty("gcmSenderId"));
	}

	/**
	 * Returns the value of the first child node of the first matching element. Later duplicates
	 * are ignored. For example, <serverURL>host:80</serverURL> gives "host:80", while <serverURL/>
	 * or a missing element gives null.
	 */
	private String getUniqueElementString(Element elm, String eName) {
		sLogger.d("getUniqueElementString() is called: %s.", eName);

		NodeList names = elm.getElementsByTagName(eName);
		// item(0) returns null when nothing matched, and casting null is allowed, so the null
		// check below covers the no-match case.
		Element e = (Element) names.item(0);
		return (e != null && e.getFirstChild() != null) ?
				e.getFirstChild().getNodeValue() : null;
	}

	@Override
	public AppConfig get() {
		return createAppConfig();
	}
}
