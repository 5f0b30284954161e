/*
 * Maintains per-user lists of recently used content items and tags through a list DAO and an entry
 * DAO, covering recording, reading, renaming, trimming and deletion. Each entry method only packs
 * its arguments and a join point into a closure for TransactionLoggerAspect; when run, that
 * closure calls a wrapper aroundBody, which gives a second closure to Spring's
 * AnnotationTransactionAspect, and that one runs the body numbered two lower with the real logic
 * (aroundBody2 wraps aroundBody0). Recording sets a shared volatile flag that the trimming body
 * checks and clears, skipping work when nothing was recorded since. The static initializer builds
 * the join point parts first.
 */
package com.elverel.domain.content.recents;

import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.RecentlyUsedResource;
import com.elverel.domain.content.recents.dao.IMruListDao;
import com.elverel.domain.content.recents.dao.IMruListEntryDao;
import com.elverel.domain.content.recents.entity.MruList;
import com.elverel.domain.content.recents.entity.MruListEntry;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring bean whose only instance state that changes after construction is the clear flag; lists
 * and entries live behind the two DAOs.
 */
@Service
public class MruListServiceImpl implements IUsageService {

    /**
     * Logger for this class
     */
    private final Logger m_logger = LoggerFactory.getLogger(MruListServiceImpl.class);

    /**
     * Configuration source, read on every call to getRecentUsedSize for the list size limit.
     */
    private final IAppConfig m_app;

    /**
     * List DAO: lists are found by user and object type when recording, and removed by user or by
     * site.
     */
    private final IMruListDao m_mruListDao;

    /**
     * Entry DAO: every read, record, rename, trim and per-item delete goes through it.
     */
    private final IMruListEntryDao m_mruListEntryDao;

    /**
     * Starts true, so the first trimming run after start always calls the DAO; recordUsage and
     * recordTagUsage set it, and the trimming body clears it. Volatile so a write on one thread is
     * seen by a later run on another.
     */
    private volatile boolean m_clearExcessiveEntriesNextTime = true;

    /**
     * Fallback for getRecentlyUsedResourcesOfTypes when it gets an empty set; EnumSet iterates in
     * the enum's declaration order.
     */
    private final Set<ContentType> m_supportedTypes = EnumSet.of(ContentType.PROJECT,
                                                                 ContentType.WORKBOOK,
                                                                 ContentType.VIEW,
                                                                 ContentType.METRIC,
                                                                 ContentType.FLOW);

    /**
     * Used only by deleteByContent and holds three keys, METRIC, WORKBOOK and VIEW; renames map
     * types through ObjectType and getUseableTypeFromObjectType instead.
     */
    private final Map<ContentType, MruListEntry.UseableType> m_contentTypeUseableTypeMap;

    // Join point descriptors for the woven methods, set up by ajc$preClinit
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;

    static {
        // Runs once at class load, before any instance exists, so every ajc$tjp field is set
        // before a method builds a join point from it.
        ajc$preClinit();
    }

    /**
     * Spring injects the config and both DAOs; the content-type map is built here and cannot be
     * changed afterwards.
     */
    @Autowired
    public MruListServiceImpl(IAppConfig app,
                              IMruListDao mruListDao,
                              IMruListEntryDao mruListEntryDao) {

        m_app = app;
        m_mruListDao = mruListDao;
        m_mruListEntryDao = mruListEntryDao;

        m_contentTypeUseableTypeMap = ImmutableMap.of(
                ContentType.METRIC, MruListEntry.UseableType.Metric,
                ContentType.WORKBOOK, MruListEntry.UseableType.Workbook,
                ContentType.VIEW, MruListEntry.UseableType.View
        );
    }

    /**
     * The value is not cached, so each query and each trimming run uses whatever the config
     * returns at that moment.
     */
    private int getRecentUsedSize() {
        return m_app.getInt("vizportal.recent_used.size");
    }

