/*
 * Formats a site's numeric id and luid into a bracketed label for log lines, such as "[id: 3,
 * luid: ...]".
 */
package com.elverel.domain.content.recommendations;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

public class LogStringGenerator {
    public static String generateSiteLogString(final IRemoteSite site) {
        return String.format("[id: %d, luid: %s]", site.getId(), site.getLuid());
    }
}
