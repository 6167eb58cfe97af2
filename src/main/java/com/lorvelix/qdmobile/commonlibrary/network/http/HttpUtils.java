package com.lorvelix.qdmobile.commonlibrary.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Percent-encodes value as UTF-8 (RFC 3986: space as %20, '*' encoded, '~' kept). With
     * path true, '/' is kept so a whole path can be encoded.
     */
    public static String urlEncode(String value, boolean path) {
        if (value == null) {
            return "";
        }
        try {
            String encoded = URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
            if (path) {
                encoded = encoded.replace("%2F", "/");
            }
            return encoded;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
