// Stand-in for com.vallalor.datamonitoring.monitor.service.UserMonitoredViewsService of the data
// monitoring library, which no served package provides and whose store of users' monitoring
// requests is not in this program. Nothing here takes a request, so no site has requested views.
package com.vallalor.datamonitoring.monitor.service;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class UserMonitoredViewsService {

    /** The LUIDs of the views that users of the site asked to have monitored: none. */
    public Set<UUID> listRequestedViewsForSite(final int siteId) throws SQLException {
        return Collections.emptySet();
    }
}
