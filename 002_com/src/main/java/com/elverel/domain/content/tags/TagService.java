/*
 * Manages tags on a site's content items. It parses free-text tag input into names, creates tag
 * and tagging records through the tag and tagging DAOs, deletes taggings after an ownership check,
 * and answers tag lookups. The write paths follow a fixed order: check feature flags and read
 * permission, change the taggings, trim the user's recently used list and any tags no longer used,
 * then schedule search reindexing and publish a TAG_ADDED or TAG_REMOVED notification. Each
 * @Transactional method hands off to a static Internal_ helper that receives this instance and
 * reads its fields directly.
 */
package com.elverel.domain.content.tags;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.PagingHelper;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.tags.dao.ITagDao;
import com.elverel.domain.content.tags.dao.ITaggingDao;
import com.elverel.domain.content.tags.entity.Tag;
import com.elverel.domain.content.tags.exceptions.errorcodes.TagErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.context.annotation.Lazy;

/**
 * Spring service bean. Its public entry points run the tag write paths either inside their own
 * transaction or inside the caller's.
 */
@Service
public class TagService implements ITagService
{
    /**
     * Counted with UnicodeUtils.getUnicodeCharacterCount rather than String.length.
     * createNeededTags and validateTagNames both reject longer names. Their error texts spell out
     * 255 separately, so those texts must change along with this value.
     */
    public static final int MAX_NAME_LENGTH = 255;

    private final IUsageService m_usageService;
    private final ISiteService m_siteService;
    private final ITagDao m_tagDao;
    private final ITaggingDao m_taggingDao;
    private final IAuthorizationService m_authorizationService;
    private final IServerContentService m_serverContentService;
    /**
     * Receives the TAG_ADDED and TAG_REMOVED topics. The payload is a TagEventParams holding the
     * affected ids, their content type and the caller's site id.
     */
    private final IVizportalNotificationService m_vizportalNotificationService;
    /**
     * A tracker is fetched from this factory each time one is needed. Reindexing requests go to
     * that tracker rather than straight to a search index.
     */
    private final IPendingItemsTrackerFactory m_trackerFactory;
    /**
     * Read only for the feature flags "features.ExternalContent" and "features.MaestroServerV1".
     */
    private final IAppConfig m_app;

    @Autowired
    public TagService(IUsageService usageService,
                      ITagDao tagDao,
                      ITaggingDao taggingDao,
                      IAuthorizationService authorizationService,
                      @Lazy IPendingItemsTrackerFactory trackerFactory,
                      @Lazy IVizportalNotificationService vizportalNotificationService,
                      IAppConfig appConfig,
                      @Lazy IServerContentService serverContentService,
                      ISiteService siteService)
    {
        m_usageService = usageService;
        m_tagDao = tagDao;
        m_taggingDao = taggingDao;
        m_authorizationService = authorizationService;
        m_trackerFactory = trackerFactory;
        m_vizportalNotificationService = vizportalNotificationService;
        m_app = appConfig;
        m_serverContentService = serverContentService;
        m_siteService = siteService;
    }

    @Override
    public List<String> getRecentlyUsedTags(IAuthenticatedUser user)
    {
        // Pure delegation. The list it returns is fed by recordTagUsage and trimmed by
        // removeTagsFromRecentlyUsedList further down.
        return m_usageService.getRecentlyUsedTags(user);
    }

    /**
     * Given a collection of tags split the tags by comma or space into a set.  Note that
     * multi-word tags can only be delimited by commas.  Space-delimited tags must be one word.
     *
     * @param tags collection of tags
     * @return set of tags
     */
    @Override
    public Set<String> parseTags(String tags)
    {
        // Holds the raw pieces in first-seen order. As a set it already drops exact duplicates
        // before trimming.
        Set<String> tagList = new LinkedHashSet<>();
        // The result: trimmed, non-blank names that keep the order of tagList.
        Set<String> canonicalizedTagList = new LinkedHashSet<>();

        // A null input returns an empty set rather than null.
        if (tags != null)
        {
            // capture quoted tag names
            final Pattern pattern = Pattern.compile("([\"][^\"]*?[\"])");
            // The lazy pattern matches a double quote, the shortest run of non-quote characters,
            // then a closing quote. A lone unbalanced quote therefore never matches and stays in
            // the text: input say "hi yields {say, "hi}.
            final Matcher m = pattern.matcher(tags);

            while (m.find())
            {
                String tm = m.group();
                // Strips the surrounding quotes. Whatever is inside, including commas and spaces,
                // survives as a single tag.
                tm = tm.replaceAll("^[\"](.*?)[\"]$", "$1");
                tagList.add(tm);
            }

            // logic for split, (comma) or (space)
            tags = m.replaceAll("");
            // The separator is chosen once for the whole remainder. Trace "big data", sales, q1:
            // the quoted part gives "big data", leaving ", sales, q1", which contains a comma and
            // splits into "", " sales", " q1". Trimming and blank-dropping give {big data, sales,
            // q1}. Trace a b  c: with no comma it splits on single spaces into a, b, "", c, and
            // the blank is dropped. One comma anywhere means spaces inside pieces are kept.
            tagList.addAll(Arrays.asList(tags.split(tags.indexOf(',') != -1 ? "," : " ")));

            for (String s : tagList)
            {
                // Trimming happens before the emptiness test and before the add. Whitespace-only
                // pieces vanish, and " x" and "x" collapse into one entry.
                if (s.trim().length() != 0)
                {
                    canonicalizedTagList.add(s.trim());
                }
            }
        }

        return canonicalizedTagList;
    }

