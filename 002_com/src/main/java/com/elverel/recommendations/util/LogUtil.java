/*
 * Builds log text from a prefix and a map, for example ("q", {a=1}) gives "q: [{a=>1}]".
 */
package com.elverel.recommendations.util;

import java.util.Map;

public final class LogUtil {

    private LogUtil() {
    }

    public static String formatMapWithMessagePrefix(String prefixMessage, Map<String, String> map) {
        StringBuilder sb = new StringBuilder(prefixMessage + ": [");
        // A null map gives just the prefix with empty brackets, as in "q: []".
        if (map != null) {
            for (Map.Entry<String, String> queryEntry : map.entrySet()) {
                sb.append('{').append(queryEntry.getKey()).append("=>").append(queryEntry.getValue()).append('}');
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
