// Stand-in for com.vallalor.datamonitoring.monitor.service.BadViewExclusionService of the data
// monitoring library, which no served package provides and whose exclusion store is not in this
// program. Nothing here records a view as bad, so no view of any site is excluded.
package com.vallalor.datamonitoring.monitor.service;

import com.vallalor.datamonitoring.SheetIdentifier;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class BadViewExclusionService {

    /** The views of the site excluded from monitoring, by reason: none. */
    public Map<BadViewExclusionReason, Set<SheetIdentifier>> fetchExcludedWorkbooks(final int siteId)
            throws SQLException {
        return Collections.emptyMap();
    }
}