    @Transactional(readOnly = true, noRollbackFor = {Exception.class})
    public PageOfItems<String> getTags(IAuthenticatedUser user,
                                       FilterParams filterParams,
                                       PagingParams pagingParams) {

        // noRollbackFor means an exception from this read does not mark an enclosing transaction
        // rollback-only.
        return Internal_getTags(this, user, filterParams, pagingParams);
    }

    private void verifyFilterParams(FilterParams filterParams) {

        // Allowed clause counts are zero (no filtering), one, or two with different operators,
        // which means at most one MATCHES and one IN.
        int i = filterParams.clauses.size();

        if (i == 1) {
            verifyFilterClause(filterParams.clauses.get(0));
        } else if (i == 2) {
            verifyFilterClause(filterParams.clauses.get(0));
            verifyFilterClause(filterParams.clauses.get(1));
            // Both clauses have already passed verifyFilterClause, so equal operators can only
            // mean two MATCHES or two IN clauses.
            if (filterParams.clauses.get(0).operator.equals(filterParams.clauses.get(1).operator))
                throw new IllegalArgumentException("There can be at most one filter clause with operator " +
                        filterParams.clauses.get(0).operator);
        } else if (i > 2) {
            throw new IllegalArgumentException("There can be at most two filter clauses");
        }
    }

