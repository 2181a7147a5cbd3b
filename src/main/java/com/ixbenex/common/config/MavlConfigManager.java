/*
 * Public entry point for config reads: it owns one FBConfigHelper and routes its Firebase events
 * to two kinds of listeners. Listeners added with registerListener hear only fetch-wide events,
 * with a null key and type E_ALL. A listener passed to a getter is held per key and hears
 * E_SPECIFIC events for that key. A getter stores its listener first, then reads through the
 * helper and reports the result as onCacheSuccess; onUpdateSuccess or onUpdateFailed for the key
 * is delivered once and then drops the listener.
 */
package com.ixbenex.common.config;

import android.content.Context;

import com.ixbenex.ads.MavlAdManager;

import java.util.HashMap;
import java.util.Map;

public class MavlConfigManager {

	private FBConfigHelper mFBConfigHelper;
	/**
	 * Keyed by String.valueOf of the listener's hashCode, so registering the same listener twice
	 * keeps a single entry.
	 */
	private final Map<String, MavlConfigListener> mConfigListenerMap;
	/**
	 * Holds one pending listener per request key, stored under the key's hashCode as a string.
	 * Keys with equal hash codes, such as "Aa" and "BB" (both 2112), share one slot.
	 */
	private final Map<String, MavlConfigListener> mSpecListenerMap;

    public MavlConfigManager(Context context) {
		mConfigListenerMap = new HashMap<String, MavlConfigListener>();
		mSpecListenerMap = new HashMap<String, MavlConfigListener>();
		MavlFbRemoteConfig.FbConfigListener listener = new MavlFbRemoteConfig.FbConfigListener() {
			@Override
			public void onPreLoad(String key, Object value) {
				// A null key marks a fetch-wide event from MavlFbRemoteConfig.fetchConfig; a
				// non-null key marks a per-key event.
				if (key == null) {
					for (MavlConfigListener listener : mConfigListenerMap.values()) {
						if (listener != null) {
							listener.onCacheSuccess(ConfigType.E_ALL, null, null);
						}
					}
				} else {
					updateCacheValues(key, value);
				}
			}

			@Override
			public void onUpdateSuccess(String key, Object value) {
				if (key == null) {
					for (MavlConfigListener listener : mConfigListenerMap.values()) {
						if (listener != null) {
							listener.onUpdateSuccess(ConfigType.E_ALL,null, null);
						}
					}
					// config updated then notify ad manager
					MavlAdManager.getInstance().updateAdConfig();
				} else {
					updateSuccessValue(key, value);
				}
			}

			@Override
			public void onUpdateFailed(String key, MavlConfigErrorCode errorCode) {
				if (key == null) {
					for (MavlConfigListener listener : mConfigListenerMap.values()) {
						if (listener != null) {
							listener.onUpdateFailed(ConfigType.E_ALL, null, errorCode);
						}
					}
				} else {
					updateFailed(key, errorCode);
				}
			}
		};
		mFBConfigHelper = new FBConfigHelper(listener);
	}

	public void getValue(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_object, listener);
	}

	private void getTypeValue(String key, ConfigHelper.RequestType type, MavlConfigListener listener) {
		ConfigHelper configHelper = getSupportedConfig(key);
		// Stored before the read because the helper's read can already call back onUpdateSuccess
		// for this key.
		addSpecListener(key,listener);
		if (configHelper != null) {
			Object val = configHelper.getValue(key, type);
			updateCacheValues(key, val);
		} else {
			updateFailed(key, MavlConfigErrorCode.NO_RESULT);
		}
	}

	public void getString(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_string, listener);

	}

	public void getLong(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_long, listener);
	}

	public void getBoolean(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_boolean, listener);
	}

	public void getByteArray(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_byte, listener);
	}

	public void getDouble(String key, MavlConfigListener listener) {
		getTypeValue(key, ConfigHelper.RequestType.r_double, listener);
	}

	private void updateCacheValues(String key, Object value) {
		if (value != null) {
			// A null value sends nothing. Unlike the update paths, this leaves the listener in the
			// map for later events.
			MavlConfigListener remove = mSpecListenerMap.get(String.valueOf(key.hashCode()));
			if (remove != null) {
				remove.onCacheSuccess(ConfigType.E_SPECIFIC, key, value);
			}
		}
	}

	private void updateSuccessValue(String key, Object value) {
		MavlConfigListener remove = mSpecListenerMap.get(String.valueOf(key.hashCode()));
		if (remove != null) {
			remove.onUpdateSuccess(ConfigType.E_SPECIFIC, key, value);
			mSpecListenerMap.remove(String.valueOf(key.hashCode()));
		}
	}

	private void updateFailed(String key, MavlConfigErrorCode errorCode) {
		MavlConfigListener remove = mSpecListenerMap.get(String.valueOf(key.hashCode()));
		if (remove != null) {
			remove.onUpdateFailed(ConfigType.E_SPECIFIC, key, errorCode);
			mSpecListenerMap.remove(String.valueOf(key.hashCode()));
		}
	}

	public interface MavlConfigListener<T> {
		void onCacheSuccess(ConfigType type, String key, T value);
		void onUpdateSuccess(ConfigType type, String key, T value);
		void onUpdateFailed(ConfigType type, String key, MavlConfigErrorCode errorCode);
	}

	private void addSpecListener(String key, MavlConfigListener listener) {
		// The key must be non-null because its hashCode is taken. A new request for the same key
		// replaces the earlier listener, which then gets no further callbacks.
		String keyCode = String.valueOf(key.hashCode());
		mSpecListenerMap.remove(keyCode);
		mSpecListenerMap.put(keyCode,listener);
	}

	public void registerListener(MavlConfigListener listener) {
		mConfigListenerMap.put(String.valueOf(listener.hashCode()), listener);
	}

	public void unregister(MavlConfigListener listener) {
		mConfigListenerMap.remove(String.valueOf(listener.hashCode()));
	}

	/**
	 * Pending per-key listeners are dropped without any callback.
	 */
	public void clean(){
		mConfigListenerMap.clear();
		mSpecListenerMap.clear();
	}

	public void updateConfig(){
		mFBConfigHelper.updateAllConfig();
	}

	/**
	 * Only FBConfigHelper is consulted; if it rejected a key, getTypeValue would fail the request
	 * with NO_RESULT.
	 */
	private ConfigHelper getSupportedConfig(String key) {
		return mFBConfigHelper.isSupported(key) ? mFBConfigHelper : null;
	}

	public MavlConfigManager withExtras(Map<String, Object> extras) {
		return this;
	}

	public enum ConfigType {
		E_ALL,
		E_SPECIFIC
	}
}
