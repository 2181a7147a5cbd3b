/*
 * A remote config source: it adds request parameters, refreshes all values, looks values up by key
 * and type, and tells whether it serves a key.
 */
package com.ixbenex.common.config;

import java.util.Map;

/**
 * A source of remote config values.
 */
interface ConfigHelper {

    void addRequestParams(Map<String, Object> extras);

    void updateAllConfig();

    Object getValue(String key, RequestType type);

    boolean isSupported(String key);

    enum RequestType {
        r_string,
        r_long,
        r_boolean,
        r_byte,
        r_double,
        r_object
    }
}