    private void verifyFilterClause(FilterClause filterClause) {

        // These are exactly the two operators that Internal_getTags knows how to apply.
        if (filterClause.operator != FilterClause.Operator.MATCHES &&
            filterClause.operator != FilterClause.Operator.IN) {
            throw new IllegalArgumentException("Filter clause operator " +
                    filterClause.operator + " is not supported");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createTags(IAuthenticatedUser user,
                           Map<ContentType, Set<Integer>> contentIdsByType,
                           Set<String> tags)
    {
        // rollbackFor = Exception.class rolls back on checked exceptions as well. Any failure
        // undoes every tagging change made for every content type in the map.
        Internal_createTags(this, user, contentIdsByType, tags);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTags(IAuthenticatedUser user,
                           Map<ContentType, Set<Integer>> contentIdsByType,
                           Set<String> tags)
    {
        // Same transaction rules as createTags, but it drives updateTags down its removal branch.
        Internal_deleteTags(this, user, contentIdsByType, tags);
    }

    private void updateTags(IAuthenticatedUser user,
                            Map<ContentType, Set<Integer>> contentIdsByType,
                            Set<String> tags,
                            String action)
    {
        // A null map or null tag set throws NullPointerException, and an empty tag set throws
        // IllegalArgumentException. Both happen before any check or change.
        Preconditions.checkNotNull(contentIdsByType);
        Preconditions.checkNotNull(tags);
        Preconditions.checkArgument(!tags.isEmpty());

        // Flags and permissions are checked for every entry in the map before any tagging is
        // touched. A refused type stops the whole call.
        checkFeatureFlagsAndPermissions(user, contentIdsByType);

        for (Map.Entry<ContentType, Set<Integer>> entryPair : contentIdsByType.entrySet())
        {
            // Each id set must be non-null and non-empty. This is checked per entry inside the
            // loop, so a bad later entry throws after earlier entries were already changed.
            Preconditions.checkNotNull(entryPair.getValue());
            Preconditions.checkArgument(!entryPair.getValue().isEmpty());

            // Any action string other than "create", compared ignoring case, falls into removal.
            if (action.equalsIgnoreCase("create"))
            {
                // Copied into a list because addTagsForContents takes a List. An
                // InvalidParameterException for the tag limit thrown here skips the reindexing and
                // notification steps below, and every remaining entry.
                addTagsForContents(user, new ArrayList<>(entryPair.getValue()), tags, entryPair.getKey());
            }
            else
            {
                // removeTagsForContents publishes its own TAG_REMOVED for these ids under their
                // own content type.
                removeTagsForContents(user, entryPair.getValue(), tags, entryPair.getKey());
            }

            // When a view's tags change, the workbook containing the view is scheduled for reindexing.
            if (entryPair.getKey().equals(ContentType.VIEW))
            {
                // Each view is loaded again as this user so that its workbook id can be read.
                for (Integer viewId : entryPair.getValue())
                {
                    addWorkbookIndexingForViewUpdate(user, viewId);
                }
            }
            // When a column's tags change, a notification is published with the ids of the containing tables.
            else if (entryPair.getKey().equals(ContentType.COLUMN))
            {
                // Column entries end up with two notifications: one for the column ids from the
                // add or remove call, and this one for their tables.
                addVizportalNotificationForColumnUpdate(user, entryPair.getValue(), action);
            }
        }
    }

    private void addWorkbookIndexingForViewUpdate(IAuthenticatedUser user, int viewId)
    {
        // A null result means the view was not returned for this user, and then no workbook
        // reindexing is scheduled.
        IView view = (IView) m_serverContentService.getItemById(user, ContentType.VIEW, viewId);
        if (view != null)
        {
            // Scheduled through scheduleForIndexing, which maps Workbook to a
            // SearchIndexEntityType constant by name.
            scheduleForIndexing(TaggedType.Workbook, IPendingSearchUpdate.IndexOperation.UPDATE, view.getWorkbookId());
        }
    }

    private void addVizportalNotificationForColumnUpdate(IAuthenticatedUser user, Set<Integer> columndIds, String action)
    {
        // A list, not a set. Two columns of the same table put that table id in twice.
        List<Integer> tableIds = new ArrayList<>();
        for (Integer columndId : columndIds)
        {
            // Columns the lookup does not return are skipped silently here.
            // checkFeatureFlagsAndPermissions has already thrown for any column it could not load.
            IColumn column = (IColumn) m_serverContentService.getItemById(user, ContentType.COLUMN, columndId);
            if (column != null)
            {
                tableIds.add(column.getTableId());
            }
        }
        // No notification is published when no column resolved to a table.
        if (!tableIds.isEmpty())
        {
            // Uses the same case-insensitive "create" test as updateTags, so any other action
            // string publishes TAG_REMOVED.
            Topic topic = action.equalsIgnoreCase("create") ? Topic.TAG_ADDED : Topic.TAG_REMOVED;

            m_vizportalNotificationService.publish(topic, new TagEventParams(tableIds, ContentType.TABLE, user.getSiteId()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addTagsForContent(IAuthenticatedUser user,
                                  int id,
                                  Set<String> tagNames,
                                  ContentType contentType)
    {
        // Wraps the single id and runs the full batch add path inside this method's transaction.
        Internal_addTagsForContent(this, user, id, tagNames, contentType);
    }

    @Override
    public void removeTagsForContent(IAuthenticatedUser user,
                                     int id,
                                     Set<String> tagNames,
                                     ContentType contentType)
    {
        // Carries no @Transactional of its own, so it runs in whatever transaction the caller has,
        // if any.
        List<Integer> ids = Collections.singletonList(id);
        removeTagsForContents(user, ids, tagNames, contentType);
    }

    @Override
    public void removeTagsForContents(IAuthenticatedUser user, Collection<Integer> ids, Set<String> tagNames, ContentType contentType)
    {
        // The publish step is passed as a Runnable so it runs only when at least one tagging was
        // deleted. The event still lists every requested id, not only those that lost a tag.
        removeTagsForContentsInternal(user, ids, tagNames, contentType,
                () -> m_vizportalNotificationService.publish(Topic.TAG_REMOVED, new TagEventParams(ids, contentType, user.getSiteId())));
    }

    @Override
    public void removeTagsForContentsCrossSite(IAuthenticatedUser user, Collection<Integer> ids, Set<String> tagNames, ContentType contentType)
    {
        // Differs from removeTagsForContents only in publishing through publishCrossSite, which
        // also receives the user.
        removeTagsForContentsInternal(user, ids, tagNames, contentType,
                () -> m_vizportalNotificationService.publishCrossSite(user, Topic.TAG_REMOVED,
                        new TagEventParams(ids, contentType, user.getSiteId())));
    }

    private void removeTagsForContentsInternal(IAuthenticatedUser user, Collection<Integer> ids, Set<String> tagNames,
                                               ContentType contentType, Runnable publishMethod)
    {
        // CollectionUtils.isEmpty is true for null as well as empty, so either input being absent
        // makes this a silent no-op.
        if (CollectionUtils.isEmpty(tagNames) || CollectionUtils.isEmpty(ids))
        {
            return;
        }

        TaggedType taggedType = TaggedType.fromContentType(contentType);

        // Can throw PermissionDeniedException partway through, after some taggings in this call
        // have already been deleted.
        int removeCount = removeTaggings(user, taggedType, ids, tagNames);

        // Reindexing and the notification happen only when something was actually removed.
        if (removeCount > 0)
        {
            m_trackerFactory.getPendingItemsTracker();

            // Every requested id is reindexed, including ids that had none of the named tags.
            for (int id: ids)
            {
                scheduleForIndexing(taggedType, IPendingSearchUpdate.IndexOperation.UPDATE, id);
            }

            publishMethod.run();
        }
    }

    @Override
    public void addTagsForContents(IAuthenticatedUser user, List<Integer> ids, Set<String> tagNames, ContentType contentType)
    {
        // Unlike updateTags, empty or null input here is a no-op rather than an error.
        if (CollectionUtils.isEmpty(tagNames) || CollectionUtils.isEmpty(ids))
        {
            return;
        }

        // Splits entries such as "a, b" into separate names. The result is a HashSet, so the input
        // order is not kept.
        tagNames = tokenizeTagSet(tagNames);

        TaggedType taggedType = TaggedType.fromContentType(contentType);

        // first query the tag dao to see what tags are already associated to each of the ids
        Map<Integer, Set<String>> tagNamesByContentId = m_tagDao.getTagsForContentIds(ids, taggedType);

            // make sure that a tag entity exists for all the tag names and create ones that don't
        Map<String, ITag> tagsByName = createNeededTags(tagNames, user.getSiteId());

        // create the taggings now, making sure to check the tag limit before adding additional tags to any item
        boolean hitTagLimit = createTaggingsAndCheckTagLimit(
                user, ids, taggedType, tagNamesByContentId, tagsByName);

        // The tracker is fetched again inside scheduleForIndexing for each id.
        m_trackerFactory.getPendingItemsTracker();

        // Reindexing and the notification run even when the limit was hit, because the taggings
        // created before the limit remain in place.
        for (int id: ids)
        {
            scheduleForIndexing(taggedType, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        }

        // Publishes for every requested id, whether or not each one gained a new tag.
        m_vizportalNotificationService.publish(Topic.TAG_ADDED, new TagEventParams(ids, contentType, user.getSiteId()));

        // The exception is raised only after persisting, reindexing and publishing. Whether that
        // work survives depends on the surrounding transaction's rollback rules.
        if (hitTagLimit)
        {
            // let the user know that they went ahead and added all the tags (until they hit the limit)
            // but it's not a permanent error and they can remedy it by deleting tags
            throw new InvalidParameterException(TagErrorCode.TOO_MANY_TAGS);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {Exception.class})
    public Set<String> getTagsForContent(int contentId, ContentType contentType)
    {
        // Workbooks are read through getTagsForWorkbookIds and other types through
        // getTagsForContentIds. The result is null if the DAO's map has no entry for the id.
        return Internal_getTagsForContentId(this, contentId, contentType);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {Exception.class})
    public Map<Integer, Set<String>> getTagsForContent(Collection<Integer> contentIds, ContentType contentType)
    {
        // Same workbook split as the single-id form. The DAO's map is returned as is.
        return Internal_getTagsForContents(this, contentIds, contentType);
    }

    private int removeTaggings(IAuthenticatedUser user,
                               TaggedType type,
                               Collection<Integer> resourceIds,
                               Set<String> tagNames)
    {
        // Counts deleted taggings. The caller uses the count to decide whether to reindex and
        // notify.
        int removeCount = 0;

        // first tokenize the tag names to ensure that if the user used commas or spaces to separate a list of tag names,
        // we split this into individual tokens
        tagNames = tokenizeTagSet(tagNames);

        // fetch all the tagging entities that match the resource id and the provided tag names
        List<com.elverel.domain.content.tags.entity.Tagging> taggings = m_taggingDao.findTaggings(type, resourceIds, tagNames);

        // Each tagging is checked and then deleted one at a time. A refusal throws and leaves
        // earlier deletes in the current transaction.
        for (com.elverel.domain.content.tags.entity.Tagging tagging : taggings)
        {
            // verify whether the user can delete the tagging by checking if
            // they are the effective owner of the tagged content, or if they are
            // the user who originally created the tagging
            verifyUserCanDeleteTagging(user, tagging);

            m_taggingDao.deleteById(tagging.getId());
            removeCount++;
        }

        // Both cleanups receive the tokenized names, including names that matched no tagging. The
        // usage cleanup must run first because it looks up tag ids by name, and the second cleanup
        // may delete those tag rows.
        if (removeCount > 0)
        {
            cleanupUsageServiceAfterRemove(user, tagNames);
            cleanupUnusedTagsAfterRemove(tagNames, user.getSiteId());
        }

        return removeCount;
    }

    private void verifyUserCanDeleteTagging(IAuthenticatedUser user,
                                            com.elverel.domain.content.tags.entity.Tagging tagging)
    {
        // Maps the tagging's stored target type to the type the authorization service checks
        // ownership against.
        final AuthorizableType contentType = TaggedType.toAuthorizableType(tagging.getTargetType());

        // Deletion is allowed if the user is the effective owner of the tagged item or is the user
        // recorded on the tagging. For example, a non-owner may remove only taggings they created.
        if (!m_authorizationService.isEffectiveOwner(user, contentType, tagging.getTargetId())
                && tagging.getUserId() != user.getUserId())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User does not have permission to delete the selected taggings.");
        }
    }

    /**
     * Precondition: existingTagsByTargetId must be mutable, because new names are added to it as
     * taggings are created.
     */
    private boolean createTaggingsAndCheckTagLimit(IAuthenticatedUser user,
                                                   Collection<Integer> targetIds,
                                                   TaggedType type,
                                                   Map<Integer, Set<String>> existingTagsByTargetId,
                                                   Map<String, ITag> tagsByName)
    {
        // The limit is read from the caller's site settings and applies per item.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        int tagLimit = site.getSiteSettings().getTagLimit();

        // Returns true as soon as one item would exceed the limit. Taggings already created for
        // earlier items and tags are kept.
        for (Integer targetId : targetIds)
        {
            for (String tagName : tagsByName.keySet())
            {
                // check if the item previously had the tag or not
                if (existingTagsByTargetId.containsKey(targetId) &&
                        existingTagsByTargetId.get(targetId).contains(tagName))
                {
                    continue;
                }

                // An item with no existing tags receives its first new tag without any comparison
                // to the limit.
                if (!existingTagsByTargetId.containsKey(targetId))
                {
                    existingTagsByTargetId.put(targetId, new HashSet<>(Arrays.asList(tagName)));
                }
                else
                {
                    Set<String> taggings = existingTagsByTargetId.get(targetId);

                    // make sure that we're not going to exceed the tagging limit on this item
                    if (taggings.size() < tagLimit)
                    {
                        taggings.add(tagName);
                    }
                    else
                    {
                        // Returns immediately, so later items get no new taggings at all.
                        return true;
                    }
                }

                // the item didn't previously have this tag, create the tagging now
                ITag tag = tagsByName.get(tagName);

                // The tag entity was already persisted by createNeededTags, so the tagging can
                // reference it.
                com.elverel.domain.content.tags.entity.Tagging tagging = new com.elverel.domain.content.tags.entity
                        .Tagging(tag, targetId, type, user.getUserId(), user.getSiteId());
                m_taggingDao.persist(tagging);

                // update the LRU list for the user to indicate that this tag was used
                m_usageService.recordTagUsage(user, tag.getId(), tagName);
            }
        }

        return false;
    }

    /**
     * Ensure a tag entity record exists for all the provided tag names.
     * If not, create one.
     */
    private Map<String, ITag> createNeededTags(Set<String> tagNames, int siteId)
    {
        // Maps each input name to its tag entity, whether it was found or newly created.
        Map<String, ITag> tagsByName = new HashMap<>();

        for (String tagName : tagNames)
        {
            // Checked per name during the loop. A long name throws after tags for earlier names
            // may already have been persisted.
            if (UnicodeUtils.getUnicodeCharacterCount(tagName) > MAX_NAME_LENGTH)
            {
                throw new InvalidParameterException(TagErrorCode.TAG_NAME_TOO_LONG, "Tag name cannot have more than 255 characters.");
            }

            // Tag records are unique by name within a site and are reused across items.
            Tag tag = m_tagDao.findByNameAndSite(tagName, siteId);
            if (null == tag)
            {
                // Created and persisted before any tagging references it.
                tag = new Tag(tagName, siteId);

                // now add the tag
                m_tagDao.persist(tag);
            }

            tagsByName.put(tagName, tag);
        }

        return tagsByName;
    }

    /**
     * After a tagging has been removed, the user may no longer have any tagging using one of the removed tags.
     * Such tags are removed from the user's recently used list.
     *
     * @param user context
     * @param tagNames set of tag names that were removed
     */
    private void cleanupUsageServiceAfterRemove(IAuthenticatedUser user, Set<String> tagNames)
    {
        // Returns counts keyed by tag name for this user's remaining taggings. Names missing from
        // the map are the ones the user no longer uses anywhere.
        Map<String, Long> usageTagNames = m_taggingDao.findTaggingCountUsingTagNameForUser(user.getUserId(), tagNames);

        Set<String> tagsToRemoveFromUsageList = new HashSet<>();
        for (String tagName : tagNames)
        {
            if (!usageTagNames.containsKey(tagName))
            {
                tagsToRemoveFromUsageList.add(tagName);
            }
        }

        // For example, if {x,y} were removed and the user still uses y elsewhere, only x is
        // dropped from the recently used list.
        if (tagsToRemoveFromUsageList.size() > 0)
        {
            // remove the tags the user no longer uses from the recently used list
            Collection<Integer> tagsToRemoveFromUsageIdList = m_tagDao.findTagIdsByNameAndSite(user.getSiteId(), tagsToRemoveFromUsageList);
            // The ids are resolved by name within the user's site, which works only while the tag
            // rows still exist.
            m_usageService.removeTagsFromRecentlyUsedList(user, tagsToRemoveFromUsageIdList);
        }
    }

    /**
     * After a tagging has been removed from a resource, it's possible that the tag is no longer used by anything in the
     * site.  If this is the case, we will delete the tag since it is now useless.  If not, the tag will remain.
     *
     * @param tagNames set of tag names that were removed from an item
     * @param siteId context
     */
    private void cleanupUnusedTagsAfterRemove(Set<String> tagNames, int siteId)
    {
        // Same idea as the usage cleanup but site-wide. A name missing from the map has no
        // taggings left in the site.
        Map<String, Long> usageTagNames = m_taggingDao.findTaggingCountUsingTagNameAndSite(tagNames, siteId);

        List<String> tagsToRemove = new ArrayList<>();
        for (String tagName : tagNames)
        {
            if (!usageTagNames.containsKey(tagName))
            {
                tagsToRemove.add(tagName);
            }
        }

        // For example, if {x,y} were removed and y is still on another item in the site, only the
        // tag row for x is deleted.
        if (tagsToRemove.size() > 0)
        {
            m_tagDao.deleteTagsByNameAndSite(siteId, tagsToRemove);
        }
    }

    /**
     * Given a set of strings (tag names), verify whether or not there are any multi-word strings in the set, and if so,
     * tokenize the string into N words and create a new set that replaces that string with N entries corresponding to
     * the individual words.
     */
    private Set<String> tokenizeTagSet(Set<String> tags)
    {
        // Each element goes through parseTags. {"a b", "c,d e"} becomes {a, b, c, d e}, and a
        // quoted "new york" stays one name.
        Set<String> tokenizedTagNames = new HashSet<>();

        for (String tagName : tags)
        {
            final Set<String> parsedTags = parseTags(tagName);

            tokenizedTagNames.addAll(parsedTags);
        }

        return tokenizedTagNames;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTagsBySite(IAuthenticatedUser authUser, int siteId)
    {
        // Only system admins may do this. Usage records and taggings are deleted before the tag
        // rows themselves.
        Internal_deleteTagsBySite(this, authUser, siteId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTaggingsByUser(IAuthenticatedUser user, Integer userId)
    {
        // Only system admins may do this. It runs within its own transaction.
        Internal_deleteTaggingsByUser(this, user, userId);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = {Exception.class})
    public Set<String> getCommonTagNames(List<Integer> viewIds)
    {
        // Returns the tag names shared by every given view, as a LinkedHashSet.
        return Internal_getCommonTagNames(this, viewIds);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Set<ITagging> addDatasourceTaggings(IAuthenticatedUser user,
                                               int datasourceId,
                                               Set<String> tagNames,
                                               Locale locale)
    {
        // Names are validated for length but not tokenized, so "a b" stays one tag here.
        return Internal_addDatasourceTaggings(this, user, datasourceId, tagNames, locale);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Set<ITagging> addViewTaggingsWithoutRecordingUsage(IAuthenticatedUser user,
                                                              int viewId,
                                                              Set<String> tagNames,
                                                              Locale locale)
    {
        // Works like addDatasourceTaggings for a view, except that the recently used list is left
        // alone.
        return Internal_addViewTaggingsWithoutRecordingUsage(this, user, viewId, tagNames, locale);
    }

    private void scheduleForIndexing(TaggedType taggedType, IPendingSearchUpdate.IndexOperation indexOperation, int id)
    {
        // TaggedType constant names are uppercased with Locale.ROOT, so locale-specific case rules
        // do not apply, and then looked up as SearchIndexEntityType constants: Workbook becomes
        // WORKBOOK. A type with no matching constant is skipped without error.
        Optional<SearchIndexEntityType> indexEntityTypeOptional = Enums.getIfPresent(SearchIndexEntityType.class, taggedType.name().toUpperCase(Locale.ROOT));
        if (indexEntityTypeOptional.isPresent())
        {
            // Fetches a tracker from the factory for each id scheduled.
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(indexEntityTypeOptional.get(), indexOperation,
                    id);
        }
    }

    private void validateTagNames(Set<String> tagNames, Locale locale)
    {
        // A null set fails here, before any lookup or persist.
        ObjectPreconditions.requireNotNull(tagNames, "List of tag names must be non-null");
        for (String tagName : tagNames)
        {
            // Only checks length. The names are neither tokenized nor trimmed, and the message
            // includes the offending name.
            if (UnicodeUtils.getUnicodeCharacterCount(tagName) > MAX_NAME_LENGTH)
            {
                throw new InvalidParameterException(TagErrorCode.TAG_NAME_TOO_LONG,
                        "Tag name cannot have more than 255 characters: " + tagName);
            }
        }
    }

    @Override
    public void removeTaggingByContent(int contentId, ContentType contentType)
    {
        // Deletes through the DAO only. None of the permission checks, usage or orphan-tag
        // cleanup, reindexing or notification done by removeTagsForContents happen here.
        TaggedType taggedType = TaggedType.fromContentType(contentType);
        m_taggingDao.deleteTaggingByContent(taggedType, contentId);
    }


    private void checkExternalContentFeatureFlag(ContentType contentType)
    {
        // DATABASE, TABLE and COLUMN are the types treated as external. They are refused while
        // "features.ExternalContent" is off.
        if (isExternalContent(contentType) && !m_app.getBool("features.ExternalContent"))
        {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private void checkMaestroServerV1FeatureFlag(ContentType contentType)
    {
        // FLOW content is refused while "features.MaestroServerV1" is off.
        if (contentType.equals(ContentType.FLOW) && !m_app.getBool("features.MaestroServerV1")) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private boolean isExternalContent(ContentType contentType)
    {
        return (contentType.equals(ContentType.DATABASE) || contentType.equals(ContentType.TABLE) || contentType.equals(ContentType.COLUMN));
    }

    /**
     * Every flag is checked for every type before any permission lookup. One refused type stops
     * the call before any content is loaded.
     */
    private void checkFeatureFlagsAndPermissions(
            IAuthenticatedUser user,
            Map<ContentType, Set<Integer>> contentIdsByType)
    {
        // check feature flags
        for (ContentType key : contentIdsByType.keySet())
        {
            checkExternalContentFeatureFlag(key);
            checkMaestroServerV1FeatureFlag(key);
        }
        for (Map.Entry<ContentType, Set<Integer>> entryPair : contentIdsByType.entrySet())
        {
            AuthorizableType authorizableType;
            // Collected as a set, so several columns of one table produce a single table id to
            // check.
            Set<Integer> authorizableIds = new HashSet<>();
            // For a COLUMN the permission check is done on its containing table, by using the table id
            if (entryPair.getKey().equals(ContentType.COLUMN))
            {
                // A column's read permission is judged on its containing table.
                authorizableType = AuthorizableType.TABLE;
                for (Integer columnId : entryPair.getValue())
                {
                    IColumn column = (IColumn) m_serverContentService.getItemById(user, ContentType.COLUMN, columnId);
                    // A column the user cannot load fails right away, and the message names that
                    // column's id.
                    if (column == null)
                    {
                        throw new UserCannotSeeException(
                                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                String.format("User [%s] does not have permission to see content [%s] with id/s [%s].", user.getUserId(),
                                        entryPair.getKey().toString(), columnId));
                    }
                    authorizableIds.add(column.getTableId());
                }
            }
            else
            {
                // Other types map directly to an authorizable type, and their own ids are checked.
                authorizableType = IAuthorizationService.getAuthorizableTypeFromContentType(entryPair.getKey());
                authorizableIds = entryPair.getValue();
            }

            // Service process users skip the capability check entirely. Everyone else needs read
            // on every id of the type in a single batch call.
            if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContents(
                    user, authorizableType, new ArrayList<Integer>(authorizableIds), Cap.read))
            {
                throw new UserCannotSeeException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        String.format("User [%s] does not have permission to see content [%s] with id/s [%s].", user.getUserId(),
                                entryPair.getKey().toString(), entryPair.getValue()));
            }
        }

    }

    static final PageOfItems Internal_getTags(
            TagService m_tagService,
            IAuthenticatedUser user,
            FilterParams filterParams,
            PagingParams pagingParams) {

        // Throws IllegalArgumentException for unsupported operators or bad clause counts before
        // any query runs.
        m_tagService.verifyFilterParams(filterParams);
        String partialName = "";
        // null means no IN clause and no name filtering. An IN clause with an empty list is
        // different and filters out every tag.
        Set<String> inList = null;
        for (FilterClause filterClause: filterParams.clauses) {
            if (filterClause.operator.equals(FilterClause.Operator.MATCHES)) {
                // In this case, we do a partial match query on the name column
                partialName = filterClause.value;
            } else if (filterClause.operator.equals(FilterClause.Operator.IN)) {
                // In this case, we get all the rows that have a tag whose name is
                // in the given list of names
                inList = new HashSet<>(filterClause.values);
            }
        }

        // The DAO does the partial-name match. The IN filter and paging then run in memory over
        // the full match list.
        Collection<Tag> tags = m_tagService.m_tagDao.findByPartialNameAndSiteId(partialName, user.getSiteId());

        List<String> returnedTags = new ArrayList<>();
        for (Tag tag: tags) {
            if (inList == null || inList.contains(tag.getName())) {
                returnedTags.add(tag.getName());
            }
        }

        // PagingHelper cuts the requested page from the already filtered names.
        return PagingHelper.getPage(returnedTags, pagingParams);
    }

    static final void Internal_createTags(
            TagService m_tagService,
            IAuthenticatedUser user,
            Map<ContentType, Set<Integer>> contentIdsByType,
            Set<String> tags) {

        // The action string "create" selects the add branch in updateTags. Any other value
        // removes.
        m_tagService.updateTags(user, contentIdsByType, tags, "create");
    }

    static final void Internal_deleteTags(
            TagService m_tagService,
            IAuthenticatedUser user,
            Map<ContentType, Set<Integer>> contentIdsByType,
            Set<String> tags) {

        // "delete" sends updateTags down its removal branch.
        m_tagService.updateTags(user, contentIdsByType, tags, "delete");
    }

    static final void Internal_addTagsForContent(
            TagService m_tagService,
            IAuthenticatedUser user,
            int id,
            Set<String> tagNames,
            ContentType contentType) {

        // Unlike the batch path, this single-id form enters addTagsForContents directly and skips
        // the flag and permission checks of updateTags.
        List<Integer> ids = Collections.singletonList(id);
        m_tagService.addTagsForContents(user, ids, tagNames, contentType);
    }

    static final Set<String> Internal_getTagsForContentId(
            TagService m_tagService,
            int contentId,
            ContentType contentType) {

        List<Integer> idsList = Collections.singletonList(contentId);

        TaggedType taggedType = TaggedType.fromContentType(contentType);

        // Workbook tags come from a separate DAO query. All other types share
        // getTagsForContentIds.
        if (taggedType == TaggedType.Workbook)
        {
            return m_tagService.m_tagDao.getTagsForWorkbookIds(idsList).get(contentId);
        }

        Map<Integer, Set<String>> tagNamesByContentId = m_tagService.m_tagDao.getTagsForContentIds(idsList, taggedType);

        return tagNamesByContentId.get(contentId);
    }

    static final Map<Integer, Set<String>> Internal_getTagsForContents(
            TagService m_tagService,
            Collection<Integer> contentIds,
            ContentType contentType) {


        TaggedType taggedType = TaggedType.fromContentType(contentType);

        if (taggedType == TaggedType.Workbook)
        {
            return m_tagService.m_tagDao.getTagsForWorkbookIds(contentIds);
        }

        return m_tagService.m_tagDao.getTagsForContentIds(contentIds, taggedType);
    }

    static final void Internal_deleteTagsBySite(
            TagService m_tagService,
            IAuthenticatedUser authUser,
            int siteId
            ) {

        // Only system admins may delete by site. The target site does not have to be the caller's
        // own.
        if (!authUser.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admins can delete tags by site.");
        }

        List<Tag> tags = m_tagService.m_tagDao.findBySite(siteId);

        // Usage records and taggings of each tag are removed before the tag rows, which go last in
        // one call for the whole site.
        for (Tag tag: tags) {
            m_tagService.m_usageService.deleteRecordsForTag(authUser, tag.getId());
            m_tagService.m_taggingDao.deleteTaggingsByTag(tag);
        }

        m_tagService.m_tagDao.deleteBySiteId(siteId);
    }

    static final void Internal_deleteTaggingsByUser(
            TagService m_tagService,
            IAuthenticatedUser user,
            Integer userId
            ) {

        // Only system admins may do this. userId is the user whose taggings are removed, not the
        // caller.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admins can delete tags by user.");
        }

        // Removes the taggings alone. It does no recently used or orphan-tag cleanup.
        m_tagService.m_taggingDao.deleteTaggingsByUser(userId);
    }

    static final Set Internal_getCommonTagNames(
            TagService m_tagService,
            List<Integer> viewIds) {

        // Null or empty input gives a new empty set rather than null.
        if ((viewIds == null) || (viewIds.size() == 0)) {
            // return empty Set<String> when viewsIds is null or empty
            return new LinkedHashSet<>();
        }

        // null marks that no view has been seen yet. It differs from an empty intersection.
        Set<String> commonTags = null;
        // Intersection across views: {a,b,c}, {b,c} and {c,d} give {c}.
        for (Integer viewId : viewIds) {
            Set<String> currentTags = new LinkedHashSet<>();

            // Names are taken from the tag entities findTags returns for each id.
            Set<Tag> tagsByViewId = m_tagService.m_tagDao.findTags(viewId);

            for (Tag tag : tagsByViewId) {
                currentTags.add(tag.getName());
            }

            // if commonTags is not initialized we first populate it with the first view's tags
            if (commonTags == null)
            {
                // The first view's freshly built set becomes the accumulator, so retainAll never
                // alters a DAO result.
                commonTags = currentTags;
            }
            else
            {
                // keep only the common tags that this view also has
                commonTags.retainAll(currentTags);
            }
        }

        // Holds because the list was checked non-empty, so the loop ran at least once.
        assert (commonTags != null);

        return commonTags;
    }

    static final Set<ITagging> Internal_addDatasourceTaggings(
            TagService tagService,
            IAuthenticatedUser user,
            int datasourceId,
            Set<String> tagNames,
            Locale locale) {

        // A null user is rejected before any lookup.
        ObjectPreconditions.requireNotNull(user, "auth user is null");

        tagService.validateTagNames(tagNames, locale);

        // Only taggings created in this call go into the returned set.
        Set<ITagging> taggings = new HashSet<>(tagNames.size());

        // Fetch the names of the tags already on the datasource
        Collection<ITag> tags = tagService.m_tagDao.findByDatasourceId(datasourceId);
        // These names decide which requested tags already exist on the datasource.
        Set<String> existingTagNames = tags
                .stream()
                .map(ITag::getName)
                .collect(Collectors.toSet());

        // Has no permission check and no tag-limit check, unlike addTagsForContents.
        for (String tag : tagNames) {

            // Tags are looked up by name within the caller's site and reused when present.
            ITag iTag = tagService.m_tagDao.findByNameAndSite(tag, user.getSiteId());
            Tag t = (null != iTag) ? (Tag) iTag : null;

            // A missing tag is created and persisted before the tagging that references it.
            if (null == t) {
                t = new Tag(tag, user.getSiteId());
                tagService.m_tagDao.persist(t);
            }

            // only need to create a new tagging if didn't have a tagging already
            if (!existingTagNames.contains(tag)) {
                // A tagging is created only for names the datasource does not already have.
                com.elverel.domain.content.tags.entity.Tagging tagging = new com.elverel.domain.content.tags.entity
                        .Tagging(t, datasourceId, TaggedType.Datasource, user.getUserId(), user.getSiteId());
                tagService.m_taggingDao.persist(tagging);

                // The persisted entity is wrapped in a Tagging before being added to the returned
                // set.
                taggings.add(new Tagging(tagging));
            }

            // record the tag in the user's recently used list
            tagService.m_usageService.recordTagUsage(user, t.getId(), t.getName());

        }

        // The datasource is reindexed even when no new tagging was created.
        tagService.m_trackerFactory.getPendingItemsTracker()
                .scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                        IPendingSearchUpdate.IndexOperation.UPDATE,
                        datasourceId);

        // Empty when every requested name was already on the datasource.
        return taggings;
    }

    static final Set<ITagging> Internal_addViewTaggingsWithoutRecordingUsage(
            TagService tagService,
            IAuthenticatedUser user,
            int viewId,
            Set<String> tagNames,
            Locale locale) {

        // A null user is rejected before any work.
        ObjectPreconditions.requireNotNull(user, "auth user is null");

        // As with datasources, names are length-checked but not tokenized.
        tagService.validateTagNames(tagNames, locale);

        // Only new taggings are returned.
        Set<ITagging> taggings = new HashSet<>(tagNames.size());

        // names of the tags already on the view
        Set<String> existingTagNames = new HashSet<>();
        // Current names on the view, read through findTags, the same query getCommonTagNames uses.
        Set<Tag> tags = tagService.m_tagDao.findTags(viewId);
        for (Tag tag : tags) {
            existingTagNames.add(tag.getName());
        }

        // Unlike the datasource version, usage is never recorded in this loop.
        for (String tag : tagNames) {

            // Reuses the site's tag by name if one exists.
            ITag iTag = tagService.m_tagDao.findByNameAndSite(tag, user.getSiteId());
            Tag t = (null != iTag) ? (Tag) iTag : null;

            // Persists a new tag before any tagging refers to it.
            if (null == t) {
                t = new Tag(tag, user.getSiteId());
                tagService.m_tagDao.persist(t);
            }

            // only need to create a new tagging if didn't have a tagging already
            if (!existingTagNames.contains(tag)) {
                // Created only when the view lacks this name.
                com.elverel.domain.content.tags.entity.Tagging tagging = new com.elverel.domain.content.tags.entity
                        .Tagging(t, viewId, TaggedType.View, user.getUserId(), user.getSiteId());
                // Persisted through the tagging DAO.
                tagService.m_taggingDao.persist(tagging);

                // The persisted entity is wrapped in a Tagging before being added to the returned
                // set.
                taggings.add(new Tagging(tagging));
            }
        }

        // NOTE: the usage service is not updated here.

        tagService.m_trackerFactory.getPendingItemsTracker()
                .scheduleForIndexing(SearchIndexEntityType.VIEW,
                        IPendingSearchUpdate.IndexOperation.UPDATE,
                        viewId);

        // Only the view itself is reindexed here. No workbook reindexing or notification happens,
        // unlike the updateTags path.
        return taggings;
    }

}
