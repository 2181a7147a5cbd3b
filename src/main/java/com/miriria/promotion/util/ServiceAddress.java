package com.miriria.promotion.util;

/**
 * The address of a web service the program calls. The system property "service.&lt;host&gt;" names
 * another base address (scheme, host and port) for the service at that host, as a local replacement
 * of the service sets it; without the property the code's own address stays.
 */
public final class ServiceAddress {

    private ServiceAddress() {
    }

    /** The url with its scheme, host and port replaced by the base set for its host, if any. */
    public static String of(String url) {
        int start = url.indexOf("://") + 3;
        if (start < 3) {
            return url;
        }
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        String host = url.substring(start, end);
        int port = host.indexOf(':');
        String base = System.getProperty("service." + (port < 0 ? host : host.substring(0, port)));
        return base == null ? url : base + url.substring(end);
    }
}
