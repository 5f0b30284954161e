package com.elverel.domain.content.tags;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tag operations keyed by content id and ContentType; the user argument carries site and
 * permissions, as the method docs below state.
 */
public interface ITagService {

  /**
   * The result is a Set, so a tag repeated in the input list yields one entry.
   */
  Set<String> parseTags(String tagsList);

  List<String> getRecentlyUsedTags(IAuthenticatedUser user);

  /**
   * Only one page of tag names comes back, as bounded by pagingParams.
   */
  PageOfItems<String> getTags(IAuthenticatedUser user, FilterParams filterParams,
      PagingParams pagingParams);

  /**
   * Adds tags to existing content using just the content id
   *
   * @param contents mapping of contentType to set of contentIds for that type of content
   * @param newTags the tags the user manually entered
   */
  void createTags(IAuthenticatedUser user, Map<ContentType, Set<Integer>> contents,
      Set<String> newTags);


  /**
   * Deletes tags from existing content using just the content id
   *
   * @param contents mapping of contentType to set of contentIds for that type of content
   * @param tags the tags the user manually entered
   */
  void deleteTags(IAuthenticatedUser user, Map<ContentType, Set<Integer>> contents,
      Set<String> tags);

  /**
   * Create new tags for multiple contents with same targetType. Does not create a new usage for
   * each tag.
   *
   * @param user - current user for site and permissions
   * @param contentIds - [int] list of content id's to add tags to.
   * @param tags - [string] set of new tag names (already de-duplicated)
   */
  void addTagsForContents(IAuthenticatedUser user, List<Integer> contentIds, Set<String> tags,
      ContentType contentType);

  /**
   * Create new tags for content, then record the usage of each of these tags for this user
   *
   * @param user - current user for site and permissions
   * @param contentId - int
   * @param tags - [string] set of new tag names (already de-duplicated)
   * @param contentType - ContentType enum to associate tags with.
   */
  void addTagsForContent(IAuthenticatedUser user, int contentId, Set<String> tags,
      ContentType contentType);

  /**
   * viewTagging is a ContentType and plays the role contentType has in addTagsForContent.
   */
  void removeTagsForContent(IAuthenticatedUser user, int contentId, Set<String> tags,
      ContentType viewTagging);

  /**
   * Single-content form of the map-returning overload below.
   */
  Set<String> getTagsForContent(int viewId, ContentType viewTagging);

  /**
   * Returns the map [contentId] => set of tags for single content type
   *
   * @param contentIds - contains the needed content IDs.
   * @param contentType - the content type.
   * @return map of contentId => set of tags
   */
  Map<Integer, Set<String>> getTagsForContent(
      Collection<Integer> contentIds, ContentType contentType);

  /**
   * Like removeTagsForContent but handles potential foreign server taggings.
   */
  void removeTagsForContents(
      IAuthenticatedUser user,
      Collection<Integer> contentIds,
      Set<String> tags,
      ContentType viewTagging);

  void removeTagsForContentsCrossSite(
      IAuthenticatedUser user,
      Collection<Integer> contentIds,
      Set<String> tags,
      ContentType contentType);

  /**
   * Takes no user argument, unlike the removal methods above.
   */
  void removeTaggingByContent(int contentId, ContentType contentType);

  void deleteTagsBySite(IAuthenticatedUser user, int id);

  void deleteTaggingsByUser(IAuthenticatedUser user, Integer userId);

  /**
   * A Set result, so each shared name appears once.
   */
  Set<String> getCommonTagNames(List<Integer> workbookIds);

  /**
   * Adds the specified user taggings to the given datasource
   */
  Set<ITagging> addDatasourceTaggings(IAuthenticatedUser user, int datasourceId, Set<String> tags,
      Locale defaultLocale);

  /**
   * Adds the specified user taggings to the given view without recording tag usage
   */
  Set<ITagging> addViewTaggingsWithoutRecordingUsage(IAuthenticatedUser user, int viewId,
      Set<String> tags, Locale locale);
}
