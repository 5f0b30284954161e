package com.elverel.domain.linkedtasks;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.flows.subscriptions.SubscriptionParams;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * Interface for a service that handles a given type of LinkedTaskStep content.  Provides
 * functionality to verify read and run permissions of that content, enqueue backgroundJobs of runNow
 * tasks of that content, and do any other needed operations.  Will be implemented by objects
 * owned by Spring and collected in a list with other implementations by the
 * LinkedTaskContentServiceFactory.
 * <p>
 * NOTE: For consistency in naming, we {@code int} IDs for the "Id" form, and {@code String} for the
 * "LUID" form.
 */
public interface ILinkedTaskContentService {
  /**
   * Each implementation must return a distinct type. The factory keys its lookup map on this
   * value, so two services returning the same type make its construction fail.
   */
  ILinkedTaskStep.ContentType getHandledContentType();

  /**
   * Verifies that user can schedule content corresponding to a given contentId
   *
   * @param user      IAuthenticatedUser for the user making the request.
   * @param contentId The content ID
   */
  void verifySchedulePermissions(IAuthenticatedUser user, int contentId);

  /**
   * To run a linked task, the user must have a "run now" capability for all content contained in
   * its steps. Throws an exception if the user does not have permissions for all the content.
   *
   * @param user       The user to verify permissions for.
   * @param contentIds Identifies the content that the user will run.
   * @throws com.elverel.domain.exceptions.PermissionDeniedException if user does not
   *                                                                         have requisite
   *                                                                         permissions.
   */
  void verifyRunPermissionsForContent(
      IAuthenticatedUser user,
      List<Integer> contentIds
  );

  /**
   * Sets params on priorityFields builder for a given {@link ITask}.
   * Will extract params from {@link ITask} and use them to set BackgroundJobParams fields.
   *
   * @param siteId    the site ID.
   * @param contentId the content ID.
   * @param task      the task instance.
   * @param builder   the BackgroundJobParams.Builder to set params on.
   * @return a {@link BackgroundJobParams.Builder} instance for chaining.
   */
  BackgroundJobParams.Builder setPropertiesOnJobBuilder(
      int siteId,
      int contentId,
      ITask task,
      BackgroundJobParams.Builder builder
  );

  /**
   * Adds data quality warning for the content passed in.
   *
   * @param user        IAuthenticatedUser for the user
   * @param contentId   - the content ID
   * @param isSevere    - boolean for severity of DQW
   * @param dqwMessage  - message for within DQW
   */
  void addDataQualityWarning(
      IAuthenticatedUser user,
      int contentId,
      boolean isSevere,
      String dqwMessage
  );

  /**
   * Creates and enqueues BackgroundJob that will execute the content of linked task step.
   *
   * @param svcProcessUser  the user to set as the creator of this BackgroundJob.
   * @param linkedTaskStep  the LinkedTaskStepEntity that represents this content.
   * @return {@link IBackgroundJob} that is the new Background Job that was created.
   */
  IBackgroundJob enqueueBackgroundJobForStep(
      IAuthenticatedUser svcProcessUser,
      LinkedTaskStepEntity linkedTaskStep
  );

  /**
   * Creates task for provided content.  Returns ID for new task.
   *
   * @param user                   IAuthenticatedUser for the user creating the task
   * @param taskParams             the task parameters
   * @param sendEmailWhenDone      optional: boolean for emailing users when the job is completed
   * @param subscriptionParams     optional: parameters for subscriptions
   * @param nonActionableScheduleId schedule ID to use for this task for non actionable content, i.e.
   *                               connections.
   * @return newly created task's ID
   */
  int createTask(
      IAuthenticatedUser user,
      TaskParams taskParams,
      Boolean sendEmailWhenDone,
      SubscriptionParams subscriptionParams,
      int nonActionableScheduleId
  );

  /**
   * Updates flow task
   *
   * @param user               - IAuthenticatedUser for the user
   * @param taskParams         - the task parameters
   * @param flowId             - the flow ID
   * @param taskId             - the task ID
   * @param sendEmailWhenDone  - optional: boolean for emailing users when the job is completed
   * @param subscriptionParams - optional: parameters for subscriptions
   */
  void updateTask(
      IAuthenticatedUser user,
      TaskParams taskParams,
      int flowId,
      int taskId,
      Boolean sendEmailWhenDone,
      SubscriptionParams subscriptionParams
  );

