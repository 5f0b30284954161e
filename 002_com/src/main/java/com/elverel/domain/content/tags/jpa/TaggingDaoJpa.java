/*
 * JPA implementation of tagging persistence. Deletes run as bulk JPQL statements after the entity
 * manager is flushed, tagging lookups use JPQL with IN lists, and usage counts use native SQL
 * whose rows a shared helper turns into a name-to-count map. The methods that take a set or
 * collection return an empty result without querying when it is null or empty.
 */
package com.elverel.domain.content.tags.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.tags.TaggedType;
import com.elverel.domain.content.tags.dao.ITaggingDao;
import com.elverel.domain.content.tags.entity.Tag;
import com.elverel.domain.content.tags.entity.Tagging;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class TaggingDaoJpa extends BaseDaoJpa<Tagging> implements ITaggingDao {

    protected TaggingDaoJpa() {
        super(Tagging.class);
    }

    @Override
    public int deleteTaggingByContent(TaggedType targetType, int targetId) {
        return removeTags(targetType, targetId);
    }

    /**
     * The flush writes pending inserts and updates first, so taggings created earlier in the same
     * persistence context are deleted too; the bulk delete does not remove entities already loaded
     * into the context. Returns the number of rows deleted.
     */
    private int removeTags(TaggedType targetType, Integer targetId) {

        m_entityManager.flush();

        final StringBuilder queryStrBuilder = new StringBuilder()
                .append("DELETE FROM Tagging t ")
                .append("WHERE t.targetId = :targetId AND t.targetType = :targetType");

        final Query query = m_entityManager.createQuery(queryStrBuilder.toString());
        query.setParameter("targetId", targetId);
        query.setParameter("targetType", targetType);
        return query.executeUpdate();
    }

    @Override
    public List<Tagging> findTaggings(TaggedType targetType, Collection<Integer> targetIds, Set<String> tagNames) {

        // An empty IN list is invalid in many databases, so null or empty ids or names return a
        // new empty list instead of querying. The array elements fill ?1, ?2 and ?3 in order.
        if (targetIds != null && !targetIds.isEmpty() && tagNames != null && !tagNames.isEmpty()) {
            return queryForMultipleResults("SELECT t FROM Tagging t WHERE t.targetId IN (?1) AND t.targetType = ?2 AND t.tag.name IN (?3)",
                    new Object[] {
                    targetIds,
                    targetType,
                    tagNames});
        }
        else {
            return new ArrayList<>();
        }
    }

    @Override
    public Map<String, Long> findTaggingCountUsingTagNameForUser(int userId, Set<String> tagNames) {
        if (tagNames == null || tagNames.isEmpty()) {
            return new HashMap<>();
        }
        // Counts the user's taggings for each tag name, and a name with no matching taggings
        // yields no row, so it is absent from the map.
        final Query query = m_entityManager.createNativeQuery("SELECT tags.name, count(taggings.id) FROM taggings " +
                "JOIN tags on taggings.tag_id = tags.id " +
                "WHERE taggings.user_id = :userId AND tags.name IN (:tagNames) " +
                "GROUP BY tags.name");

        query.setParameter("userId", userId);
        query.setParameter("tagNames", tagNames);

        return getTaggingCounts(query);
    }

    @Override
    public Map<String, Long> findTaggingCountUsingTagNameAndSite(Set<String> tagNames, int siteId) {
        if (tagNames == null || tagNames.isEmpty()) {
            return new HashMap<>();
        }
        // The site filter uses tags.site_id, not the tagging's own site_id column. Example: names
        // {"a","b"} where tag a on site 5 has four taggings and b has none give {"a": 4}.
        final Query query = m_entityManager.createNativeQuery("SELECT tags.name, count(taggings.id) FROM taggings " +
                "JOIN tags on taggings.tag_id = tags.id " +
                "WHERE tags.site_id = :siteId AND tags.name IN (:tagNames) " +
                "GROUP BY tags.name");

        query.setParameter("siteId", siteId);
        query.setParameter("tagNames", tagNames);

        return getTaggingCounts(query);
    }

    /**
     * Each row is [name, count], and the count is cast to BigInteger, the type this code expects
     * the driver to return for a SQL count. LinkedHashMap keeps the rows in database order.
     */
    private Map<String, Long> getTaggingCounts(Query query) {
        final Map<String, Long> results = new LinkedHashMap<>();

        final List<Object[]> dbResults = query.getResultList();

        if (dbResults.size() > 0) {
            for (Object[] result : dbResults) {
                results.put((String)result[0], ((BigInteger)result[1]).longValue());
            }
        }

        return results;
    }

    @Override
    public void deleteTaggingsByUser(Integer userId)
    {
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Tagging t WHERE t.userId = :userId")
            .setParameter("userId", userId)
            .executeUpdate();
    }

    @Override
    public void deleteTaggingsByTag(Tag tag) {
        // Matches taggings whose tag_id refers to this tag, and the flush before it serves the
        // same purpose as in removeTags.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Tagging t WHERE t.tag = :tag")
            .setParameter("tag", tag)
            .executeUpdate();
    }

}
