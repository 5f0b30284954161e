/*
 * Declares the contract of the service for materialized views and materialized queries of
 * workbooks and views, as signatures only, together with the enums that its callers share.
 * MaterializedViewStateForResource and BloomFilterType are kept as ordinals.
 * MaterializedViewTriggerEvent sorts the events that start a job into those that capture queries
 * anew and those that change extract encryption. The other three enums are turned into strings
 * from their constant names. Many methods take a site id and an object or workbook id as two plain
 * ints, and the order of the two is not the same in every method.
 */
package com.elverel.domain.materializedviews.service;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.IMaterializedQuery;
import com.elverel.domain.materializedviews.IMaterializedView;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;
import com.elverel.domain.materializedviews.ViewAccelerationStatus;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Materialized views (data acceleration) of workbooks: which workbooks and views are accelerated,
 * the state of their materialization jobs, and the stored views and queries.
 */
public interface IMaterializedViewService {
    /**
     * Default cap on the views warmed that are not prioritized; the app setting
     * materializedViews.MaxNonPrioritizedQueriesToWarm overrides it.
     */
    int NONPRIORITIZED_WARMED_QUERIES_DEFAULT_MAX = 10;

    /**
     * The materialization state of a workbook or view. Stored as its value, which is its ordinal,
     * so constants are only ever added at the end.
     */
    enum MaterializedViewStateForResource {
        /**
         * The declaration order is the stored value, from Disabled at 0 to
         * AllMaterializedToExternalCache at 11. Moving, removing or inserting a constant would
         * make stored rows decode to the wrong state.
         */
        Disabled,
        Enabled,
        JobSubmitted,
        JobInProgress,
        Materialized,
        JobFailed,
        MaterializationNotUseful,
        AdminDisallowed,
        JobSkippedDueToResourceConstraint,
        JobAbortedDueToIncorrectParameters,
        RedundantJobSkipped,
        AllMaterializedToExternalCache;

        /**
         * This is the inverse of valueOf(int). Materialized gives 4, and valueOf(4) gives
         * Materialized back.
         */
        public int getValue() {
            return ordinal();
        }

        /**
         * The state stored as the given value.
         *
         * @throws IllegalArgumentException for a value no state has
         */
        public static MaterializedViewStateForResource valueOf(int value) {
            // values() returns a fresh copy of the array on every call, so the lookup allocates
            // each time but cannot change the enum's own order.
            final MaterializedViewStateForResource[] states = values();
            // With 12 constants the valid range is 0 to 11. valueOf(5) returns JobFailed, while
            // valueOf(12) or valueOf(-1) throws rather than indexing out of bounds.
            if (value < 0 || value >= states.length) {
                throw new IllegalArgumentException("unknown materialized view state " + value);
            }
            return states[value];
        }
    }

    /**
     * What caused a materialization job or a change of materialized views.
     */
    enum MaterializedViewTriggerEvent {
        WorkbookPublished,
        WebAuthoringSave,
        WebAuthor,
        RunNow,
        Scheduled,
        SiteSubscribed,
        ExtractRefreshed,
        ExtractRefreshedWithCalculatedField,
        ExtractRemoved,
        ExtractEncrypted,
        ExtractDecrypted,
        ExtractRekeyed,
        WorkbookDeleted,
        DatasourcePublished,
        DatasourceDeleted,
        DatasourceExtractCreated,
        DatasourceExtractRefreshed,
        DatasourceExtractRemoved;

        /**
         * Holds 11 of the 18 events. ExtractRemoved, the three encryption events, WorkbookDeleted,
         * DatasourceDeleted and DatasourceExtractRemoved are left out. The set is wrapped as
         * unmodifiable, so a caller that tries to add or remove an event gets
         * UnsupportedOperationException.
         */
        private static final Set<MaterializedViewTriggerEvent> EXTRACT_QUERIES_AND_MATERIALIZE_EVENTS =
                Collections.unmodifiableSet(EnumSet.of(WorkbookPublished, WebAuthoringSave, WebAuthor, RunNow, Scheduled,
                        SiteSubscribed, ExtractRefreshed, ExtractRefreshedWithCalculatedField, DatasourcePublished,
                        DatasourceExtractCreated, DatasourceExtractRefreshed));

        /**
         * The events on which a workbook's queries are captured anew and materialized.
         */
        public static Set<MaterializedViewTriggerEvent> getExtractQueriesAndMaterializeEvents() {
            // Every call returns the same shared set, not a copy.
            return EXTRACT_QUERIES_AND_MATERIALIZE_EVENTS;
        }

        /**
         * Whether the event changed the encryption of a workbook's extracts.
         */
        public boolean isEncryptionRelatedEvent() {
            // None of these three events is in the set of events that capture queries and
            // materialize, so a caller can tell the two cases apart by checking each one.
            return this == ExtractEncrypted || this == ExtractDecrypted || this == ExtractRekeyed;
        }
    }

    /**
     * A view's acceleration as users see it.
     */
    enum AccelerationState {
        On,
        Off,
        Pending,
        Failed;

        /**
         * Returns the constant name, for example "Pending", so renaming a constant changes the
         * string that callers receive.
         */
        public String value() {
            return name();
        }
    }