  /**
   * Delete flow task
   *
   * @param user         - IAuthenticatedUser for the user
   * @param taskId       - the task ID
   */
  void deleteTask(
      IAuthenticatedUser user,
      int taskId
  );

  /**
   * Retrieve a map of actions i.e. Run/edit/deletion with their booleans representing whether the
   * actions are allowed for the content.
   *
   * @param user {@link IAuthenticatedUser} the user making the request.
   * @param id contentID that is used to retrieve the map.
   * @return Map of ContentAction as key and boolean as value.
   * ContentAction is available actions for the users. Boolean depicts whether it is allowed or
   * not allowed for the current user for that particular content.
   */
  LinkedTaskContentUserActions getUserActions(
      IAuthenticatedUser user,
      int id);

  /**
   * Resume the given taskIds if they exist for the given user
   *
   * @param user           {@link IAuthenticatedUser}
   * @param taskIds        List of ints that represent IDs of tasks to try to resume
   */
  void resumeLinkedTasksSteps(
      IAuthenticatedUser user,
      List<Integer> taskIds
  );

  /**
   * Checks whether the content with the given id exists
   * @param user {@link IAuthenticatedUser} the user making the request.
   * @param id contentID that is used to query the content
   * @return true if the content exists
   */
  boolean contentExists(
      IAuthenticatedUser user,
      int id
  );

  void auditUpdateTask(IAuthenticatedUser user, ITask task);

  /**
   * Unlike the verify methods, this reports access as a Boolean per ID instead of throwing.
   */
  Map<Integer, Boolean> getReadPermissionsForStepIds(IAuthenticatedUser user, List<LinkedTaskStepEntity> linkedTaskSteps);

  /**
   * Since the content doesn't exist anymore, continue the linked task job.  It's up to the
   * caller of this method to check if this is true and handle accordingly.
   *
   * @param svcProcessUser  {@link IAuthenticatedUser} the user making the request.
   * @param linkedTaskStep  the LinkedTaskStepEntity that represents this content.
   */
  void handleDownstreamFailedStep(IAuthenticatedUser svcProcessUser, LinkedTaskStepEntity linkedTaskStep);

  /**
   * A fixed three-entry answer for run, delete and edit of a linked task. The constructor is
   * private, so instances come only from the Builder.
   */
  public static class LinkedTaskContentUserActions {

    /**
     * Always holds exactly these three keys. Values are never null because they come from
     * primitive booleans.
     */
    private final Map<ContentAction, Boolean> m_actionMap;

    /**
     * Outside code must go through the Builder, which supplies a default for every flag.
     */
    private LinkedTaskContentUserActions(
        boolean canRun,
        boolean canDelete,
        boolean canEdit
    ) {
      final ImmutableMap.Builder<ContentAction, Boolean> builder =
          new ImmutableMap.Builder<>();
      // ImmutableMap.Builder rejects duplicate keys at build, so each ContentAction is put exactly
      // once. Iteration order follows put order: run, delete, edit.
      m_actionMap = builder
          .put(ContentAction.RUN_LINKED_TASK, canRun)
          .put(ContentAction.DELETE_LINKED_TASK, canDelete)
          .put(ContentAction.EDIT_LINKED_TASK, canEdit)
          .build();
    }

    /**
     * Returns the map itself. It is immutable, so callers cannot change the recorded actions
     * through it.
     */
    Map<ContentAction, Boolean> getMap() {
      return this.m_actionMap;
    }

    /**
     * Package-private, so only code in this package creates these answers.
     */
    static class Builder {

      /**
       * Every action defaults to false, so an action that is never set is reported as not allowed.
       */
      private boolean m_runAction = false;
      private boolean m_deleteAction = false;
      private boolean m_editAction = false;

      Builder withRunAction(boolean runAction) {
        m_runAction = runAction;
        return this;
      }

      Builder withDeleteAction(boolean deleteAction) {
        m_deleteAction = deleteAction;
        return this;
      }

      Builder withEditAction(boolean editAction) {
        m_editAction = editAction;
        return this;
      }

      /**
       * Each build takes the current flag values, so one builder can produce several instances.
       */
      LinkedTaskContentUserActions build() {
        return new LinkedTaskContentUserActions(m_runAction, m_deleteAction, m_editAction);
      }
    }
  }
}
