/*
 * Persistence operations for taggings, the links between a tag and a tagged content item: bulk
 * deletes by content, user or tag, counts of each tag name's use scoped to a user or to a site,
 * and lookup of the taggings that match given targets and tag names.
 */
package com.elverel.domain.content.tags.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.tags.TaggedType;
import com.elverel.domain.content.tags.entity.Tag;
import com.elverel.domain.content.tags.entity.Tagging;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ITaggingDao extends IBaseDao<Tagging> {

    int deleteTaggingByContent(TaggedType targetType, int targetId);

    Map<String, Long> findTaggingCountUsingTagNameForUser(int userId, Set<String> tagNames);

    Map<String, Long> findTaggingCountUsingTagNameAndSite(Set<String> tagNames, int siteId);

    void deleteTaggingsByUser(Integer userId);

    void deleteTaggingsByTag(Tag tag);

    List<Tagging> findTaggings(TaggedType targetType, Collection<Integer> targetIds, Set<String> tagNames);
}