    /**
     * A workbook's acceleration as site and server administrators see it.
     */
    enum AdminAccelerationStatus {
        Active,
        Suspended,
        Pending,
        Error,
        Unknown;

        /**
         * Returns the exact constant name, for example "Suspended", in the same way as
         * AccelerationState.value().
         */
        public String getValue() {
            return name();
        }
    }

    /**
     * Whether objects are added to or removed from the list of accelerated objects. The ordinal
     * names the list in the database.
     */
    enum ObjectUpdateType {
        ENABLE,
        DISABLE;

        public String value() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The bloom filters of accelerated sites and workbooks. Stored as the ordinal.
     */
    enum BloomFilterType {
        /**
         * Site is stored as 0 and Workbook as 1, so the order of these two constants must stay
         * fixed.
         */
        Site,
        Workbook
    }

    List<IMaterializedQuery> getMaterializedQueries(IAuthenticatedUser user, int objectId, String objectRevision);

    /**
     * This overload adds a sheet index to the object id and revision that the other overload
     * takes.
     */
    List<IMaterializedView> getMaterializedViews(IAuthenticatedUser user, int objectId, String objectRevision, int sheetIndex);

    List<IMaterializedView> getMaterializedViews(IAuthenticatedUser user, int objectId, String objectRevision);

    boolean containsNewerMaterializedViews(int objectId, Date jobTriggerTime);

    boolean persistMaterializedViews(IAuthenticatedUser user, List<MaterializedViewParams> viewParamsList);

    void invalidateMaterializedViews(int objectId, Date timestampUpperbound);

    int cleanupExpiredMaterializedViews(ILanguageCode languageCode);



    /**
     * The lock call identifies its target by object id, revision and directory id, while the
     * unlock call takes only a single int row id.
     */
    int lockSosId(IAuthenticatedUser user, int objectId, String objectRevision, String sosDirectoryId);

    void unlockSosId(IAuthenticatedUser user, int rowIdInTable);

    String getSosTypenameForMaterializedQuery();

    String getSosTypenameForMaterializedView();

    /**
     * The object id comes before the site id here, but getMaterializedViewState, storeSheetStats
     * and setObjectForRematerialization put the site id first. Both are ints, so a swapped pair
     * still compiles.
     */
    boolean isObjectEnabledForMaterializedViews(int objectId, int siteId);




    void handleObjectDeletion(IAuthenticatedUser user, int objectId, int siteId, Date objectDeletionTimestamp, MaterializedViewTriggerEvent triggerType);

    void enableMaterializedViewsForObject(IAuthenticatedUser user, int objectId, boolean shouldMaterializeNow, Set<Integer> viewIds);

    boolean isUserAllowedToCreateMaterializeViewsTask(IAuthenticatedUser user, int targetId, ITask.TaskType taskType);




    void markSitesBloomFilterStale();

    void disableMaterializedViewsForObject(IAuthenticatedUser user, int objectId, Set<Integer> btsEnabledViewIds);

    void cleanupMaterializedViewsForSite(IAuthenticatedUser user, int siteId);

    /**
     * Object id first, then site id, then the state to store. The boolean result reports whether
     * the store took place.
     */
    boolean storeObjectMaterializationState(int objectId, int siteId, MaterializedViewStateForResource targetState);

    boolean shouldMaterializeViewsForSite(IAuthenticatedUser user, int siteId);


    /**
     * The id list comes first here and the user last, which is the reverse of the order most
     * methods use.
     */
    Set<Integer> getMaterializedObjectIds(List<Integer> objectIds, IAuthenticatedUser user);

    boolean isMaterializedViewsEnabled(IAuthenticatedUser user, int objectId);


    boolean haveMaterializedViewsForObject(int objectId, int siteId);


    Collection<AbstractMap.SimpleImmutableEntry<Integer, Integer>> getObjectsToMaterialize(int maxCount);

    void updateBloomFiltersIfNeeded();

    /**
     * Site id first, then workbook id, which is the reverse of storeObjectMaterializationState.
     */
    MaterializedViewStateForResource getMaterializedViewState(int siteId, int workbookId);

    /**
     * Returns the same state as getMaterializedViewState, paired with a Date.
     */
    ImmutablePair<MaterializedViewStateForResource, Date> getMaterializedViewStateWithTimestamp(int siteId, int workbookId);



    /**
     * One update type applies to every id in the map. Enabling some objects and disabling others
     * therefore takes two calls.
     */
    int updateMaterializedViewsStateForObjects(Map<Integer, Set<Integer>> siteIdObjectIdsMap, ObjectUpdateType updateType);

    void disableInactiveWorkbooks();

    MaterializedViewsConfigurations getMaterializedViewsConfigs();

    /**
     * One timestamp is kept per ObjectUpdateType, so the ENABLE and DISABLE lists are read and set
     * independently.
     */
    Date getAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType);

