/*
 * Spring JPA repository that reads and deletes site logo rows. Reads filter by site id and,
 * optionally, by logo type, using positional JPQL parameters. The logo type is compared through
 * its `toString()` form against the stored string column. Reads join any existing transaction in
 * read-only mode. Removal rolls back on any exception.
 */
package com.elverel.domain.online.customization.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.online.customization.SiteLogo;
import com.elverel.domain.online.customization.dao.ISiteLogoDao;
import com.elverel.domain.site.LogoType;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SiteLogoDaoJpa extends BaseDaoJpa<SiteLogo> implements ISiteLogoDao {

    /**
     * Passes the entity class to the base DAO, whose query helpers work against `SiteLogo`.
     */
    protected SiteLogoDaoJpa() {
        super(SiteLogo.class);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public SiteLogo findBySiteIdAndType(int siteId, LogoType logoType) {
        // Sorting by `createdAt` in descending order puts the newest matching logo first, and only
        // that one row is returned. A null `logoType` throws NullPointerException before the query
        // runs.
        return queryForTop1Result(
            "SELECT l FROM SiteLogo l WHERE l.siteId = ?1 AND logoType = ?2 " +
            "ORDER BY l.createdAt DESC",
            siteId,
            logoType.toString());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public List<SiteLogo> findAllBySiteId(int siteId) {
        // Matches every logo type for the site. A site with no logos gets back whatever the base
        // helper returns for zero rows.
        return queryForMultipleResults(
                "SELECT l FROM SiteLogo l WHERE l.siteId = ?1",
                siteId);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public List<SiteLogo> findAllBySiteIdAndType(int siteId, LogoType logoType) {
        // Same filter as the single-result lookup but with no ordering, so the list order is not
        // defined.
        return queryForMultipleResults(
                "SELECT l FROM SiteLogo l WHERE l.siteId = ?1 AND logoType = ?2",
                siteId,
                logoType.toString());
    }

    @Override
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public void remove(SiteLogo logo) {
        // `EntityManager.remove` needs a managed entity. A detached logo must be loaded or merged
        // first, or JPA throws IllegalArgumentException.
        m_entityManager.remove(logo);
    }

}
