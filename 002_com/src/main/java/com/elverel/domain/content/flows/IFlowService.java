package com.elverel.domain.content.flows;

import com.elverel.domain.FacetResult;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.server.status.reporting.TableauErrorSource;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Interface for the flow service.
 */
public interface IFlowService
{
   /**
    * The constant is written in lower camel case, so name() and toString() return exactly
    * "favoritesTotal". Renaming it changes any string derived from it.
    */
   enum FlowStatField
   {
      favoritesTotal
   }

   /**
    * Outcome of a finished run, paired with a stable integer code. The codes can be stored or
    * passed as plain ints and turned back into constants through INT_TO_FINISH_CODE.
    */
   enum FinishCode
   {
      /**
       * Codes must stay distinct. INT_TO_FINISH_CODE is keyed by them, so a shared code would make
       * one constant unreachable on lookup.
       */
      Success(0), Failure(1), Cancelled(2);

      /**
       * Assigned once in the constructor and never changed afterwards.
       */
      private int m_value;

      /**
       * Reverse lookup from getValue() back to the constant. HashMap.get returns null for a code
       * with no entry, so callers see null rather than an exception for unknown codes.
       */
      public static final Map<Integer, FinishCode> INT_TO_FINISH_CODE;

      static {
         // Enum constants are created before this static block runs, so Success, Failure and
         // Cancelled are already set when they are put here.
         INT_TO_FINISH_CODE =
            new HashMap<Integer, FinishCode>();
         // These keys repeat the constructor arguments by hand. A new constant needs both a
         // constructor value and a put here, or lookups of its code return null.
         INT_TO_FINISH_CODE.put(0, Success);
         INT_TO_FINISH_CODE.put(1, Failure);
         INT_TO_FINISH_CODE.put(2, Cancelled);
      }

      FinishCode(int value)
      {
         this.m_value = value;
      }
      /**
       * Returns the integer code, e.g. 2 for Cancelled, which INT_TO_FINISH_CODE maps back to
       * Cancelled.
       */
      public int getValue()
      {
         return m_value;
      }
   }

   /**
    * Key type of the map returned by getNonSafelistedConnectionAndNodeIds, separating input-side
    * ids from output-side ids.
    */
   enum SafePathType
   {
      Input,
      Output
   }

   /**
    * The isServer flag is passed by the caller rather than read from the user, so the same user
    * can get different answers depending on it.
    */
   boolean canScheduleFlows(IAuthenticatedUser user, boolean isServer);

   /**
    * Result is grouped by permission set class. Each class maps to the set of permission set ids
    * that apply to the flow for this user.
    */
   Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForFlow(IAuthenticatedUser user, int flowId);

   IFlowModel getFlowModelForFlow(IAuthenticatedUser user, int flowId);

   /*
    * Encryption Related functions
    */

