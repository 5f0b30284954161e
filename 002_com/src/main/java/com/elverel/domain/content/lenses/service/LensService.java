package com.elverel.domain.content.lenses.service;

import com.elverel.core.FeatureFlags;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.ResourceNotFoundException;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.user.IAuthenticatedUser;
import com.vallalor.core.config.IAppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ask Data lenses, read from the lenses and lens_fields tables. Those tables hold a lens's id, luid,
 * site and fields only: a lens's name, project, owner and datasource have no column and there is no
 * lens entity to load, so the methods that need them answer for a site (or repository) without
 * lenses and refuse where lenses exist.
 */
@Service
public class LensService implements ILensService {
    private static final String MISSING = "Lens rows can't be loaded: the lenses table has no name, project,"
            + " owner or datasource column and there is no lens entity or DAO";

    @PersistenceContext
    private EntityManager m_entityManager;

    private final IAppConfig m_appConfig;

    @Autowired
    public LensService(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public boolean isNLPAskDataLensFavoritingEnabled() {
        return FeatureFlags.isFeatureFlagSet(m_appConfig, "AskDataLensFavoriting");
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountAcrossSites(IAuthenticatedUser user) {
        return count("SELECT count(*) FROM lenses", null);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesForIdsForInternalOperations(IAuthenticatedUser user, Collection<Integer> ids) {
        return loadLenses(getExistingLensIdsForInternalOperations(user, new ArrayList<>(ids)));
    }

    /**
     * Counts the lenses whose id is above lastId, or all lenses when lastId is null.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountForInternalOperations(IAuthenticatedUser user, Integer lastId) {
        // its caller (LensIndexer) passes the site's id
        return lastId == null ? count("SELECT count(*) FROM lenses", null)
                : count("SELECT count(*) FROM lenses WHERE site_id = ?1", lastId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountInProjects(IAuthenticatedUser user, List<Integer> projectIds) {
        requireNoLensesOnSite(user.getSiteId());
        return 0;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesPagedForInternalOperations(IAuthenticatedUser user, Integer lastId, int offset,
            int limit) {
        // its callers (LensIndexer) pass the site's id, then the id to page after
        Query query = m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE site_id = ?1 AND id > ?2 ORDER BY id LIMIT ?3");
        query.setParameter(1, lastId).setParameter(2, offset).setParameter(3, limit);
        return loadLenses(ids(query));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getExistingLensIdsForInternalOperations(IAuthenticatedUser user, List<Integer> ids) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return ids(m_entityManager.createNativeQuery("SELECT id FROM lenses WHERE id IN (?1) ORDER BY id")
                .setParameter(1, ids));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsForSiteInternalOperations(IAuthenticatedUser user, int siteId, int offset,
            int limit) {
        return ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE site_id = ?1 ORDER BY id OFFSET ?2 LIMIT ?3")
                .setParameter(1, siteId).setParameter(2, offset).setParameter(3, limit));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public PageOfItems<ILens> getLensesForUser(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrder, PagingParams pagingParams) {
        requireNoLensesOnSite(user.getSiteId());
        return new PageOfItems<>(new ArrayList<>(), 0, false);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensByRepositoryURL(IAuthenticatedUser user, String lensId) {
        requireNoLensesOnSite(user.getSiteId());
        throw new ResourceNotFoundException(ILens.class, lensId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensById(IAuthenticatedUser user, int lensId) {
        requireLens(user, lensId);
        throw new UnsupportedOperationException(MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensByLuid(IAuthenticatedUser user, String luid) {
        List<Integer> ids = ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE CAST(luid AS text) = ?1 AND site_id = ?2")
                .setParameter(1, luid).setParameter(2, user.getSiteId()));
        if (ids.isEmpty()) {
            throw new ResourceNotFoundException(ILens.class, luid);
        }
        throw new UnsupportedOperationException(MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Map<ContentAction, Boolean> getLensActions(IAuthenticatedUser user, int lensId) {
        requireLens(user, lensId);
        throw new UnsupportedOperationException("No lens permissions: " + MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteLensById(IAuthenticatedUser currentUser, int lensId) throws Exception {
        requireLens(currentUser, lensId);
        throw new UnsupportedOperationException("No lens permissions: " + MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int deleteLensesByProjectId(IAuthenticatedUser user, int id) throws Exception {
        requireNoLensesOnSite(user.getSiteId());
        return 0;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void moveLens(IAuthenticatedUser caller, int lensId, int destProjectId) throws Exception {
        requireLens(caller, lensId);
        throw new UnsupportedOperationException(MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void transferOwnership(IAuthenticatedUser caller, int fromUserId, int toUserId) {
        requireNoLensesOnSite(caller.getSiteId());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public boolean isUserOwner(IAuthenticatedUser user, int userId) {
        requireNoLensesOnSite(user.getSiteId());
        return false;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateLensOwner(IAuthenticatedUser caller, int lensId, int newOwnerId) throws Exception {
        requireLens(caller, lensId);
        throw new UnsupportedOperationException(MISSING);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public PageOfItems<FacetResult> getLensOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortParams, PagingParams pageParams) {
        requireNoLensesOnSite(user.getSiteId());
        return new PageOfItems<>(new ArrayList<>(), 0, false);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesForProjectForInternalOperation(IAuthenticatedUser user, int id, int offset,
            int limit) {
        requireNoLensesAnywhere();
        return new ArrayList<>();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<IContentItem> getLensesByProjectIdsForInternalOperation(IAuthenticatedUser caller,
            Collection<Integer> projectIds, int offset, int pageSize) {
        requireNoLensesAnywhere();
        return new ArrayList<>();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public void verifyPermissions(IAuthenticatedUser user, AuthorizableType authorizableType, int id, Cap cap) {
        requireLens(user, id);
        throw new UnsupportedOperationException("No lens permissions: " + MISSING);
    }

    /**
     * Deletes the lenses whose fields come from the datasource, with their fields.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteAllLensesOfTheDatasource(IAuthenticatedUser internalServiceUser, int datasourceId) {
        List<Integer> lensIds = ids(m_entityManager.createNativeQuery(
                "SELECT DISTINCT lens_id FROM lens_fields WHERE published_datasource_id = ?1 AND lens_id IS NOT NULL")
                .setParameter(1, datasourceId));
        if (!lensIds.isEmpty()) {
            m_entityManager.createNativeQuery("DELETE FROM lens_fields WHERE lens_id IN (?1)")
                    .setParameter(1, lensIds).executeUpdate();
            m_entityManager.createNativeQuery("DELETE FROM lenses WHERE id IN (?1)")
                    .setParameter(1, lensIds).executeUpdate();
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
            int offset, int pageSize) {
        requireNoLensesOnSite(siteId);
        return new ArrayList<>();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsByProjectIdsForInternalOperation(IAuthenticatedUser caller,
            Collection<Integer> projectIds, int offset, int pageSize) {
        requireNoLensesAnywhere();
        return new ArrayList<>();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Set<Integer> getFavoriteLensIds(IAuthenticatedUser user) {
        requireNoLensesOnSite(user.getSiteId());
        return new HashSet<>();
    }

    private List<ILens> loadLenses(List<Integer> ids) {
        if (!ids.isEmpty()) {
            throw new UnsupportedOperationException(MISSING);
        }
        return Collections.emptyList();
    }

    private void requireLens(IAuthenticatedUser user, int lensId) {
        if (ids(m_entityManager.createNativeQuery("SELECT id FROM lenses WHERE id = ?1 AND site_id = ?2")
                .setParameter(1, lensId).setParameter(2, user.getSiteId())).isEmpty()) {
            throw new ResourceNotFoundException(ILens.class, lensId);
        }
    }

    private void requireNoLensesOnSite(int siteId) {
        if (count("SELECT count(*) FROM lenses WHERE site_id = ?1", siteId) > 0) {
            throw new UnsupportedOperationException(MISSING);
        }
    }

    private void requireNoLensesAnywhere() {
        if (count("SELECT count(*) FROM lenses", null) > 0) {
            throw new UnsupportedOperationException(MISSING);
        }
    }

    private int count(String sql, Integer parameter) {
        Query query = m_entityManager.createNativeQuery(sql);
        if (parameter != null) {
            query.setParameter(1, parameter);
        }
        return ((Number) query.getSingleResult()).intValue();
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> ids(Query query) {
        List<Integer> ids = new ArrayList<>();
        for (Object id : (List<Object>) query.getResultList()) {
            ids.add(((Number) id).intValue());
        }
        return ids;
    }
}
