/*
 * Lazily created singleton around FirebaseRemoteConfig that seeds defaults and runs fetches. On
 * creation it turns off developer mode and builds a default map from an app asset XML file and
 * then the SDK's bundled XML resource. It installs that map with setDefaults and starts the first
 * fetch. fetchConfig starts a Firebase fetch and signals onPreLoad at once. On completion it
 * activates the fetched values and signals onUpdateSuccess or onUpdateFailed, all with a null key.
 * Only one FbConfigListener is held at a time, and callbacks are sent only while it is set.
 */
package com.ixbenex.common.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welveren.core.sdk.R;
import com.ixbenex.common.MavlSdkManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MavlFbRemoteConfig {
	private static final String TAG = "MavlFbRemoteConfig";
	private static final long CACHE_EXPIRATION = 3600L;
	private static MavlFbRemoteConfig sInstance = null;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private FbConfigListener mListener;
	static MavlFbRemoteConfig getInstance() {
		if (sInstance == null) {
			sInstance = new MavlFbRemoteConfig();
		}
		return sInstance;
	}

	/**
	 * fetchConfig runs here before any listener can be set, so the onPreLoad of this first fetch
	 * is never delivered.
	 */
	private MavlFbRemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
		builder.setDeveloperModeEnabled(false);
		FirebaseRemoteConfigSettings configSettings = builder.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);

		try {
			setDefaultValue();
		} catch (IOException e) {
			e.printStackTrace();
		}

		fetchConfig();

	}

	private void setDefaultValue() throws IOException {
		Context context = MavlSdkManager.getInstance().getContext();
		// Without a context no defaults are installed at all, not even an empty map.
		if (context == null) {
			return;
		}
		Map<String, Object> values = new HashMap<>();
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets().open("firebase_remote_config_defaults.xml");
			parseRemoteConfig(values, inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		// entries bundled with the SDK are added on top of the app's defaults
		try {
			loadSdkData(values, R.xml.mavl_firebase_config);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		// Every default value here is the text of a value element, stored as a String; for a
		// duplicate key, the SDK resource entry replaces the asset entry.
		mFirebaseRemoteConfig.setDefaults(values);
	}

	void fetchConfig() {
		Log.d(TAG, "fetchConfig()");

		mFirebaseRemoteConfig.fetch()
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						// Activation happens only on success, so reads switch to the fetched set;
						// on failure the previously active values and defaults remain.
						if (task.isSuccessful()) {
							Log.d(TAG, "Remote Config Fetch Succeeded");
							mFirebaseRemoteConfig.activateFetched();
							if (mListener != null) {
								mListener.onUpdateSuccess(null, null);
							}
						} else {
							if (mListener != null) {
								mListener.onUpdateFailed(null, MavlConfigErrorCode.UNSPECIFIED);
							}
							Log.d(TAG, "Remote Config Fetch failed");
						}
					}
				});

		// Sent right after the fetch starts, usually before its completion callback, so listeners
		// can read cached values in the meantime.
		if (mListener != null) {
			mListener.onPreLoad(null, null);
		}
	}

	FirebaseRemoteConfig getRemoteConfigRef() {
		return mFirebaseRemoteConfig;
	}

	/**
	 * Expects entry elements holding key and value child elements; other tag names are tracked
	 * only to route text.
	 */
	private void parseRemoteConfig(final Map<String, Object> values, final InputStream stream) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(stream, "UTF-8");
		int eventType = pullParser.getEventType();
		String tag = null;
		String keyBuf = null;
		String valueBuf = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = pullParser.getName();
					break;
				case XmlPullParser.END_TAG:
					// Clearing the tag at every end tag stops whitespace text between elements
					// from overwriting the key or value buffers.
					tag = null;
					if (pullParser.getName().equals("entry")) {
						// Buffers are cleared only after a full pair is stored, so a key or value
						// left over from an incomplete entry can pair with the next entry's text.
						// A later duplicate key replaces the earlier value.
						if (keyBuf != null && valueBuf != null) {
							values.put(keyBuf, valueBuf);
							keyBuf = null;
							valueBuf = null;
						}
					}
					break;
				case XmlPullParser.TEXT:
					if ("key".equals(tag)) {
						keyBuf = pullParser.getText();
					} else if ("value".equals(tag)) {
						valueBuf = pullParser.getText();
					}
					break;
				default:
					break;
			}
			eventType = pullParser.next();
		}
	}


	/**
	 * Follows the same entry, key and value walk as parseRemoteConfig, but over a compiled XML
	 * resource; parse errors are logged and entries read so far are kept.
	 */
	private void loadSdkData(Map<String, Object> values, int resourceId) {
		Context context = MavlSdkManager.getInstance().getContext();
		if (context == null) {
			return;
		}
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		try {
			int eventType = parser.getEventType();
			String tag = null;
			String keyBuf = null;
			String valueBuf = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						break;
					case XmlPullParser.END_TAG:
						tag = null;
						if (parser.getName().equals("entry")) {
							if (keyBuf != null && valueBuf != null) {
								values.put(keyBuf, valueBuf);
								keyBuf = null;
								valueBuf = null;
							}
						}
						break;
					case XmlPullParser.TEXT:
						if ("key".equals(tag)) {
							keyBuf = parser.getText();
						} else if ("value".equals(tag)) {
							valueBuf = parser.getText();
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				// The resource parser is closed whether or not parsing finished.
				parser.close();
			}
		}
	}

	interface FbConfigListener {
		void onPreLoad(String key, Object preValue);
		void onUpdateSuccess(String key, Object value);
		void onUpdateFailed(String key, MavlConfigErrorCode errorCode);
	}

	/**
	 * Replaces any earlier listener, so only the listener of the most recently built
	 * FBConfigHelper receives callbacks.
	 */
	void setListener(FbConfigListener listener) {
		mListener = listener;
	}
}