   /**
    * Updates all Flows on the Site to be encrypt at rest Flows that should be encrypted but were not. This will also updates columns for data_id and
    * data_encryption_key_id to their "pending" versions if the file has been changed. If the server setting to encrypt at rest is not on, no flows
    * will be updated.
    *
    * @param siteId
    * @return number of flows affected
    */
   int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);

   /**
    * Sets the pending extract encryption state of the Flows under the given Site (site id arg) for disabled encryption.
    *
    * @param siteId
    * @return the number of flows whose state was updated
    */
   int setPendingExtractEncryptionStateForDisabledEncryption(int siteId);

   /**
    * Commits pending extract encryption changes to make the current extract_encryption_state become the pending_extract_encryption_state specific to a
    * site. This is done by setting the extract_encryption_state to the pending_extract_encryption_state and unsetting the
    * pending_extract_encryption_state. The commit happens only for the Flows on the site that were set to the given state.
    *
    * @param siteId
    * @param state
    * @return number of flows changed
    */
   int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state);

   /**
    * Returns the Flows under the given Site (site id arg) whose extract_encryption_state column is set to the given state. This method
    * should only be used by the Encryption Service
    *
    * @param siteId
    * @param state
    * @return
    */
   List<IFlow> findFlowsByExtractEncryptionState(int siteId, ExtractEncryptionState state);

   /**
    * The flow is passed as an object here. The overload below takes only its id.
    */
   IBackgroundJob queueFlowExtractBackgroundJob(IAuthenticatedUser userProxy, IFlow flow, BackgroundJobType jobType);

   /**
    * Same as the overload above, but identifies the flow by id.
    */
   IBackgroundJob queueFlowExtractBackgroundJob(IAuthenticatedUser userProxy, int flowId, BackgroundJobType jobType);

   /**
    * maxFlowCount bounds the size of the returned list. Ids in exclusions are passed so the caller
    * can keep flows out of the result.
    */
   List<IFlow> findSubsetOfFlowsWithPendingEncryptionState(int siteId, int maxFlowCount, List<Integer> exclusions);

   /**
    * Unsets pending encryption state of the Flow if the current encryption state matches the expected_state
    *
    * @param flowId
    * @param expected_state
    * @return true if the extract_encryption_state was updated, false if it was not
    */
   boolean unsetPendingExtractEncryptionStateForFlow(int flowId, ExtractEncryptionState expected_state);

   /**
    * Per-site statistics keyed by string, each with an integer count.
    */
   Map<String, Integer> getExtractEncryptionStats(int siteId);

   /**
    * Returns the ids of the flows whose state was changed, unlike the setPending methods above,
    * which return only a count.
    */
   List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts(int siteId);

   /************************************************************************************
    * Reap-related methods
    ************************************************************************************/

   List<String> getAllThumbnailDataIds();

   /**
    * Retrieves a list of all the dataids on Flows which can be considered
    * Graph Images
    */
   List<String> getAllGraphImageDataIds();

   /**
    * Reaps flow events older than the specified date
    *
    * @return the total number of flow event table entries removed
    */
   int reapFlowEvents(IAuthenticatedUser user, Date reapBeforeDate);

   /**
    * resultsJson is recorded against flowModelId under runAsUser, and the updated model is
    * returned.
    */
   IFlowModel recordFlowModelGenerationResults(IAuthenticatedUser runAsUser, int flowModelId, String resultsJson);

   /**
    * Retrieve a collection of flows, filtered according to the capabilities
    * of the users.
    *
    * @param actingUser the user asking for the flows being returned
    * @param userToFilterWith the user by whom the list of flows will be filtered
    * @param cap the capability used for filtering
    * @return a collection of flows found
    */
   PageOfItems<IFlow> getFlowsForUserWithCapability(IAuthenticatedUser actingUser, IUser userToFilterWith, Cap cap, PagingParams pagingParams);

   /**
    * Paged with pageParams. The actor is also the owner whose flows are listed.
    */
   PageOfItems<IFlow> getFlowsOwnedByUser(IAuthenticatedUser actor, PagingParams pageParams);

   /**
    * Return the list of flow output steps in the specified flow that
    * can be retrieved by the user.
    *
    * @param actingUser Calling user
    * @param outputStepLuids List of LUIDs for the flow output steps to get
    * @param flowId ID of flow to retrieve from
    * @param draft TRUE to get details from the draft flow
    * @return IFlowOutputStep List of requested flow output steps
    */
   List<IFlowOutputStep> getFlowOutputStepsByLuidAndFlowId(IAuthenticatedUser actingUser, List<String> outputStepLuids, int flowId, boolean draft);

   /**
    * Returns a map of flow ids to the last flow run for that flow from the
    * set passed in.
    * @param actingUser
    * @param flowIds
    * @return
    */
   Map<Integer, IFlowRun> getLatestRunForFlows(IAuthenticatedUser actingUser, Set<Integer> flowIds);

   /**
    * Returns a map of flow ids to the last completed flow run for that flow from the
    * set passed in.
    * @param actingUser
    * @param flowIds
    * @return
    */
   Map<Integer, IFlowRun> getLatestCompletedRunForFlows(IAuthenticatedUser actingUser, Set<Integer> flowIds);

   /**
    * Returns a map of flow task ids to the last flow run for that flow from the
    * set passed in.
    * @param actingUser
    * @param flowTaskIds
    * @return
    */
   Map<Integer, IFlowRun> getLatestRunForTasks(IAuthenticatedUser actingUser, Set<Integer> flowTaskIds);

   /**
    * Returns a map of flow task ids to the last completed flow run for that flow from the
    * set passed in.
    * @param actingUser
    * @param flowTaskIds
    * @return
    */
   Map<Integer, IFlowRun> getLatestCompletedRunForTasks(IAuthenticatedUser actingUser, Set<Integer> flowTaskIds);

   /**
    * Returns a page of flow run records that match filter params and are sorted
    * appropriately if direction is specified.
    * @param filterParams
    * @param pagingParams
    * @return
    */
   List<IFlowRun> getFlowRuns(IAuthenticatedUser actingUser,
                              FilterParams filterParams,
                              List<SortOrderClause> orderParams,
                              PagingParams pagingParams);

   /**
    * Schedules a flow to be run.
    *
    * @param flowId
    * @param deferredOutputStepIds
    */
   @Deprecated
   Integer runFlow(IAuthenticatedUser actingUser, int flowId, Boolean isScheduled, List<Integer> deferredOutputStepIds, Map<Integer, FlowRunSpecOutputStepParams> outputStepParams);

   /**
    * Same as the deprecated overload above, with an added set of flow parameter values for the
    * run. Prefer this one over the deprecated form.
    */
   Integer runFlow(IAuthenticatedUser actingUser, int flowId, Boolean isScheduled, List<Integer> deferredOutputStepIds, Map<Integer, FlowRunSpecOutputStepParams> outputStepParams, Set<FlowParameterParams> flowParameters);

   /**
    * Shortest form, with no deferred output steps, per-step parameters or flow parameters.
    */
   Integer runFlow(IAuthenticatedUser actingUser, int flowId, Boolean isScheduled);

   /**
    * The flow id and flow parameters arrive bundled in runFlowParams rather than as separate
    * arguments.
    */
   Integer runFlow(IAuthenticatedUser actingUser, Boolean isScheduled, RunFlowParams runFlowParams);

   /**
    * Schedules a flow task to be run.
    *
    * @param taskId
    *
    * @return the run flow id
    */
   Integer runFlowTask(IAuthenticatedUser actingUser, int taskId);

   /**
    * Differs from publishFlow only by taking encryption properties for the published flow.
    */
   IFlow publishFlowFromDraft(IAuthenticatedUser actingUser, PublishFlowParams publishParams, FlowEncryptionProperties flowEncryptionProps);

   IFlow publishFlow(IAuthenticatedUser actingUser, PublishFlowParams publishParams);

   /**
    * Retrieves available output steps of specified flow runs. User must have
    * read priveleges on all specified flows, otherwise nothing is returned.
    *
    * @param actingUser
    * @param flowRunIds List of integer flow IDs to query
    * @return
    */
   Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(IAuthenticatedUser actingUser, Set<Integer> flowRunIds);

   /**
    * @return a session token enabling the provided user to connect to the
    *         workgroup via embedded URL in the capacity of the user that runs
    *         the provided flowId.
    *
    * @param asUser
    *           the user requesting the token
    * @param flowId
    *           the flow whose run-as-user should be nominated to access the
    *           workgroup
    */
   String generateWorkgroupSessionTokenForFlowOwner(IAuthenticatedUser asUser, int flowId) throws MissingDataException;

   /**
    * @return surrogate user IAuthenticatedUser object for the specified Flow.
    * @param asUser
    *          the user requesting the AuthUser object
    * @param flowId
    *          the flow whose run-as-user should be nominated to access
    */
   IAuthenticatedUser generateAuthenticatedUserForFlowOwner(IAuthenticatedUser asUser, int flowId) throws MissingDataException;

   /**
    * @param logonContext
    * @param filterParams
    * @param orderParams
    * @param pagingParams
    * @return the paged list of flows based on the given paging parameters.
    */
   List<IFlow> queryAllFlows(IAuthenticatedUser logonContext, FilterParams filterParams, List<SortOrderClause> orderParams, PagingParams pagingParams);

   /**
    * @return a list of dataIds for all flows on the server
    */
   List<String> getAllDataIds();
   /**
    * Blows away the details of a given flow id
    */
   void deleteFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Brute force of delete all flow runs that are older than the configured
    * number of days in past and are marked as CANCELLED.
    *
    */
   void reapFlowRuns();

   /**
    * Goes out and removes the flow details from the DB and completely removes metadata about it
    */
   void deleteFlowInternal(IAuthenticatedUser actingUser, int flowId);

   /**
    * Set the name of the flow.
    * @param actingUser
    * @param flowId
    * @param newName new name to give the flow
    * @return old name of the flow
    */
   String setFlowNameById(IAuthenticatedUser actingUser, int flowId, String newName);

   /**
    * Set the name of the flow with a given LUID

    * @param actingUser the user doing the rename
    * @param luid the LUID of the flow to rename
    * @param newName new name to give the flow
    */
   void setFlowNameByLuid(IAuthenticatedUser actingUser, String luid, String newName);
   /**
    * @return a flow given its {@code flowId}
    */
   IFlow getFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * @return an IFlow given its {@code luid}
    */
   IFlow getFlowByLuid(IAuthenticatedUser actingUser, String luid);

   /**
    * @return flows given their {@code luids}
    */
   List<IFlow> getFlowsByLuids(IAuthenticatedUser actingUser, List<UUID> luid);

   /**
    * @return a list of flow ids given the flow {@code luids}.
    * Ensures order is preserved from the incoming list of {@code luids}.
    */
   List<Integer> getFlowIdsByLuids(IAuthenticatedUser actingUser, List<String> luids);

   /**
    * Get the flow file for the given {@code luid}
    */
   FileData getFlowFile(IAuthenticatedUser actingUser, String luid);

   /**
    * versionToReturn is boxed, so callers may pass null as well as a version number.
    */
   FileData getFlowVersionFile(IAuthenticatedUser actingUser, String luid, Integer versionToReturn);

   /**
    * Return the flow decrypted if encrypted and if the key matches
    */
   FileData decryptFlowFile(IAuthenticatedUser actingUser, String luid, String key);

   /**
    * Returns the location of the flow file as a string. getFlowFile returns its contents instead.
    */
   String getFlowFilePath(IAuthenticatedUser actingUser, String luid);

   /**
    * @return a flow action map indicating what actions the user can take on the flow.
    */
   Map<ContentAction, Boolean> getFlowActions(IAuthenticatedUser actingUser, int flowId);

   /**
    * @return a paged list of flows without draft versions given the filter params, order params and paging params.
    */
   PageOfItems<IFlow> getFlowsWithoutDraftsForUser(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderParams, PagingParams pagingParams);

   /**
    * @return a paged list of flows with draft versions given the filter params, order params and paging params.
    */
   PageOfItems<IFlow> getFlowsWithDraftsForUser(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderParams, PagingParams pagingParams);

   /**
    * @return a list of flows that match the provided flowIds.
    */
   List<IFlow> getFlowsForIds(IAuthenticatedUser readingUser, Collection<Integer> flowIds);

   /**
    * projectId is boxed, so it can be null. Paging is by page number and page size rather than
    * PagingParams.
    */
   List<IFlow> getFlowsPaged(IAuthenticatedUser actingUser, Integer projectId, int pageNumber, int pageSize);

   /**
    * Given candidate ids, returns those that exist, as a list of ids.
    */
   List<Integer> getExistingFlowIds(IAuthenticatedUser actingUser, List<Integer> flowIds);
   /**
    * @return a count of all flows on the system
    */
   int getAllFlowsCount(IAuthenticatedUser actingUser);

   /**
    * @return a count of all flows on the site.
    */
   int getFlowsCount(IAuthenticatedUser actingUser, int siteId);

   /**
    * Only the stat names listed in requestedStats are computed. Each result is keyed by the same
    * string.
    */
   Map<String, Long> getFlowMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> requestedStats);

   /**
    * Walks flow ids across the given sites in chunks. Each call starts at startingId and returns
    * at most limit ids.
    */
   List<Integer> getFlowIdsForInternalOperation(IAuthenticatedUser actingUser, Collection<Integer> siteIds, int startingId, int limit);

   /**
    * @return a set of favourite flow ids for the given user
    */
   Set<Integer> getFavoriteFlowIds(IAuthenticatedUser user);

   /**
    * Errors are attached to the run described by runToUpdate.
    */
   void createFlowRunErrors(IAuthenticatedUser actingUser, FlowRunParams runToUpdate, List<FlowRunErrorParams> errors);

   /**
    * Writes the run and its output step runs in one call, returning the stored run.
    */
   IFlowRun createOrUpdateFlowRun(IAuthenticatedUser actingUser, FlowRunParams pendingRun, List<FlowOutputStepRunParams> outputStepRuns);

   /**
    * Cancels by numeric run id. cancelFlowRunByLuid does the same by luid without site filtering.
    */
   void markFlowRunAsCancelled(IAuthenticatedUser actingUser, int flowRunId);

   /**
    * Set overload: takes run ids and returns a set, unlike the filtered, paged list form above.
    */
   Set<IFlowRun> getFlowRuns(IAuthenticatedUser actingUser, Set<Integer> flowRunIds);

   /**
    * Get flow output step runs according to a specified filter.
    * @param filterParams specified filter parameters
    * @param orderParams controls order of entries in returned list
    * @param pagingParams controls paging
    * @return list of matching IFlowOutputStepRuns
    */
   PageOfItems<IFlowOutputStepRun> getFlowOutputStepRuns(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderParams,
                                                         PagingParams pagingParams);

   /**
    * Returns the flowOutputStepRun's most recent to most recent leafnode
    * @param actingUser
    * @param flowIds
    * @param includeSucceeded - includes successful runs
    * @param includeCancelled - incudes cancelled runs
    * @return
    */
   List<IFlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows(IAuthenticatedUser actingUser, List<Integer> flowIds, boolean includeSucceeded, boolean includeCancelled);

   /**
    * Return the time of last successful run of a flow task, if any.
    *
    * @param flowTaskId An integer Id of the Task
    * @return The {@link Date} of the run if found, null otherwise.
    */
   Date getRunFlowTaskLastSuccessRunAtTime(IAuthenticatedUser actingUser, int flowTaskId);

   /**
    * Get the associated flow output steps for a run spec
    */
   List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser actingUser, int runSpecId);
   /**
    * Same as the two-argument form, with includeHidden choosing whether hidden output steps are
    * returned.
    */
   List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser actingUser, int runSpecId, boolean includeHidden);

   /**
    * Find or create a run spec
    * @param outputStepIds IDs of IFlowOutputSteps to run (empty list -> all outputs)
    */
   int findOrCreateFlowRunSpec(IAuthenticatedUser actingUser, int flowId, boolean isDeferred, Boolean isScheduled, List<Integer> outputStepIds, Map<Integer, FlowRunSpecOutputStepParams> outputStepParams, IFlowRunSpec.TriggerType triggerType, Set<FlowParameterParams> flowParameterParams);

   /**
    * @param flowId - the ID to check for
    * @return Returns a source for a flow id - does not check user permissions
    */
   IFlow findById(IAuthenticatedUser actingUser, int flowId);

   /**
    * @param flowId - the ID to check for
    * Returns a flow for a flow id from any site. Never use this for UI, use the individual-site getFlow methods instead
    */
   IFlow findByIdAllSites(IAuthenticatedUser actingUser, int flowId);

   /**
    * Input-side counterpart of findOutputStepsForFlow.
    */
   List<IFlowInputStep> findInputStepsForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Get published steps for a flow - does not check permission for read
    * @param flowId
    */
   List<IFlowOutputStep> findOutputStepsForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Get output steps for a set of flow IDs.
    * @param actingUser
    * @param flowIds
    * @return
    */
   Map<Integer, List<IFlowOutputStep>> findOutputStepsForFlows(IAuthenticatedUser actingUser, List<Integer> flowIds);

   /**
    * Retrieve output steps for the specified {@code flowIds} that are marked as hidden,
    * those not marked as hidden, or all.
    */
   List<IFlowOutputStep> getFlowOutputSteps(IAuthenticatedUser actor, Set<Integer> flowIds, boolean hidden);

   /**
    * Return flow output steps for a given flow id, with sort, paging and filtering.
    * @param filterParams
    * @param pagingParams
    * @return
    */
   PageOfItems<IFlowOutputStep> getFlowOutputStepsForFlow(IAuthenticatedUser user,
                                                          FilterParams filterParams,
                                                          List<SortOrderClause> orderParams,
                                                          PagingParams pagingParams);

   /**
    * Gets a list of the Flow owner names with the number of flows they own.
    */
   PageOfItems<FacetResult> getFlowOwnerNamesWithCounts(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderParams, PagingParams pagingParams);

   /**
    * Get a run spec given its ID
    */
   IFlowRunSpec getFlowRunSpec(IAuthenticatedUser actingUser, int runSpecId);

   /**
    * Sets the flow owner
    * @param flowId - Flow Id to set the owner to
    * @param ownerId - user Id of the new owner
    */
   void setFlowOwner(IAuthenticatedUser actingUser, int flowId, int ownerId);

   /**
    * @return A list of run specifications given a set of ids
    */
   List<IFlowRunSpec> getFlowRunSpecs(IAuthenticatedUser actingUser, List<Integer> ids);

   /**
    * @param filterParams    Specify filtering params to get records, it's like a where clause in sql
    * @param sortOrderParams Specify the sort order for the result,e.g. name asc
    * @param pagingParams    Paging parameters which specify count of records to get, e.g. 10
    * @return paged response of run tasks
    */
   PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser actingUser, int flowId, FilterParams filterParams, List<SortOrderClause> sortOrderParams, PagingParams pagingParams);

   /**
    * This is used instead of getRunTasksForFlow on tabadmin, specifcly if the requested
    * page for the API request is > 1.
    *
    * @param actingUser
    * @param flowId
    * @param params
    * @param pageSize
    * @return
    */
   PageOfItems<ITask> getRunTasksForFlowForServer(IAuthenticatedUser actingUser, int flowId, FilterParams params, List<SortOrderClause> sortOrderParams, PagingParams pageSize);

   /**
    * Form with no filter, sort or paging arguments.
    */
   PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Checks a collection of actions against a single entity id and yields one boolean for all of
    * them.
    */
   boolean canPerformAction(IAuthenticatedUser actingUser, Collection<ContentAction> actions, int entityId);

   /**
    * @return a paged list of flows in a given project id
    */
   List<IFlow> getFlowsForProject(IAuthenticatedUser actor, int projectId, int start, int pageSize);

   /**
    * Moves the specified flow to given project
    *
    * @param actor
    * @param flowId
    * @param newProjectId
    */
   void moveFlow(IAuthenticatedUser actor, int flowId, int newProjectId);

   /**
    * Set a description on an IFlow
    * @param actor - the calling user
    * @param flowId - the flow table id
    * @param description - the description to set
    */
   void setFlowDescription(IAuthenticatedUser actor, int flowId, String description);

   /**
    * @param projectIds - a list of project ids
    * @return the count of flows  that live in all of the provided Projects.
    */
   int getFlowsInProjectsCount(IAuthenticatedUser actingUser, List<Integer> projectIds);

   /**
    * Get all data connections used by a specific flow
    * @param actingUser
    * @param flowId
    * @return
    */
   List<IDataConnection> getDataConnectionsForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Looked up by flow luid rather than numeric id. Returns connections as strings.
    */
   List<String> getEmbeddableDataConnectionsForFlow(IAuthenticatedUser actingUser, String luid);

   /**
    * Per-user setting for the flow identified by luid. See IFlowUserSettings.
    */
   IFlowUserSettings getFlowUserSetting(IAuthenticatedUser actingUser, String luid);

   /**
    * Stores embedEnabled for the acting user on the flow and returns the resulting setting.
    */
   IFlowUserSettings setFlowUserSettingEmbedMode(IAuthenticatedUser actingUser, String luid, boolean embedEnabled);

   /**
    * Get a data connection defined on a flow given a certain LUID
    * @param actingUser
    * @param flowId
    * @param dataConnectionAttachmentLuid
    * @return
    */
   IDataConnection getDataConnectionForFlow(IAuthenticatedUser actingUser, int flowId, String dataConnectionAttachmentLuid);

   /**
    * @return Set of LUID -> data connection ID for flow inputs and outputs, mapping connection
    *         names to names or LUIDs for user/DDD formats
    */
   Map<String, Map<String, String>> findConnectionMapForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Transfers ownership of all flows from 1 user to the other user
    *
    * @param actingUser - user who is doing the transfer
    * @param sourceUserId - id of the user to transfer from
    * @param targetUserId - id of the user to transfer to
    */
   void transferFlowsOwnership(IAuthenticatedUser actingUser, int sourceUserId, int targetUserId);

   /**
    * Check if a user is the owner of any flow(s).
    * @param actingUser
    * @param userId
    * @return true if the user owns at least one flow in the system, else false.
    */
   boolean isUserOwnerOfAnyFlows(IAuthenticatedUser actingUser, int userId);

   /**
    * Returns flow ids for flows owned by the specified userIds, fitting the width of:
    * [startingId, startingId + limit)
    *
    * @param actingUser
    * @param userIds
    * @param startingId
    * @param limit
    * @return
    */
   List<Integer> getFlowIdsOwnedByUserIdsForIndexing(IAuthenticatedUser actingUser, Collection<Integer> userIds, int startingId, int limit);
   /*
    ***************************************************************************************************************
    *
    *           FLOW VERSIONING METHODS
    *
    ***************************************************************************************************************
    */

   /**
    * Remove the content associated with the given version of the flow
    * @param flowId - the flow id to remove
    * @param versionToRemove - the version of the flow to remove
    */
   void removeFlowVersionContent(IAuthenticatedUser actingUser, int flowId, int versionToRemove) throws Exception;

   /**
    * Get all the versions of a given flow. This method does not return the content associated with the versions, just
    * the metadata, the version numbers/etc from the resource version table...
    */
   PageOfItems<IResourceVersion> getFlowVersions(IAuthenticatedUser actingUser, int flowId, PagingParams pagingParams);

   /**
    * Remove all versions of contents from the site we are on.
    * We do not delete the versions metadata from the resource versions table.
    */
   void removeAllFlowVersionsOnSite(IAuthenticatedUser actingUser);

   /**
    * Return the number of excess Flow revisions beyond a given limit that the current site
    * has that can be removed utilizing deleteExcessVersionsFromFlows.
    *
    * @param limit - the maximum number of revisions to keep for each Flow
    * @return count of excess revisions if any exist on site
    */
   int getNumExcessRevisionsForLimit(IAuthenticatedUser actingUser, int limit);

   /**
    * Removes excess revisions beyond a given limit from Flows.
    * "Keep the most recent {limit} revisions" is honored where limit is greater than or equal to 1.
    *
    * @param limit - the maximum number of revisions to keep for each Flow
    * @param batchSize - the maximum number of revisions to process at once
    */
   void deleteExcessVersionsFromFlows(IAuthenticatedUser actingUser, int limit, int batchSize);

   /**
    * Gets the tags and the corresponding flow counts for each tag.
    * @param params
    * @return
    */
   Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser actingUser, FilterParams params);

   /**
    * Add a list of tags to the flow
    */
   void addFlowTags(IAuthenticatedUser actingUser, int flowId, Set<String> tags);

   /**
    * Removes a list of tags from the flow.
    */
   void removeFlowTags(IAuthenticatedUser actingUser, int flowId, Set<String> tags);

   /**
    * Returns graph image data for a flow.
    *
    * @param actingUser
    * @param flowId
    * @return ImageData flow graph image data
    */
   ImageData getFlowGraphImage(IAuthenticatedUser actingUser, int flowId);

   /**
    * Reverts a flow to a previous version
    * Throws exception if encrypted, masked or extract_only (no masking/encryption support) or
    * if encrypt_at_rest is on and not key id is present
    */
   ConnectionAuthenticationException revertFlow(IAuthenticatedUser actingUser, int flowId, int versionToRevertTo, IRevertResourceParams revertParams, List<KeychainAttributes> keyChainAttrs);

   /**
    * Reverts a flow to a previous version for the web client and returns the connection that still
    * needs credentials, if any. With skipConnectionCheck set the connections are not checked.
    */
   RevertFlowVersionResult revertFlowVersion(IAuthenticatedUser actingUser, Integer flowId, Integer versionToRevertTo, List<KeychainAttributes> keyChainAttrs, LocalizationInfo localizationInfo, boolean skipConnectionCheck);

   /**
    * Copies a flow and gives it a new name.
    */
   IFlow copyFlow(IAuthenticatedUser actingUser, int flowId, String name);

   /**
    * Replaces the data id stored on the flow with the given value.
    */
   void updateFlowDataId(IAuthenticatedUser actingUser, int flowId, String dataId);

   /**
    * Retrieves the IDs of the data sources the specified flow outputs to.
    *
    * @param actingUser
    * @param flowId
    * @return List of Integer IDs of data sources
    */
   List<Integer> getOutputDatasourceIdsForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Updates a run flow task
    * @param actingUser
    * @param taskId
    * @param newPriority
    */
   void updateRunFlowTask(IAuthenticatedUser actingUser, int taskId, Integer newPriority, Integer nextRunAt, Integer frequencyDetailsId);

   /**
    * Deletes a run flow task using the given task id
    *
    * @param actingUser
    * @param taskId
    */
   void deleteRunFlowTask(IAuthenticatedUser actingUser, int taskId);

   /**
    * Creates a run flow task using the given task properties
    * @param actingUser
    * @param flowId
    * @param scheduleId
    * @param isHidden
    * @return
    */
   int createRunFlowTask(IAuthenticatedUser actingUser, int flowId, int scheduleId, boolean isHidden, Boolean isSubscription, List<Integer> outputStepIds, Map<Integer, FlowRunSpecOutputStepParams> outputStepParams, Boolean notifyOnRun, SubscriptionFlowParams subscriptionParams, Set<FlowParameterParams> flowParameterParams);

   /**
    * Retrieves flow output step runs for provided flow run ids.
    * @param actingUser
    * @param flowRunIds
    * @return list of flow output step runs for given flow run ids.
    */
   List<IFlowOutputStepRun> getFlowOutputStepRuns(IAuthenticatedUser actingUser, Set<Integer> flowRunIds);

   /**
    * Paths allowed for flow inputs, matching SafePathType.Input.
    */
   List<String> getInputSafePathsList();

   /**
    * Paths allowed for flow outputs, matching SafePathType.Output.
    */
   List<String> getOutputSafePathsList();

   boolean isShowAllowedPathsEnabled();

   String getSupportedFlowDocumentVersion(final IAuthenticatedUser asUser);

   /**
    * Resumes suspended run tasks for every flow id in the collection.
    */
   void resumeFlowTasks(IAuthenticatedUser actingUser, Collection<Integer> flowIds);

   /**
    * Single-flow form of resumeFlowTasks.
    */
   void resumeFlowTasksForFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Takes no flow ids, and applies to the acting user's site.
    */
   void resumeFlowTasksForSite(IAuthenticatedUser actingUser);

   /**
    * Checks suspension of a run flow task by id for the acting user.
    */
   boolean isRunFlowTaskSuspended(IAuthenticatedUser actingUser, int id);
   /**
    * Unlike the other task checks, this takes no acting user.
    */
   boolean isTaskFailureCountSuspended(int id);

   /**
    * Takes no arguments, so the answer does not depend on user, site or flow.
    */
   boolean autoSuspendFlowsEnabled();

   /**
    * Keyed by flow id. Each value lists the suspended tasks of that flow.
    */
   Map<Integer, List<ITask>> getSuspendedTasksForFlows(IAuthenticatedUser actingUser, Collection<Integer> flowIds);

   /**
    * Get run count per output step id for each published output step of a flow.
    * @param actingUser
    * @param filter
    * @return
    */
   Map<Integer, Long> getFlowOutputStepIdToRunCountMapForFlow(IAuthenticatedUser actingUser, FilterParams filter);

   /**
    * Takes no arguments, so no site or user is consulted.
    */
   boolean isMaestroServerV1Enabled();
   /**
    * The no-argument form consults no site. The overload below checks a given site.
    */
   boolean isMaestroFlowEditingV1Enabled();
   /**
    * Site-specific form of the check above.
    */
   boolean isMaestroFlowEditingV1Enabled(int siteId);

   // Requires permission canRead
   // Returns null if not found
   ImageData getFlowThumbnail(IAuthenticatedUser asUser, int flowId, String variation);

   // Requires permission canRead
   // Filters the input flowIds to the largest subset which have thumbnails
   Set<Integer> filterFlowIdsWithThumbnails(IAuthenticatedUser asUser, Collection<Integer> flowIds);

   /**
    * Check if a flow contains non safelisted connections or nodes
    * @param actingUser
    * @param filePath
    * @return Map of connection and node IDs not on safelist (empty if no mismatches, null / empty exception otherwise)
    */
   Map<SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(IAuthenticatedUser actingUser, File filePath);

   /**
    * Encrypts a flow with the specified site's primary flow encryption key.
    * @param flowId
    */
   void encryptFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Decrypts an encrypted flow.
    * @param flowId
    */
   void decryptFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Rekeys the flow's encryption key

    * @param flowId
    */
   void rekeyFlow(IAuthenticatedUser actingUser, int flowId);

   /**
    * Checks if Maestro Encryption at Rest flow feature flag is enabled
    */
   boolean isMaestroEaREnabled();

   /**
    * Returns the flow's key as a string, the same type decryptFlowFile accepts as its key
    * argument.
    */
   String retrieveFlowEncryptionKey(IAuthenticatedUser actingUser, int flowId);

   /**
    * Gets a list of flow run owners from the flowRun id and set them as owners on the flow
    * @param actingUser
    * @param flowId
    * @param latestFlowRunId
    * @param forceUpdate
    * @param ownerIds
    */
   void updateFlowRuntimeOwnersFromFlowRun(IAuthenticatedUser actingUser, int flowId, int latestFlowRunId, boolean forceUpdate, List<Integer> ownerIds);

   /**
    * Link a flow output step to specified table
    * @param actingUser
    * @param outputStepId
    * @param tableName
    * @param tableId
    */
   void linkFlowOutputStepToTable(IAuthenticatedUser actingUser, int outputStepId, String tableName, int tableId);

   /***
    * Remove the 'run as owner' from flows that haven't run recently to maintain performance
    * @param actingUser : system authenticated user only
    */
   void reapFlowRuntimeOwners(IAuthenticatedUser actingUser);

   /**
    * Get flows paged through without invoking site where clause
    * @param actingUser: system authenticated user only
    * @param exclusions
    * @param startingId
    * @param limit
    * @return
    */
   List<IContentItem> getFlowsForInternalOperation(IAuthenticatedUser actingUser, Collection<Integer> exclusions, int startingId, int limit);

   /**
    * @return flow run based on its luid without filtering by site id
    */
   IFlowRun getFlowRunByLuid(IAuthenticatedUser actingUser, String luid);

   /**
    * Marks a flow run as cancelled based on its luid without filtering by site id
    */
   void cancelFlowRunByLuid(IAuthenticatedUser actingUser, String luid);

   /**
    * Takes raw site and user ids rather than an authenticated user.
    */
   public boolean flowRunNotificationsEnabledLegacy(int siteId, int userId);

   /**
    * Same inputs as flowRunNotificationsEnabledLegacy, with a separate answer.
    */
   public boolean flowRunNotificationsEnabledDeprecated(int siteId, int userId);

   /**
    * Gets fileSize values for flows
    * @param actingUser
    * @param flowIds
    * @return
    */
   Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser actingUser, Set<Integer> flowIds);

   /**
    * Checks if editing flows is enabled for a user
    */
   boolean isEditingFlowsEnabledForUser(IAuthenticatedUser actingUser, int userId);

   /**
    * Looks up the task by id. The overload below takes the task object itself.
    */
   ISubscriptionFlow getSubscriptionFlowForTask(final IAuthenticatedUser asUser, final int taskId);
   /**
    * Same as above when the caller already holds the ITask.
    */
   ISubscriptionFlow getSubscriptionFlowForTask(final IAuthenticatedUser asUser, final ITask task);

   /**
    * Takes no arguments, so it is independent of user and site.
    */
   boolean isFlowSubscriptionFeatureFlagEnabled();

   /**
    * Records output step runs and an error for one output step of flowRun. errorCode is boxed and
    * may be null.
    */
   void createStepRunsAndErrorsForOutputSteps(final IAuthenticatedUser asUser,
                                              final IFlowRun flowRun,
                                              final int outputStepId,
                                              final TableauErrorSource errorSource,
                                              final String errorTitle,
                                              final String errorMessage,
                                              final boolean isFatal,
                                              final Integer errorCode);
}
