/*
 * Adapts the shared MavlFbRemoteConfig singleton to the ConfigHelper interface, turning a key and
 * RequestType into a typed read from the underlying FirebaseRemoteConfig. The constructor gets the
 * singleton, may start a fetch, and installs the caller's listener on it, so the completion of any
 * later fetch reaches that listener. Each typed read goes through getConfig and then
 * handleSuccess, which reports any non-null value to the listener as onUpdateSuccess for that key.
 */
package com.ixbenex.common.config;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixbenex.common.MavlSdkManager;

import java.util.Map;

final class FBConfigHelper implements ConfigHelper {

	private static final String TAG = "FBConfigHelper";
	private final MavlFbRemoteConfig mMavlFbRemoteConfig;
	private final MavlFbRemoteConfig.FbConfigListener mFbConfigListener;

	FBConfigHelper(MavlFbRemoteConfig.FbConfigListener listener) {
		mMavlFbRemoteConfig = MavlFbRemoteConfig.getInstance();
		// The singleton already fetches once when it is first created. This extra fetch starts
		// only when a Firebase app has been initialised.
		if (!FirebaseApp.getApps(MavlSdkManager.getInstance().getContext()).isEmpty()) {
			MavlFbRemoteConfig
					.getInstance()
					.fetchConfig();
		}
		mFbConfigListener = listener;
		// The listener is installed only after both possible fetches have started, so neither
		// fetch's onPreLoad reaches it. Their completion callbacks read the listener field when
		// they run, so they can still reach it.
		mMavlFbRemoteConfig.setListener(mFbConfigListener);
	}

	@Override
	public void addRequestParams(Map<String, Object> extras) {

	}

	@Override
	public void updateAllConfig() {
		if (mMavlFbRemoteConfig != null) {
			mMavlFbRemoteConfig.fetchConfig();
		}
	}

	@Override
	public Object getValue(String key, RequestType type) {
		Object value = null;
		// Each RequestType picks one typed getter; r_object and any unlisted type fall back to the
		// untyped getValue.
		switch (type) {
			case r_string:
				value = getString(key);
				break;
			case r_long:
				value = getLong(key);
				break;
			case r_boolean:
				value = getBoolean(key);
				break;
			case r_byte:
				value = getByteArray(key);
				break;
			case r_double:
				value = getDouble(key);
				break;
			case r_object:
			default:
				value = getValue(key);
				break;
		}
		return value;
	}

	private Object getValue(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		Object value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getValue(key);
		}
		handleSuccess(key, value);
		return value;
	}

	private String getString(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		String value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getString(key);
		}
		handleSuccess(key, value);
		return value;
	}

	/**
	 * The primitive long from getLong is boxed, as in getBoolean and getDouble, so once a config
	 * reference exists the value is never null and handleSuccess always notifies.
	 */
	private Long getLong(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		Long value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getLong(key);
		}
		handleSuccess(key, value);
		return value;
	}

	private Boolean getBoolean(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		Boolean value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getBoolean(key);
		}
		handleSuccess(key, value);
		return value;
	}

	private byte[] getByteArray(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		byte[] value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getByteArray(key);
		}
		handleSuccess(key, value);
		return value;
	}

	private Double getDouble(String key) {
		FirebaseRemoteConfig remoteConfigRef = getConfig();
		Double value = null;
		if (remoteConfigRef != null) {
			value = remoteConfigRef.getDouble(key);
		}
		handleSuccess(key, value);
		return value;
	}

	@Override
	public boolean isSupported(String key) {
		return isSupport(key);
	}

	FirebaseRemoteConfig getConfig() {
		if(mMavlFbRemoteConfig != null) {
			return mMavlFbRemoteConfig.getRemoteConfigRef();
		}
		return null;
	}

	/**
	 * Runs on every read, not just after a fetch. With MavlConfigManager's listener, a non-null
	 * value sends onUpdateSuccess to the listener waiting on this key, which removes that listener
	 * before getTypeValue's own cache notification runs.
	 */
	private void handleSuccess(String key, Object value) {
		if (value != null) {
			if (mFbConfigListener != null) {
				mFbConfigListener.onUpdateSuccess(key, value);
			}
		}
	}


	/**
	 * Every key is reported as supported.
	 */
	private boolean isSupport(String key) {
		return true;
	}
}