    /**
     * Records an item which was used by a user in a MRU list for the user (if no resource type exist for the concrete
     * type, then create a new resource type)
     *
     * @param user        the user who will have a history list updated
     * @param contentType the content type related with the object which was used
     * @param objectId    the identifier of the object which was used
     * @param objectName  the name identifier of the object which was used
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void recordUsage(final IAuthenticatedUser user,
                            final ContentType contentType,
                            final int objectId,
                            final String objectName) {
        // The arguments are packed twice: for the join point, and for the closure with this first
        // and the join point last, the order AjcClosure3 reads by index; Conversions.intObject
        // boxes the int for the Object arrays.
        Object[] jpArgs = new Object[] { user, contentType, Conversions.intObject(objectId), objectName };
        // this is passed as both the executing object and the target of the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, jpArgs);
        Object[] closureArgs = new Object[] { this, user, contentType, Conversions.intObject(objectId), objectName,
                joinPoint };
        // 69648 is the flag set the weaver passes when linking a closure to its join point
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure3(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Records an item which was used by a user in a MRU list for the user (if no resource type exist for the concrete
     * type, then create a new resource type)
     *
     * @param user  the user who will have a tag history list updated
     * @param tagId identifier of the tag being used
     * @param tag   the full text value of the tag
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void recordTagUsage(IAuthenticatedUser user,
                               int tagId,
                               String tag) {
        // tagId is boxed for both arrays; the closure array again starts with this and ends with
        // the join point.
        Object[] jpArgs = new Object[] { user, Conversions.intObject(tagId), tag };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, jpArgs);
        // AjcClosure7 reads this array at indices 0 to 4, so its order must stay in step with that
        // closure.
        Object[] closureArgs = new Object[] { this, user, Conversions.intObject(tagId), tag, joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure7(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns a list of objects which was used by the user
     *
     * @param user the user is being requested for
     * @return a list of tag object used by the user.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public List<String> getRecentlyUsedTags(final IAuthenticatedUser user) {
        // With a single argument the one-argument makeJP overload is used, so no separate argument
        // array is built.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, user);
        Object[] closureArgs = new Object[] { this, user, joinPoint };
        // The tracker returns Object; the cast gives callers the list type this method declares.
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure11(closureArgs).linkClosureAndJoinPoint(69648));
    }


    /**
     * Remove the provided set of tags from one users recently used list
     *
     * @param user   the user is being requested for
     * @param tagIds the collection of tag identifiers to remove
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void removeTagsFromRecentlyUsedList(IAuthenticatedUser user,
                                               Collection<Integer> tagIds) {
        // Two arguments, so the two-argument makeJP form is used.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, user, tagIds);
        Object[] closureArgs = new Object[] { this, user, tagIds, joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure15(closureArgs).linkClosureAndJoinPoint(69648));
    }


    /**
     * Returns a list of object names which was used by the user
     *
     * @param userId      identifier of the user's MRU list to use
     * @param contentType identifier of the resource type to list
     * @return a list of the name of an objects used by the user.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> getRecentlyUsedObjNames(final int userId,
                                                final ContentType contentType) {
        // Takes a plain user id rather than an authenticated user, and is not guarded by a guest
        // check.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, Conversions.intObject(userId), contentType);
        // The user id is boxed here and unboxed with Conversions.intValue by AjcClosure19 and
        // AjcClosure17.
        Object[] closureArgs = new Object[] { this, Conversions.intObject(userId), contentType, joinPoint };
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure19(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns a list of object that were used by the user
     *
     * @param userId      identifier of the user's MRU list to use
     * @param contentType identifier of the resource type to list
     * @return a list of identifiers of an objects used by the user.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getRecentlyUsedObjIds(final int userId,
                                               final ContentType contentType) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, Conversions.intObject(userId), contentType);
        // Same packing as getRecentlyUsedObjNames, but routed through AjcClosure23 and ajc$tjp_5.
        Object[] closureArgs = new Object[] { this, Conversions.intObject(userId), contentType, joinPoint };
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure23(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns a list of resources used by a user and belongs to a set of content types
     *
     * @param user         the user is being requested for
     * @param contentTypes list of content types to filter
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IRecentlyUsedResource> getRecentlyUsedResourcesOfTypes(final IAuthenticatedUser user,
                                                             final Set<ContentType> contentTypes) {
        // Both the user and the type set are carried unchanged; an empty set is only replaced
        // inside the body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, user, contentTypes);
        Object[] closureArgs = new Object[] { this, user, contentTypes, joinPoint };
        return (List<IRecentlyUsedResource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure27(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Clean entries from a user
     *
     * @param userId the identifier of the user
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deleteByUser(final int userId) {
        // The casts to Object select makeJP's single-argument form for the boxed id.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, (Object) this, (Object) this,
                (Object) Conversions.intObject(userId));
        Object[] closureArgs = new Object[] { this, Conversions.intObject(userId), joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure31(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Removes one tag from every user's list; the system-administrator check lives in
     * deleteRecordsForTag_aroundBody32.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void deleteRecordsForTag(IAuthenticatedUser user, int tagId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, user, Conversions.intObject(tagId));
        // AjcClosure35 reads the user at index 1 and the boxed tag id at index 2.
        Object[] closureArgs = new Object[] { this, user, Conversions.intObject(tagId), joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure35(closureArgs).linkClosureAndJoinPoint(69648));
    }

    // Tries to find an MruList, if not existence, create new one
    private MruList getOrCreateMruList(IAuthenticatedUser user, ObjectType objectType) {
        // The site id is only read when a new list has to be created.
        MruList mruList = m_mruListDao.findByUserIdAndType(user.getUserId(), objectType);
        if (mruList == null) {
            // create a list for this type and assigns the site info
            mruList = new MruList(user.getUserId(), objectType, user.getSiteId());
            // The new list is persisted before it is returned, since every caller passes it
            // straight to an entry DAO call.
            m_mruListDao.persist(mruList);
        }
        return mruList;
    }

    /**
     * Renames entries for one item; the DAO call receives only the useable type, id and new name,
     * no user or list.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setNameByTypeAndUseableId(IAuthenticatedUser user,
                                          ContentType contentType,
                                          int id,
                                          String newName) {
        Object[] jpArgs = new Object[] { user, contentType, Conversions.intObject(id), newName };
        // Same four-value packing as recordUsage, with id and newName in place of objectId and
        // objectName.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, jpArgs);
        Object[] closureArgs = new Object[] { this, user, contentType, Conversions.intObject(id), newName,
                joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure39(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Example: views gives View and tags gives Tag; any other constant leaves the switch and
     * reaches the IllegalArgumentException, and a null objectType throws NullPointerException at
     * the switch.
     */
    private MruListEntry.UseableType getUseableTypeFromObjectType(final ObjectType objectType) {
        switch (objectType) {
            case workbooks:
                return MruListEntry.UseableType.Workbook;
            case views:
                return MruListEntry.UseableType.View;
            case metrics:
                return MruListEntry.UseableType.Metric;
            case tags:
                return MruListEntry.UseableType.Tag;
        }
        throw new IllegalArgumentException("Invalid object type for MRU list entries: " + objectType.name());
    }

