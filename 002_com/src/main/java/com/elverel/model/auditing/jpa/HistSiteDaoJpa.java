/*
 * Data access for HistSite rows. findOrCreate passes siteId, name and urlNamespace as name/value
 * pairs to the inherited findMatchByFields and returns any match; otherwise it merges the given
 * site. Null input returns null.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistSiteDao;
import com.elverel.model.auditing.entity.HistSite;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistSiteDao}
 */

@Repository
public class HistSiteDaoJpa extends HistEntityDaoJpa<HistSite> implements IHistSiteDao {
    public HistSiteDaoJpa() {
        super(HistSite.class);
    }

    @Override
    public HistSite findOrCreate(HistSite histSite) {
        if (histSite == null) {
            return null;
        }

        Object[][] fieldInfoArray = {
                {"siteId", histSite.getSiteId()},
                {"name", histSite.getName()},
                {"urlNamespace", histSite.getUrlNamespace()}};

        HistSite h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histSite);
    }

    @Override
    public int deleteOrphanRecords() {
        // Cleanup goes through the actor variant, given the hist_sites table and the two
        // historical_events columns for actor and target site.
        return deleteOrphanRecordsWithActor("hist_sites", "hist_actor_site_id", "hist_target_site_id");
    }
}
