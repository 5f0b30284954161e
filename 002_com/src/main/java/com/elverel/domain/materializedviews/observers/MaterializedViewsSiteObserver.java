/*
 * Keeps materialized view state in step with site changes. Deleting a site marks the service's
 * sites bloom filter stale. Updating a site triggers a cleanup of that site's materialized views
 * when its time zone settings changed. If, in addition, the adaptive prototype flag is off and the
 * new site is in deprecated_disable mode, the site's materialized view tasks are also deleted.
 * Other action types are ignored.
 */
package com.elverel.domain.materializedviews.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.service.DataAccelerationTaskManager;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@UseDelayedInstantiationProxy(justification = "Used service requires SiteService to be wired in")
public class MaterializedViewsSiteObserver implements ISiteChangesObserver {

    private static Logger s_logger = LoggerFactory.getLogger(MaterializedViewsSiteObserver.class);

    private final IMaterializedViewService m_materializedViewsService;
    private final DataAccelerationTaskManager m_dataAccelerationTaskManager;

    @Autowired
    public MaterializedViewsSiteObserver(
        IMaterializedViewService materializeViewService,
        DataAccelerationTaskManager dataAccelerationTaskManager
    ) {
        m_materializedViewsService = materializeViewService;
        m_dataAccelerationTaskManager = dataAccelerationTaskManager;
    }

    @Override
    public void notify(ISiteChangeMetadata metadata) {
        switch (metadata.getActionType()) {
            case DELETE:
                m_materializedViewsService.markSitesBloomFilterStale();
                break;
            case UPDATE:
                // An update must carry both the old and the new site state; a missing one becomes
                // null, and requireNonNull then throws a NullPointerException.
                ISite oldSite = Objects.requireNonNull(metadata.getOldSiteState().orElse(null));
                ISite newSite = Objects.requireNonNull(metadata.getNewSiteState().orElse(null));

                if (needCleanupOnSiteUpdate(oldSite, newSite)) {
                    IAuthenticatedUser user = metadata.getActor();
                    // The site id is taken from the old state, and both cleanup and task deletion
                    // use it together with the event's actor.
                    final int siteId = oldSite.getId();
                    m_materializedViewsService.cleanupMaterializedViewsForSite(user, siteId);

                    // This check sits inside the cleanup branch, so tasks are deleted only for
                    // updates whose time zone settings also changed.
                    if (!m_materializedViewsService.adaptiveDataAccelerationPrototype() && newSite.getMaterializedViewsMode() == SiteMaterializedViewsMode.deprecated_disable.getValue()) {
                        // Delete triggers when data accel is turned off for site
                        m_dataAccelerationTaskManager.deleteMaterializeViewsTasks(user, null, null, null, siteId);
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean needCleanupOnSiteUpdate(ISite oldSite, ISite newSite){
        // Either a flip of the default-time-zone flag or a different zone value counts as a
        // change, and Objects.equals treats two null zones as equal. For example, old default true
        // with zone X and new default true with zone X gives false, while flipping only the flag
        // to false gives true.
        if (oldSite.getSiteSettings().useDefaultTimeZone() != newSite.getSiteSettings().useDefaultTimeZone() ||
            !Objects.equals(oldSite.getSiteSettings().getTimeZone(), newSite.getSiteSettings().getTimeZone())) {
            s_logger.info("Time zone changed on site {}", newSite.getName());
            return true;
        }

        return false;
    }
}