    /**
     * Clean entries in the recent used list exceed the configured limit
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void clearOutdatedUsageHistoryEntries() {
        // No method arguments, so the join point carries only the static part and this.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this);
        Object[] closureArgs = new Object[] { this, joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure43(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Removes one content item from every user's list by mapping the content type through
     * m_contentTypeUseableTypeMap.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByContent(ContentType contentType, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, contentType, Conversions.intObject(id));
        // The boxed id sits at index 2 of the closure array, where AjcClosure47 unboxes it.
        Object[] closureArgs = new Object[] { this, contentType, Conversions.intObject(id), joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure47(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Cleans all records related with a site
     *
     * @param siteId identifier of the site that is being clean recent used information
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deleteRecordsForSite(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, (Object) this, (Object) this,
                (Object) Conversions.intObject(siteId));
        // The site id is boxed for AjcClosure51, which unboxes it at index 1.
        Object[] closureArgs = new Object[] { this, Conversions.intObject(siteId), joinPoint };
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MruListServiceImpl$AjcClosure51(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Real body of recordUsage, run by AjcClosure1 inside the transaction; static, so the service
     * comes in as a parameter and fields are read through it.
     */
    static final void recordUsage_aroundBody0(MruListServiceImpl service,
                                              final IAuthenticatedUser user,
                                              final ContentType contentType,
                                              final int objectId,
                                              final String objectName,
                                              JoinPoint joinPoint) {
        // skip anonymous and guest users
        if(user == null) {
            return;
        }
        if(user.isGuest()) {
            return;
        }

        // precondition check
        ObjectPreconditions.requireNotNull(contentType);
        // Example: objectId 0 or an empty objectName is rejected here, before any list is looked
        // up or created.
        ObjectPreconditions.requireTrue(objectId > 0);
        ObjectPreconditions.requireTrue(objectName != null && !objectName.isEmpty());

        // The guard avoids building the concatenated message when debug logging is off.
        if (service.m_logger.isDebugEnabled()) {
            service.m_logger.debug("Record item in MRU list for " + contentType + ":" + objectId + "(" +
                          objectName + ") for user " + user.getUserId());
        }

        // The same object type selects the list and is stored with the entry.
        final ObjectType objectType = ObjectType.fromContentType(contentType);

        MruList mruList = service.getOrCreateMruList(user, objectType);

        // The site id stored with the entry comes from the recording user.
        service.m_mruListEntryDao.addOrUpdateRecord(mruList, objectType, objectId, objectName, user.getSiteId());

        // Tells the next clearOutdatedUsageHistoryEntries run that lists may have grown, so it
        // trims instead of returning at once.
        service.m_clearExcessiveEntriesNextTime = true;

    }

