/*
 * A JPA data-access base for site-scoped assets that carry an isTombstoned flag, with lookups,
 * counts, paging, saves and deletes that treat tombstoned rows as absent unless a method's name
 * says it includes them. The single-row, id-list, paging and count queries build Criteria queries
 * against the subclass's entity type (m_type) and add an isTombstoned-is-false predicate. The
 * inherited id-list lookups load rows first and then filter them in memory. Saves are split by
 * flag, so a live object and a tombstoned one each have their own persist path, and each rejects
 * the other kind.
 */
package com.elverel.domain.content;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseSiteTombstoneDaoJpa<T extends Serializable & ITombstoneableAsset>
        extends BaseSiteSpecificDaoJpa<T> implements IBaseSiteTombstoneDaoJpa<T> {

    /**
     * The subclass passes its entity class, which becomes m_type and drives every Criteria query
     * here.
     */
    protected BaseSiteTombstoneDaoJpa(Class<T> type) {
        super(type);
    }

    /**
     * These queries run read-only and, through noRollbackFor, an exception thrown here does not
     * mark the surrounding transaction for rollback.
     */
    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public T findBySiteIdAndLuid(int siteId, UUID luid) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteria = cb.createQuery(m_type);
        Root<T> asset = criteria.from(m_type);

        // where() takes varargs, so the site, luid and tombstone predicates are all ANDed
        // together, and the inner cb.and just wraps the first one.
        criteria.select(asset).where(cb.and(cb.equal(asset.get("siteId"), siteId)),
                                            cb.equal(asset.get("luid"), luid),
                                            cb.isFalse(asset.get("isTombstoned")));
        List<T> results = m_entityManager.createQuery(criteria).getResultList();
        // Results go through the inherited singleResultFromList rather than getSingleResult.
        return singleResultFromList(results);
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public T findBySiteIdAndId(int siteId, int id) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteria = cb.createQuery(m_type);
        Root<T> asset = criteria.from(m_type);

        criteria.select(asset).where(cb.and(cb.equal(asset.get("id"), id)),
                                            cb.equal(asset.get("siteId"), siteId),
                                            cb.isFalse(asset.get("isTombstoned")));
        List<T> results = m_entityManager.createQuery(criteria).getResultList();
        return singleResultFromList(results);
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    @Override
    public T findBySiteIdAndIdIncludeTombstoned(int siteId, int id) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteria = cb.createQuery(m_type);
        Root<T> asset = criteria.from(m_type);

        // There is no isTombstoned predicate here, so a tombstoned row with this id and site is
        // still returned.
        criteria.select(asset).where(cb.and(cb.equal(asset.get("id"), id)),
                                            cb.equal(asset.get("siteId"), siteId));
        List<T> results = m_entityManager.createQuery(criteria).getResultList();
        return singleResultFromList(results);
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> ids) {
        // An empty result is returned before any query runs, so no query is ever built with an
        // empty IN list.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<Integer> criteria = cb.createQuery(Integer.class);

        Root<T> asset = criteria.from(m_type);

        // Only ids are selected, so the result is the subset of the requested ids that exist on
        // this site and are not tombstoned, e.g. asking for [3, 7, 9] when 7 is tombstoned yields
        // [3, 9].
        Path<Integer> id = asset.get("id");
        criteria.select(id)
                .where(cb.and(id.in(ids)),
                    cb.equal(asset.get("siteId"), siteId),
                    cb.isFalse(asset.get("isTombstoned")));

        TypedQuery<Integer> query = m_entityManager.createQuery(criteria);
        return query.getResultList();
    }

    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public long getCountBySiteId(int siteId){
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
        Root<T> asset = criteria.from(m_type);
        criteria.select(cb.count(asset));
        criteria.where(cb.and(cb.equal(asset.get("siteId"), siteId),
                cb.isFalse(asset.get("isTombstoned"))));
        // A COUNT query always yields exactly one row, so getSingleResult is used, and it returns
        // 0 when the site has no live assets.
        return m_entityManager.createQuery(criteria).getSingleResult();
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public List<T> findBySitePaged(int siteId, int startId, int maxItems) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteria = cb.createQuery(m_type);

        Root<T> asset = criteria.from(m_type);

        Path<Integer> id = asset.get("id");
        // Keyset paging: only ids strictly above startId are taken, in ascending order, and at
        // most maxItems of them. E.g. startId 0 and maxItems 100 returns the first 100 live ids,
        // and the caller passes the last id it got back as the next startId.
        criteria.where(cb.equal(asset.get("siteId"), siteId),
                cb.gt(id, startId),
                cb.isFalse(asset.get("isTombstoned")));
        criteria.orderBy(cb.asc(id));
        TypedQuery<T> query = m_entityManager.createQuery(criteria);
        query.setMaxResults(maxItems);
        return query.getResultList();
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = true)
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int maxItems) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        // Same keyset paging as findBySitePaged, but only the id column is fetched.
        CriteriaQuery<Integer> criteria = cb.createQuery(Integer.class);
        Root<T> asset = criteria.from(m_type);
        Path<Integer> id = asset.get("id");
        criteria.select(id);

        criteria.where(cb.equal(asset.get("siteId"), siteId),
                       cb.gt(id, startId),
                       cb.isFalse(asset.get("isTombstoned")));
        criteria.orderBy(cb.asc(id));
        TypedQuery<Integer> query = m_entityManager.createQuery(criteria);
        query.setMaxResults(maxItems);
        return query.getResultList();
    }

    @Override
    public long getAllCount(){
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
        Root<T> asset = criteria.from(m_type);
        criteria.select(cb.count(asset));
        criteria.where(cb.isFalse(asset.get("isTombstoned")));
        return m_entityManager.createQuery(criteria).getSingleResult();
    }

    @Override
    public List<T> findByIds(Collection<Integer> ids) {
        // The overridden lookup keeps only live assets, so the list can be shorter than ids.
        return findByIds(ids, false);
    }

    /**
     * Passing true returns only tombstoned assets, not both kinds; the filter runs in memory after
     * the inherited load.
     */
    public List<T> findByIds(Collection<Integer> ids, boolean isTombstoned) {
        List<T> assets = super.findByIds(ids);
        return filterOnTombstones(assets, isTombstoned);
    }

    public List<T> findByIdsIncludeTombstoned(Collection<Integer> ids) {
        return super.findByIds(ids);
    }

    @Override
    public List<T> findBySiteIdAndIds(int siteId, Collection<Integer> ids) {
        // Tombstoned rows are loaded by the inherited query and then dropped here in memory.
        return filterOnTombstones(super.findBySiteIdAndIds(siteId, ids), false);
    }

    @Override
    public void persist(T object) {
        // A tombstoned object is refused with NotFoundException before it reaches the entity
        // manager, so tombstones must go through persistTombstone.
        if (object.getIsTombstoned()) {
            throw new NotFoundException(
                    CommonErrorCode.NONE,
                    "Expected none tombstoned object with id " + object.getId());
        }
        m_entityManager.persist(object);
    }

    @Transactional(
            propagation = Propagation.REQUIRED,
            noRollbackFor = Exception.class,
            readOnly = false)
    @Override
    public void persistTombstone(T object) {
        // This is the mirror check: only an object already flagged as tombstoned may be saved
        // here.
        if (!object.getIsTombstoned()) {
            throw new NotFoundException(
                    CommonErrorCode.NONE,
                    "Expected tombstoned object with id " + object.getId());
        }
        m_entityManager.persist(object);
    }

    private List<T> filterOnTombstones(List<T> assets, boolean isTombstoned) {
        // The flag is compared for equality, so false keeps live assets and true keeps tombstoned
        // ones.
        return assets.stream().filter(
                asset -> asset.getIsTombstoned() == isTombstoned).collect(Collectors.toList());
    }

    @Override
    public boolean deleteById(int id, int siteId) {
        return delete(id, siteId);
    }

    @Override
    public boolean deleteById(int id) {
        // A null site drops the site predicate, so the row is matched by id alone.
        return delete(id, null);
    }

    public boolean delete(int id, Integer siteId) {
        CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
        CriteriaDelete<T> delete = cb.createCriteriaDelete(m_type);
        Root<T> root = delete.from(m_type);
        // Both branches keep isFalse(isTombstoned), so a tombstoned row is never removed here and
        // the call returns false for it.
        if (siteId == null) {
            delete.where(
            cb.and(
                cb.equal(root.get("id"), id),
                cb.isFalse(root.get("isTombstoned"))));
        } else {
            delete.where(cb.and(
                    cb.equal(root.get("id"), id),
                    cb.equal(root.get("siteId"), siteId),
                    cb.isFalse(root.get("isTombstoned"))));
        }
        // A bulk delete runs straight against the database and does not update entities already
        // loaded into the persistence context.
        int deleteCount = m_entityManager.createQuery(delete).executeUpdate();
        if (deleteCount != 0)  {
            // find checks the first-level cache before the database, so a managed copy loaded
            // earlier is found and detached here, and a stale instance of the deleted row is not
            // left behind.
            T metricInCache = m_entityManager.find(m_type, id);
            // Remove the entity from the first level cache if it is present.
            if(metricInCache != null) {
                m_entityManager.detach(metricInCache);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void detach(T asset) {
        // This removes the asset from the persistence context, so later changes to it are no
        // longer tracked.
        m_entityManager.detach(asset);
    }
}