    void setAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType, Date timestamp);

    ExecutorService getThreadPoolForWarmingCache();

    Collection<IMaterializedView> reduceNonPrioritizedViewWarmingCount(Collection<IMaterializedView> materializedViews);

    boolean supportExtractsEncryption();

    boolean workbookAccelerationUIEnabled();

    boolean adaptiveDataAccelerationPrototype();

    void handlePublishedDatasourceChangeEvent(IAuthenticatedUser user, String dataConnectionDbName, int datasourceId, MaterializedViewTriggerEvent triggerEvent);

    boolean shouldCreateMaterializeViewsTaskForObject(IAuthenticatedUser user, int objectId, ITask.TargetType targetType);

    boolean isSchedulingMaterializedViewsSupported(IAuthenticatedUser user, ITask.TargetType targetType);


    ImmutablePair<Boolean, Integer> scheduleIntervalGreaterThanVizqlDataRefresh(ISchedule schedule, String dataRefreshString);

    boolean violatesMaterializeViewSchedulePriority(String scheduleTypeName, int priority);

    /**
     * throwException is a boxed Boolean, so null is a possible argument that implementations have
     * to handle.
     */
    void materializeObjectOnBackgrounder(IAuthenticatedUser user, int objectId, MaterializedViewTriggerEvent trigger, Boolean throwException);

    boolean enableForScheduledMaterialization(IAuthenticatedUser authUser, int targetId, ITask.TargetType targetType);

    void reportCacheWarmingToTelemetry(String siteLuid, String workbookLuid);

    void reportMaterializationSummary(MaterializedViewStateForResource state, String siteLuid, String workbookLuid, Long errorCode, long executionTimeInMillisec, long materializedViewsSizeInBytes, long materializedQueriesSizeInBytes, int numMaterializedQueries);

    /**
     * Returns, for each integer key, the same state-and-Date pair that
     * getMaterializedViewStateWithTimestamp returns for a single workbook.
     */
    Map<Integer, ImmutablePair<MaterializedViewStateForResource, Date>> getStatusOfEnabledObjects(int siteId, List<Integer> objectIds);

    Collection<DataAccelerationComparisonTuple> getAccelerationReport(Integer siteId);

    Collection<DataAccelerationComparisonTuple> getAccelerationBenefitsForViews(List<Integer> viewIds);

    /**
     * Site id first, then object id.
     */
    void storeSheetStats(int siteId, int objectId, String sheetStats);

    void setObjectForRematerialization(int siteId, int objectId, Date triggerTime);

    FilterParams translateAccelerationStatusFilterClause(FilterParams filter);

    Collection<ViewAccelerationStatus> getViewAccelerationStatuses(int workbookId);

    Collection<IMaterializedViewConnection> getMaterializedViewConnections(int siteId, int workbookId, String workbookRevision);

    void changeEncryptionStateOnBackgrounder(IAuthenticatedUser user, int workbookId, MaterializedViewTriggerEvent eventTrigger, String oldEncryptionStateDescription, String newEncryptionStateDescription);


    int deleteSosIdsOlderThan(Date latest);

    /**
     * Each view id maps to an AccelerationState paired with a Boolean.
     */
    Map<Integer, ImmutablePair<AccelerationState, Boolean>> findAccelerationStateForViews(Set<Integer> viewIds);

    void allowDataAccelerationActions(IAuthenticatedUser user, Map<ContentAction, Boolean> actionsMap, int workbookId);

    boolean showAcceleration(IAuthenticatedUser user, int siteId, short siteDefaultMode, int workbookOwnerId);

    boolean hasResource(int sitId, int adviseEnableSheetsNumber);

    boolean credentialEmbedded(IAuthenticatedUser user, int workbookId);

    PageOfItems<DataAccelerationInfo> getDataAccelerationInfo(IAuthenticatedUser user, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging);

    /**
     * Workbook id first, then site id. getEnabledSheets uses the same order.
     */
    Map<String, String> findAccelerationStateForEnabledViewsOfWorkbook(int workbookId, int siteId);

    ImmutablePair<Date, Date> getTimestampsForAccelerationAndRefresh(IAuthenticatedUser user, int viewId);

    Set<Integer> getEnabledSheets(int workbookId, int siteId);

    void mapMaterializedViewPathsForWorkbook(String sessionId, int workbookId);

    void allowOrDisAllowMaterializedViewsForObject(IAuthenticatedUser user, int objectId, Set viewIds, boolean allowAcceleration);


    boolean dataFreshnessPolicySupported(IAuthenticatedUser user, int viewId);

    MaterializedViewsSiteSettings updateSiteAdminAccelerationSettings(int siteId, MaterializedViewsSiteSettings newSiteSettings);

    MaterializedViewsSiteSettings fetchSiteAdminAccelerationSettings(int siteId);

    MaterializedViewsSiteSettings fetchViewsLimitSiteSettings(int siteId);


    void handleDataFreshnessPolicyChange(IAuthenticatedUser user, int workbookId);

    List<UnsupportedDatasourceType> findUnsupportedDatasourceTypes(IAuthenticatedUser user, Integer viewId);

    int findNumOfEnabledSheets(int siteId);

    List<DataAccelerationInfo> findAllowedAccelerationStateInfoForViews(Set<Integer> viewIds);

    Boolean isAccelerationRecommendedForView(Integer viewId);
}
