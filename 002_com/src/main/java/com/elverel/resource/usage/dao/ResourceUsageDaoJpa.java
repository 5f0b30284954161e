/*
 * Stores and removes rows that record which holder, given by a holder type and id, uses which
 * resource, given by a resource type and id, plus lookups between names and numeric ids in two
 * type tables. Keyed reads go through JPQL helpers inherited from the base DAO. Every delete and
 * existence check runs native SQL on resource_usage after flushing the persistence context, so
 * rows persisted earlier in the same transaction are in the table when it is queried. Except for
 * the extract-session cleanup, the deletes use PostgreSQL's DELETE ... RETURNING to hand back the
 * type, id and name of each removed row, which getResourceInfo turns into ResourceInfo values.
 * Enum arguments are stored and compared by their getId() numbers.
 */
package com.elverel.resource.usage.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.resource.usage.IResourceUsageService.ResourceInfo;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.resource.usage.entity.ResourceUsageEntity;
import com.elverel.utils.logging.StructuredLogMessage;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.hibernate.query.NativeQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages Resource Usage entries.
 */
@Repository
public class ResourceUsageDaoJpa extends BaseDaoJpa<ResourceUsageEntity> implements IResourceUsageDao
{
    /**
     * Used only by deleteEntry, to warn when one key matched more than one row.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ResourceUsageDaoJpa.class);

    /**
     * Hands the entity class to the base DAO, whose query and persist helpers the methods below
     * rely on.
     */
    protected ResourceUsageDaoJpa()
    {
        super(ResourceUsageEntity.class);
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public ResourceUsageEntity findEntry(ResourceHolderType resourceHolderType, int resourceHolderId,
        ResourceType resourceType, int resourceId)
    {
        // Matches on all four key parts; createEntry reads a null result here as meaning no row
        // exists yet.
        return super.queryForSingleResult(
            " SELECT e FROM ResourceUsageEntity e" +
            " WHERE e.resourceHolderType = ?1" +
            " AND e.resourceHolderId = ?2" +
            "   AND e.resourceType = ?3" +
            " AND e.resourceId = ?4",
            resourceHolderType.getId(), resourceHolderId, resourceType.getId(), resourceId);
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public List<ResourceUsageEntity> getEntriesByResource(ResourceHolderType resourceHolderType,
                                                          ResourceType resourceType, int resourceId)
    {
        // Leaves the holder id open, so it lists every holder of the given holder type that uses
        // one resource, for example all holders pointing at resource 7 of the given resource type.
        return super.queryForMultipleResults(
            "SELECT e FROM ResourceUsageEntity e" +
            " WHERE e.resourceHolderType = ?1" +
            " AND e.resourceType = ?2" +
            " AND e.resourceId = ?3",
            resourceHolderType.getId(), resourceType.getId(), resourceId);
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public List<ResourceUsageEntity> getEntriesByResourceType(ResourceHolderType resourceHolderType,
                                                              int resourceHolderId,
                                                              ResourceType resourceType)
    {
        // The reverse view: all resources of one type that a single holder uses.
        return super.queryForMultipleResults(
            "SELECT e FROM ResourceUsageEntity e" +
            " WHERE e.resourceHolderType = ?1" +
            " AND e.resourceHolderId = ?2" +
            " AND e.resourceType = ?3",
            resourceHolderType.getId(), resourceHolderId, resourceType.getId());
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public List<ResourceUsageEntity> getEntriesByResourceTypes(ResourceHolderType resourceHolderType,
                                                              int resourceHolderId,
                                                              Collection<ResourceType> resourceTypes)
    {
        // The enums are mapped to their ids so the IN parameter binds a list of numbers, matching
        // how resourceType is stored in the entity.
        return super.queryForMultipleResults(
            "SELECT e FROM ResourceUsageEntity e" +
            " WHERE e.resourceHolderType = ?1" +
            " AND e.resourceHolderId = ?2" +
            " AND e.resourceType IN ?3",
            resourceHolderType.getId(), resourceHolderId,
            resourceTypes.stream().map(resourceType -> resourceType.getId()).collect(Collectors.toList()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public boolean createEntry(int siteId, ResourceHolderType resourceHolderType, int resourceHolderId,
                               ResourceType resourceType, int resourceId, String resourceName)
    {
        // Called on this rather than through the Spring proxy, so it runs inside this method's
        // transaction and not in a read-only one of its own.
        ResourceUsageEntity entry = findEntry(resourceHolderType, resourceHolderId, resourceType, resourceId);
        if(entry != null)
        {
            // An existing row keeps its name but takes the new site id; returning false tells the
            // caller nothing was inserted.
            entry.setSiteId(siteId);
            return false;
        }

        // Insert the row
        entry = new ResourceUsageEntity(siteId, resourceHolderType.getId(), resourceHolderId, resourceType.getId(), resourceId, resourceName);

        // persist only queues the insert; the flush at the start of the native-query methods
        // writes it out before they read or delete rows.
        super.persist(entry);

        return true;
    }


    /**
     * Maps one RETURNING row by position: index 0 is resource_type, read as a Short and turned
     * back into a ResourceType, index 1 is resource_id as an Integer, index 2 is resource_name.
     * The casts throw ClassCastException if the columns don't map to these Java types, so every
     * RETURNING clause must keep this column order.
     */
    private ResourceInfo getResourceInfo(Object[] fields)
    {
        return new ResourceInfo(
                ResourceType.fromId((Short) fields[0]),
                (Integer) fields[1],
                (String) fields[2]);
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public Optional<ResourceInfo> deleteEntry(ResourceHolderType resourceHolderType, int resourceHolderId,
                                              ResourceType resourceType, int resourceId)
    {
        // Native SQL does not see unflushed changes, so pending inserts from this transaction are
        // written first; otherwise a row created moments ago would survive the delete.
        m_entityManager.flush();
        Query query = m_entityManager.createNativeQuery(
                "DELETE FROM resource_usage" +
                        " WHERE resource_holder_type = :resourceHolderType" +
                        " AND resource_holder_id = :resourceHolderId" +
                        "   AND resource_type = :resourceType" +
                        " AND resource_id = :resourceId" +
                        " RETURNING resource_type, resource_id, resource_name")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderId", resourceHolderId)
                .setParameter("resourceType", resourceType.getId())
                .setParameter("resourceId", resourceId);

        // Each element holds the three RETURNING columns of one deleted row.
        List<Object[]> result = (List<Object[]>) query.getResultList();
        if (result.isEmpty())
        {
            // No row matched the key, so nothing was deleted.
            return Optional.empty();
        }
        else
        {
            // Every matching row has already been deleted; with two duplicate rows both are gone,
            // but only the first one's info is returned, and the warning records the key.
            if (result.size() > 1)
            {
                m_logger.warn(StructuredLogMessage.event("ResourceUsageDaoJpa.multiple-usage-entries",
                    "resourceHolderType", resourceHolderType,
                    "resourceHolderId", resourceHolderId,
                    "resourceType", resourceType,
                    "resourceId", resourceId));
            }

            return Optional.of(getResourceInfo(result.get(0)));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId)
    {
        // Removes every resource the holder uses; the list is empty when the holder had none.
        m_entityManager.flush();
        Query query = m_entityManager.createNativeQuery(
                "DELETE FROM resource_usage" +
                        " WHERE resource_holder_type = :resourceHolderType" +
                        "       AND resource_holder_id = :resourceHolderId" +
                        " RETURNING resource_type, resource_id, resource_name")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderId", resourceHolderId);

        List<Object[]> result = (List<Object[]>) query.getResultList();
        return result.stream()
            .map(this::getResourceInfo)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, Collection<Integer> resourceHolderIds)
    {
        m_entityManager.flush();
        // The collection is bound as a single parameter and expanded into the IN list, so all
        // listed holders of this type lose their rows in one statement.
        Query query = m_entityManager.createNativeQuery(
                "DELETE FROM resource_usage" +
                        " WHERE resource_holder_type = :resourceHolderType" +
                        "       AND resource_holder_id IN :resourceHolderIds" +
                        " RETURNING resource_type, resource_id, resource_name")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderIds", resourceHolderIds);

        // Rows from different holders arrive in one flat list, with nothing recording which holder
        // each came from.
        List<Object[]> result = (List<Object[]>) query.getResultList();
        return result.stream()
            .map(this::getResourceInfo)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public int deleteExtractSessionEntriesOlderThanDbStart() {
        m_entityManager.flush();
        // This removes session usage rows whose holder id matches an extract session created before
        // the PostgreSQL server last started. The start time is converted to UTC before it is
        // compared with created_at.
        Query query = m_entityManager.createNativeQuery(
                "DELETE FROM resource_usage " +
                "WHERE resource_holder_type = :resourceHolderType " +
                "AND EXISTS (" +
                "SELECT 1 FROM extract_sessions " +
                "WHERE extract_sessions.created_at < " +
                " pg_postmaster_start_time() AT TIME ZONE 'UTC' " +
                "AND extract_sessions.id = resource_usage.resource_holder_id" +
                ")")
                .setParameter("resourceHolderType", ResourceHolderType.Session.getId());
        query.unwrap(NativeQuery.class).addEntity(ResourceUsageEntity.class);

        // No RETURNING clause here, so the caller gets only the count of deleted rows.
        return query.executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId, ResourceType resourceType)
    {
        m_entityManager.flush();
        // Narrows the holder's rows to a single resource type; rows of other types stay.
        Query query = m_entityManager.createNativeQuery(
            "DELETE FROM resource_usage" +
            " WHERE resource_holder_type = :resourceHolderType" +
            "       AND resource_holder_id = :resourceHolderId" +
            "       AND resource_type = :resourceType" +
            " RETURNING resource_type, resource_id, resource_name")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderId", resourceHolderId)
                .setParameter("resourceType", resourceType.getId());

        List<Object[]> result = (List<Object[]>) query.getResultList();
        return result.stream()
            .map(this::getResourceInfo)
            .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType,
                                            int resourceHolderId,
                                            Collection<ResourceType> resourceTypes)   {
        m_entityManager.flush();
        // Like the single-type variant, but the types are mapped to ids and matched with IN, so
        // one statement clears several types at once.
        Query query = m_entityManager.createNativeQuery(
                "DELETE FROM resource_usage" +
                        " WHERE resource_holder_type = :resourceHolderType" +
                        "       AND resource_holder_id = :resourceHolderId" +
                        "       AND resource_type IN :resourceTypes" +
                        " RETURNING resource_type, resource_id, resource_name")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderId", resourceHolderId)
                .setParameter("resourceTypes", resourceTypes.stream().map(resourceType -> resourceType.getId()).collect(Collectors.toList()));

        List<Object[]> result = (List<Object[]>) query.getResultList();
        return result.stream()
                .map(this::getResourceInfo)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public boolean hasEntries(ResourceHolderType resourceHolderType, int resourceHolderId, Collection<ResourceType> resourceTypes)
    {
        m_entityManager.flush();
        // EXISTS yields one boolean row, which PostgreSQL returns as a Boolean and the cast
        // unboxes; it is true as soon as any of the listed types matches.
        return (Boolean) m_entityManager.createNativeQuery(
            "SELECT EXISTS (" +
            "   SELECT 1" +
            "    FROM resource_usage" +
            "    WHERE resource_holder_type = :resourceHolderType" +
            "      AND resource_holder_id = :resourceHolderId" +
            "      AND resource_type IN :resourceTypes" +
            " )")
                .setParameter("resourceHolderType", resourceHolderType.getId())
                .setParameter("resourceHolderId", resourceHolderId)
                .setParameter("resourceTypes", resourceTypes.stream().map(ResourceType::getId).collect(Collectors.toList()))
                .getSingleResult();
    }

    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    public boolean hasEntries(ResourceType resourceType, int resourceId)
    {
        m_entityManager.flush();
        // Ignores holder type and id, so it reports whether any holder at all still uses this
        // resource.
        return (Boolean) m_entityManager.createNativeQuery(
            "SELECT EXISTS (" +
            "   SELECT 1" +
            "    FROM resource_usage" +
            "    WHERE resource_type = :resourceType" +
            "      AND resource_id = :resourceId" +
            " )")
                .setParameter("resourceType", resourceType.getId())
                .setParameter("resourceId", resourceId)
                .getSingleResult();
    }

    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    private short getIdByName(String tableName, String name)
    {
        // A table name can't be a bound parameter, so it is formatted into the SQL text while the
        // name itself is bound. getSingleResult throws NoResultException when no row has that
        // name, and the Short cast expects the id column to map to a Java Short.
        Query query = m_entityManager.createNativeQuery(String.format("SELECT id FROM %s WHERE name = :name", tableName))
                .setParameter("name", name);

        return (Short) query.getSingleResult();
    }

    @Transactional(readOnly=true, noRollbackFor=Exception.class)
    private String getNameById(String tableName, short id)
    {
        // Same pattern in reverse; an unknown id makes getSingleResult throw rather than return
        // null.
        Query query = m_entityManager.createNativeQuery(String.format("SELECT name FROM %s WHERE id = :id", tableName))
                .setParameter("id", id);

        return (String) query.getSingleResult();
    }

    /**
     * Reads resource_types by name; the two methods that follow do the same for
     * resource_holder_types and the reverse id-to-name lookups.
     */
    public short getResourceTypeIdByName(String name)
    {
        return getIdByName("resource_types", name);
    }

    public short getResourceHolderTypeIdByName(String name) {
        return getIdByName("resource_holder_types", name);
    }

    public String getResourceHolderTypeName(short typeId) {
        return getNameById("resource_holder_types", typeId);
    }

    public String getResourceTypeName(short typeId) {
        return getNameById("resource_types", typeId);
    }
}