    static final void recordUsage_aroundBody2(MruListServiceImpl service, IAuthenticatedUser user,
            ContentType contentType, int objectId, String objectName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, contentType, Conversions.intObject(objectId),
                objectName, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure1(closureArgs), ajc$tjp_0);
    }

    /**
     * Real body of recordTagUsage; unlike recordUsage, a null or guest user fails the
     * preconditions instead of returning quietly.
     */
    static final void recordTagUsage_aroundBody4(MruListServiceImpl service,
                                                 IAuthenticatedUser user,
                                                 int tagId,
                                                 String tag,
                                                 JoinPoint joinPoint) {
        // precondition check
        ObjectPreconditions.requireNotNull(user);
        ObjectPreconditions.requireFalse(user.isGuest());
        ObjectPreconditions.requireTrue(tagId > 0);
        ObjectPreconditions.requireNotNull(tag);
        ObjectPreconditions.requireFalse(tag.isEmpty());

        // find or create the resource if not exists, also assigns the site info
        service.m_logger.debug("record item in MRU list for tag " + tag);
        // Tags get their own list per user under ObjectType.tags, created on first use.
        MruList mruList = service.getOrCreateMruList(user, ObjectType.tags);
        service.m_mruListEntryDao.addOrUpdateRecord(mruList,
                                                    ObjectType.tags,
                                                    tagId,
                                                    tag,
                                                    user.getSiteId());
        // Same flag as in recordUsage, so tag usage also triggers the next trim.
        service.m_clearExcessiveEntriesNextTime = true;
    }

    /**
     * Transaction wrapper for recordTagUsage around AjcClosure5, using ajc$tjp_1; the tag id is
     * reboxed for the closure.
     */
    static final void recordTagUsage_aroundBody6(MruListServiceImpl service, IAuthenticatedUser user, int tagId,
            String tag, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(tagId), tag, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure5(closureArgs), ajc$tjp_1);
    }

    /**
     * Reads by user id alone, so no list is created for a user without one and no guest check is
     * made; a null user throws NullPointerException at getUserId. The size limit and ordering are
     * passed to the DAO query.
     */
    static final List<String> getRecentlyUsedTags_aroundBody8(MruListServiceImpl service,
                                                              final IAuthenticatedUser user,
                                                              JoinPoint joinPoint) {
        return service.m_mruListEntryDao.listObjectNameByTypeOrderedByPosition(user.getUserId(),
                                                                               ObjectType.tags,
                                                                               service.getRecentUsedSize());

    }

    /**
     * Transaction wrapper for getRecentlyUsedTags around AjcClosure9, using ajc$tjp_2 and its
     * read-only settings; the advice's Object result is cast back to the list.
     */
    static final List<String> getRecentlyUsedTags_aroundBody10(MruListServiceImpl service, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, joinPoint };
        return (List<String>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                        new MruListServiceImpl$AjcClosure9(closureArgs), ajc$tjp_2);
    }

    /**
     * Removing tags goes through getOrCreateMruList, so a user without a tag list gets an empty
     * one created first; an empty tagIds collection passes the checks and goes to the DAO. The
     * clear flag is left as it is.
     */
    static final void removeTagsFromRecentlyUsedList_aroundBody12(MruListServiceImpl service,
                                                                  IAuthenticatedUser user,
                                                                  Collection<Integer> tagIds,
                                                                  JoinPoint joinPoint) {
        // precondition check
        ObjectPreconditions.requireNotNull(user);
        ObjectPreconditions.requireNotNull(tagIds);

        MruList list = service.getOrCreateMruList(user, ObjectType.tags);
        // The user's tag list is passed to the DAO along with the ids, unlike
        // deleteRecordsForTag_aroundBody32, which removes by type and id only.
        service.m_mruListEntryDao.removeFromListByUseableIds(list, ObjectType.tags, tagIds);
    }

    /**
     * Transaction wrapper for removeTagsFromRecentlyUsedList around AjcClosure13, using ajc$tjp_3.
     */
    static final void removeTagsFromRecentlyUsedList_aroundBody14(MruListServiceImpl service, IAuthenticatedUser user,
            Collection<Integer> tagIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, tagIds, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure13(closureArgs), ajc$tjp_3);
    }

    /**
     * Takes a raw user id, so no user object or guest check is involved; the content type is
     * translated to an ObjectType before the query.
     */
    static final List<String> getRecentlyUsedObjNames_aroundBody16(MruListServiceImpl service,
                                                                   final int userId,
                                                                   final ContentType contentType,
                                                                   JoinPoint joinPoint) {

        final ObjectType objectType = ObjectType.fromContentType(contentType);

        return service.m_mruListEntryDao.listObjectNameByTypeOrderedByPosition(userId,
                                                                               objectType,
                                                                               service.getRecentUsedSize());
    }

    /**
     * Transaction wrapper for getRecentlyUsedObjNames around AjcClosure17, using ajc$tjp_4; the
     * user id is reboxed for the closure.
     */
    static final List<String> getRecentlyUsedObjNames_aroundBody18(MruListServiceImpl service, int userId,
            ContentType contentType, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, Conversions.intObject(userId), contentType, joinPoint };
        return (List<String>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                        new MruListServiceImpl$AjcClosure17(closureArgs), ajc$tjp_4);
    }

    /**
     * Mirrors getRecentlyUsedObjNames_aroundBody16 but asks the DAO for item ids instead of names,
     * with the same configured limit.
     */
    static final List<Integer> getRecentlyUsedObjIds_aroundBody20(MruListServiceImpl service,
                                                                  final int userId,
                                                                  final ContentType contentType,
                                                                  JoinPoint joinPoint) {

        final ObjectType objectType = ObjectType.fromContentType(contentType);

        return service.m_mruListEntryDao.listObjectIdByTypeOrderedByPosition(userId,
                                                                             objectType,
                                                                             service.getRecentUsedSize());
    }

    /**
     * Transaction wrapper for getRecentlyUsedObjIds around AjcClosure21, using ajc$tjp_5; the user
     * id is reboxed for the closure.
     */
    static final List<Integer> getRecentlyUsedObjIds_aroundBody22(MruListServiceImpl service, int userId,
            ContentType contentType, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, Conversions.intObject(userId), contentType, joinPoint };
        return (List<Integer>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                        new MruListServiceImpl$AjcClosure21(closureArgs), ajc$tjp_5);
    }

    static final List<IRecentlyUsedResource> getRecentlyUsedResourcesOfTypes_aroundBody24(MruListServiceImpl service,
                                                             final IAuthenticatedUser user,
                                                             final Set<ContentType> contentTypes,
                                                             JoinPoint joinPoint) {

        // Example: an empty set becomes PROJECT, WORKBOOK, VIEW, METRIC and FLOW, while {VIEW} is
        // used as given; a null set throws NullPointerException at isEmpty.
        Set<ContentType> types = contentTypes.isEmpty() ? service.m_supportedTypes : contentTypes;

        // Query to fetch mru list entries for a given user, filtered by the resource type
        final Set<ObjectType> objectTypes = ObjectType.fromContentTypes(types);
        // A single query covers all requested object types, with the configured size passed as its
        // limit.
        List<MruListEntry> entries = service.m_mruListEntryDao.findAllByTypesAndOwner(
            user.getUserId(), objectTypes, service.getRecentUsedSize());

        List<IRecentlyUsedResource> resources = new ArrayList<>();
        // Each entry is wrapped in DAO order; no entries gives an empty list, never null.
        for (MruListEntry entry : entries) {
            resources.add(new RecentlyUsedResource(entry));
        }
        return resources;
    }

    /**
     * Transaction wrapper for getRecentlyUsedResourcesOfTypes around AjcClosure25, using
     * ajc$tjp_6.
     */
    static final List<IRecentlyUsedResource> getRecentlyUsedResourcesOfTypes_aroundBody26(MruListServiceImpl service,
            IAuthenticatedUser user, Set<ContentType> contentTypes, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, contentTypes, joinPoint };
        return (List<IRecentlyUsedResource>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                        new MruListServiceImpl$AjcClosure25(closureArgs), ajc$tjp_6);
    }

    /**
     * Entries are deleted list by list before the lists themselves, because they are removed by
     * list id and the ids come from the lists fetched first; a user with no lists still reaches
     * deleteByUserId.
     */
    static final void deleteByUser_aroundBody28(MruListServiceImpl service, final int userId, JoinPoint joinPoint) {
        final List<MruList> mruLists = service.m_mruListDao.findByUser(userId);
        for (MruList mruList : mruLists) {
            service.m_mruListEntryDao.deleteForMruList(mruList.getId());
        }

        service.m_mruListDao.deleteByUserId(userId);
    }

    /**
     * Transaction wrapper for deleteByUser around AjcClosure29, using ajc$tjp_7.
     */
    static final void deleteByUser_aroundBody30(MruListServiceImpl service, int userId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, Conversions.intObject(userId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure29(closureArgs), ajc$tjp_7);
    }

    /**
     * The check runs before any DAO call, so a non-admin removes nothing; rollbackFor =
     * Exception.class makes the thrown PermissionDeniedException roll the transaction back. A null
     * user throws NullPointerException at isSystemAdmin.
     */
    static final void deleteRecordsForTag_aroundBody32(MruListServiceImpl service, IAuthenticatedUser user, int tagId,
            JoinPoint joinPoint) {

        // only admin is allowed to clean recent use for the deleted tags.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only a system administrator can delete mru lists");
        }

        // delete for all users
        service.m_mruListEntryDao.removeByUseable(MruListEntry.UseableType.Tag, tagId);
    }

    /**
     * Transaction wrapper for deleteRecordsForTag around AjcClosure33, using ajc$tjp_8.
     */
    static final void deleteRecordsForTag_aroundBody34(MruListServiceImpl service, IAuthenticatedUser user, int tagId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(tagId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure33(closureArgs), ajc$tjp_8);
    }

    static final void setNameByTypeAndUseableId_aroundBody36(MruListServiceImpl service,
                                                             IAuthenticatedUser user,
                                                             ContentType contentType,
                                                             int id,
                                                             String newName,
                                                             JoinPoint joinPoint) {

        // A content type whose object type is not workbooks, views, metrics or tags ends in
        // IllegalArgumentException from getUseableTypeFromObjectType, before any update.
        final ObjectType objectType = ObjectType.fromContentType(contentType);

        // Matches entries by useable type and id only, across all lists.
        service.m_mruListEntryDao.updateNameByTypeAndUseableId(service.getUseableTypeFromObjectType(objectType),
                                                               id,
                                                               newName);
    }

    /**
     * Transaction wrapper for setNameByTypeAndUseableId around AjcClosure37, using ajc$tjp_9.
     */
    static final void setNameByTypeAndUseableId_aroundBody38(MruListServiceImpl service, IAuthenticatedUser user,
            ContentType contentType, int id, String newName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, contentType, Conversions.intObject(id), newName,
                joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure37(closureArgs), ajc$tjp_9);
    }

    /**
     * Returns at once when nothing was recorded since the last successful run; otherwise passes
     * the configured size to the DAO's trimming call and logs the number of entries it reports
     * removed.
     */
    static final void clearOutdatedUsageHistoryEntries_aroundBody40(MruListServiceImpl service, JoinPoint joinPoint) {
        if (service.m_clearExcessiveEntriesNextTime) {
            // Reset before the DAO call, so usage recorded meanwhile requests another run. If that
            // call throws, the flag is set back to true and the next run tries again.
            service.m_clearExcessiveEntriesNextTime = false;
            int entriesRemoved;
            try {
                entriesRemoved = service.m_mruListEntryDao.clearOutdatedUsageHistoryEntries(service.getRecentUsedSize());
            } catch (RuntimeException e) {
                service.m_clearExcessiveEntriesNextTime = true;
                throw e;
            }
            // Logged at info level only when a trim actually ran.
            service.m_logger.info("Cleaning Usage hisory. Entries removed: " + entriesRemoved);
        }
    }

    /**
     * Transaction wrapper for clearOutdatedUsageHistoryEntries around AjcClosure41, using
     * ajc$tjp_10.
     */
    static final void clearOutdatedUsageHistoryEntries_aroundBody42(MruListServiceImpl service, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure41(closureArgs), ajc$tjp_10);
    }

    static final void deleteByContent_aroundBody44(MruListServiceImpl service, ContentType contentType, int id,
            JoinPoint joinPoint) {
        // delete for all users
        final MruListEntry.UseableType relatedType = service.m_contentTypeUseableTypeMap.get(
           contentType
        );
        // The useable type comes from the map's three keys, METRIC, WORKBOOK and VIEW, and removal
        // is by type and id for all lists.
        service.m_mruListEntryDao.removeByUseable(relatedType, id);
    }

    /**
     * Transaction wrapper for deleteByContent around AjcClosure45, using ajc$tjp_11.
     */
    static final void deleteByContent_aroundBody46(MruListServiceImpl service, ContentType contentType, int id,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, contentType, Conversions.intObject(id), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure45(closureArgs), ajc$tjp_11);
    }

    /**
     * Entries are removed before lists, in the same order as deleteByUser_aroundBody28.
     */
    static final void deleteRecordsForSite_aroundBody48(MruListServiceImpl service, int siteId, JoinPoint joinPoint) {
        service.m_mruListEntryDao.cleanRecordsForSite(siteId);
        service.m_mruListDao.cleanRecordsForSite(siteId);
    }

    /**
     * Transaction wrapper for deleteRecordsForSite around AjcClosure49, using ajc$tjp_12.
     */
    static final void deleteRecordsForSite_aroundBody50(MruListServiceImpl service, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, Conversions.intObject(siteId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new MruListServiceImpl$AjcClosure49(closureArgs), ajc$tjp_12);
    }

    /**
     * Builds one static join point part per intercepted method from its name, declaring class,
     * parameter types and names, and return type; each ajc$tjp index must match the one used by
     * that method and its wrapper, as ajc$tjp_7 is used by both deleteByUser and
     * deleteByUser_aroundBody30.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MruListServiceImpl.java", MruListServiceImpl.class);
        // The first makeMethodSig argument is the modifier value: 1 for public methods, 0 for the
        // package-private deleteByUser and deleteRecordsForSite.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recordUsage",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:int:java.lang.String",
                "user:contentType:objectId:objectName", "", "void"), 103);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "recordTagUsage",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:tagId:tag", "", "void"),
                128);
        // Type and name lists are colon-separated, and empty strings for a method without
        // parameters.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "clearOutdatedUsageHistoryEntries",
                "com.elverel.domain.content.recents.MruListServiceImpl", "", "", "", "void"), 265);
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteByContent",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.content.ContentType:int", "contentType:id", "", "void"), 275);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "deleteRecordsForSite",
                "com.elverel.domain.content.recents.MruListServiceImpl", "int", "siteId", "", "void"), 281);
        // Return types are recorded as raw java.util.List, without the element type.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRecentlyUsedTags",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "java.util.List"), 144);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeTagsFromRecentlyUsedList",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:tagIds", "", "void"),
                152);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRecentlyUsedObjNames",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "int:com.elverel.domain.content.ContentType", "userId:contentType", "", "java.util.List"), 162);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRecentlyUsedObjIds",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "int:com.elverel.domain.content.ContentType", "userId:contentType", "", "java.util.List"), 170);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRecentlyUsedResourcesOfTypes",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "user:contentTypes", "",
                "java.util.List"), 180);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "deleteByUser",
                "com.elverel.domain.content.recents.MruListServiceImpl", "int", "userId", "", "void"), 200);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteRecordsForTag",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:tagId", "", "void"), 212);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setNameByTypeAndUseableId",
                "com.elverel.domain.content.recents.MruListServiceImpl",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:int:java.lang.String",
                "user:contentType:id:newName", "", "void"), 242);
    }

}
