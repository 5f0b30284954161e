/*
 * Reads and deletes a site's tag rows, and reads the tags attached to content through Tagging
 * rows, each of which links one tag to a target type and a target id. The lookups by content id
 * and by workbook id first seed an empty name set for every requested id. They then fill those
 * sets from one query ordered by tag name, so callers get every id back with its names in
 * alphabetical order. Bulk deletes flush the entity manager before they run. The entity manager
 * and the query helpers come from BaseDaoJpa.
 */
package com.elverel.domain.content.tags.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.tags.ITag;
import com.elverel.domain.content.tags.TaggedType;
import com.elverel.domain.content.tags.dao.ITagDao;
import com.elverel.domain.content.tags.entity.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public class TagDaoJpa extends BaseDaoJpa<Tag> implements ITagDao {

    /**
     * Tells the base DAO which entity class its helper queries work on.
     */
    protected TagDaoJpa() {
        super(Tag.class);
    }

    @Override
    public Tag findByNameAndSite(String name, int siteId) {
        return queryForTop1Result("SELECT t FROM Tag t WHERE t.name = ?1 AND t.siteId = ?2", name, siteId);
    }

    @Override
    public Collection<Integer> findTagIdsByNameAndSite(int siteId, Collection<String> names) {
        // Null or empty names return an empty list without querying. Names that have no tag in the
        // site are simply missing, so the result can be shorter than names.
        if (names == null || names.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery("SELECT t.id FROM Tag t WHERE t.siteId = :siteId AND t.name IN (:names)", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("names", names)
                .getResultList();
    }

    @Override
    public void deleteTagsByNameAndSite(int siteId, Collection<String> names) {
        if (names == null || names.isEmpty()) {
            return;
        }
        // The bulk delete bypasses the persistence context, so pending changes go first.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Tag t WHERE t.siteId = :siteId AND t.name IN (:names)")
                .setParameter("siteId", siteId)
                .setParameter("names", names)
                .executeUpdate();
    }

    @Override
    public List<Tag> findByPartialNameAndSiteId(String partialName, int siteId) {
        // An empty partialName is treated like null and returns the whole site, in name order.
        if (partialName == null || partialName.isEmpty()) {
            return findBySite(siteId);
        }
        // Both sides are lowercased, so the match ignores case. For example, partialName Sal
        // becomes %sal% and matches Quarterly Sales. A % or _ inside partialName still acts as a
        // LIKE wildcard.
        return queryForMultipleResults("SELECT t FROM Tag t WHERE t.siteId = ?1 AND LOWER(t.name) LIKE ?2 ORDER BY t.name",
                siteId, "%" + partialName.toLowerCase() + "%");
    }

    @Override
    public List<Tag> findBySite(int siteId) {
        return queryForMultipleResults("SELECT t FROM Tag t WHERE t.siteId = ?1 ORDER BY t.name", siteId);
    }

    @Override
    public void deleteBySiteId(int siteId) {
        // Flushes for the same reason as deleteTagsByNameAndSite: the bulk DELETE goes straight to
        // the database and doesn't remove loaded Tag entities of the site from the persistence
        // context.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Tag t WHERE t.siteId = :siteId")
                .setParameter("siteId", siteId)
                .executeUpdate();
    }

    @Override
    public Set<Tag> findTags(int viewId) {
        // The LinkedHashSet keeps the order the query returns while dropping duplicates.
        return new LinkedHashSet<>(findByTarget(TaggedType.View, viewId));
    }

    @Override
    public Collection<ITag> findByDatasourceId(int datasourceId) {
        // Copies into a list of ITag, which widens the element type to what the interface
        // declares.
        return new ArrayList<>(findByTarget(TaggedType.Datasource, datasourceId));
    }

    private List<Tag> findByTarget(TaggedType targetType, int targetId) {
        // DISTINCT collapses several taggings of the same tag on one target into one tag. There is
        // no ORDER BY, so the order is whatever the database returns.
        return queryForMultipleResults("SELECT DISTINCT tg.tag FROM Tagging tg WHERE tg.targetType = ?1 AND tg.targetId = ?2",
                targetType, targetId);
    }

    @Override
    public Map<Integer, Set<String>> getTagsForContentIds(Collection<Integer> ids, TaggedType targetType) {
        Map<Integer, Set<String>> tagNamesById = new HashMap<>();
        if (ids == null || ids.isEmpty()) {
            return tagNamesById;
        }
        // Every requested id is seeded with an empty set before querying, so an id with no
        // taggings is still a key. Duplicate ids in the input collapse to one key.
        ids.forEach(id -> tagNamesById.put(id, new LinkedHashSet<>()));
        List<Object[]> rows = m_entityManager.createQuery(
                "SELECT tg.targetId, tg.tag.name FROM Tagging tg WHERE tg.targetType = :targetType AND tg.targetId IN (:ids) ORDER BY tg.tag.name",
                Object[].class)
                .setParameter("targetType", targetType)
                .setParameter("ids", ids)
                .getResultList();
        // Rows come in tag-name order and each set keeps insertion order, so the names end up
        // alphabetical per id. For example, ids 1 and 2 with rows (1, a) and (1, b) give 1 mapped
        // to [a, b] and 2 mapped to an empty set. computeIfAbsent keeps the loop working even for
        // an id that is missing from the seed.
        for (Object[] row : rows) {
            tagNamesById.computeIfAbsent((Integer) row[0], id -> new LinkedHashSet<>()).add((String) row[1]);
        }
        return tagNamesById;
    }

    @Override
    public Map<Integer, Set<String>> getTagsForWorkbookIds(Collection<Integer> workbookIds) {
        // a workbook's tags are those of its views (WorkbookService.addWorkbookTags tags each view)
        Map<Integer, Set<String>> tagNamesById = new HashMap<>();
        if (workbookIds == null || workbookIds.isEmpty()) {
            return tagNamesById;
        }
        workbookIds.forEach(id -> tagNamesById.put(id, new LinkedHashSet<>()));
        // Native SQL joins taggings to tags for the name and to views for the workbook. Only view
        // taggings count, matched on the string form of TaggedType.View. DISTINCT stops a tag that
        // sits on several views of one workbook from showing up twice.
        List<?> rows = m_entityManager.createNativeQuery("SELECT DISTINCT v.workbook_id, t.name FROM taggings tg JOIN tags t ON t.id = tg.tag_id"
                + " JOIN views v ON v.id = tg.taggable_id WHERE tg.taggable_type = :type AND v.workbook_id IN (:ids) ORDER BY t.name")
                .setParameter("type", TaggedType.View.toString())
                .setParameter("ids", workbookIds)
                .getResultList();
        for (Object row : rows) {
            // Native rows are Object arrays whose id column type depends on the driver, so the id
            // is read as a Number and narrowed with intValue.
            tagNamesById.computeIfAbsent(((Number) ((Object[]) row)[0]).intValue(), id -> new LinkedHashSet<>()).add((String) ((Object[]) row)[1]);
        }
        return tagNamesById;
    }
}
