package com.elverel.domain.content.tags.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.tags.ITag;
import com.elverel.domain.content.tags.TaggedType;
import com.elverel.domain.content.tags.entity.Tag;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access for tag rows; a tag is named once per site.
 */
public interface ITagDao extends IBaseDao<Tag> {

    /** @return the tag of this name in the site, or null */
    Tag findByNameAndSite(String name, int siteId);

    Collection<Integer> findTagIdsByNameAndSite(int siteId, Collection<String> names);

    void deleteTagsByNameAndSite(int siteId, Collection<String> names);

    /** @return the site's tags whose name contains partialName (all of them when it is null) */
    List<Tag> findByPartialNameAndSiteId(String partialName, int siteId);

    List<Tag> findBySite(int siteId);

    void deleteBySiteId(int siteId);

    /** @return the tags on a view */
    Set<Tag> findTags(int viewId);

    /** @return the tags on a data source */
    Collection<ITag> findByDatasourceId(int datasourceId);

    /** @return tag names by content id; ids without tags map to an empty set */
    Map<Integer, Set<String>> getTagsForContentIds(Collection<Integer> ids, TaggedType targetType);

    /** @return tag names by workbook id (its views' tags); ids without tags map to an empty set */
    Map<Integer, Set<String>> getTagsForWorkbookIds(Collection<Integer> workbookIds);
}
