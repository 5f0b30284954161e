/*
 * Holds shared constants for viz handling: the UTF-8 byte order mark, the port strings treated as
 * default for HTTP and HTTPS, and the URL options dropped when a view is shared.
 */
package com.elverel.model.vizql.util;

import com.google.common.collect.Sets;

import java.util.Set;

public class VizqlDefaults {
    /**
     * The three-byte UTF-8 byte order mark.
     */
    public static final byte[] UTF8_BOM = { (byte)0xef, (byte)0xbb, (byte)0xbf };

    /**
     * Default HTTP and HTTPS ports.
     */
    public static final Set<String> DEFAULT_PORTS = Sets.newHashSet("80", "443");

    /**
     * URL options ignored when sharing a view.
     */
    public static final Set<String> DEFAULT_KNOWN_OPTIONS_SHARE_IGNORE = Sets.newHashSet(
                    ":from_wg", ":host_url", ":debug", ":wb", ":vw", ":prefix", ":cvu",
                    ":cvn", ":delay", ":preview", ":site", ":ds", ":project", ":aux",
                    ":guid", ":mobile", ":app", ":showVizHome", ":showShareOptions",
                    ":record_client_performance", ":bootstrapWhenNotified", ":apiID",
                    ":reloadOnCustomViewSave", ":openAuthoringInTopWindow",
                    ":browserBackButtonUndo", ":ignore_sticky_session", ":jsonOnly",
                    ":device", ":devicepreviewmode");
}
