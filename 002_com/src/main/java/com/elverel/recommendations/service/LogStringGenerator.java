/*
 * Formats a site's id and luid into a bracketed tag, such as [id: 42, luid: abc], for log lines.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

public class LogStringGenerator {
    public static String generateSiteLogString(IRemoteSite site) {
        return String.format("[id: %d, luid: %s]", site.getId(), site.getLuid());
    }
}
