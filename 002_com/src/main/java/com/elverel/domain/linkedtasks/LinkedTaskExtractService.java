/*
 * Handles the Extract step content type by rejecting every operation: each method of the content
 * service contract throws UnsupportedOperationException with the same message, and only
 * getHandledContentType returns a value. Because it is a Spring component, the content service
 * factory still maps Extract to it, so lookups for Extract steps succeed and the failure surfaces
 * only when a method is called.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.subscriptions.SubscriptionParams;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkedTaskExtractService implements ILinkedTaskContentService {

  protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskExtractService.class);

  /**
   * Nothing is injected; the annotated no-argument constructor lets Spring build the bean
   * directly.
   */
  @Autowired
  public LinkedTaskExtractService() {
  }

  @Override
  public ILinkedTaskStep.ContentType getHandledContentType() {
    // The factory keys its map on this value with Collectors.toMap, which throws
    // IllegalStateException on a duplicate key, so no other content service bean may also return
    // Extract.
    return ILinkedTaskStep.ContentType.Extract;
  }

  @Override
  public void verifySchedulePermissions(IAuthenticatedUser user, int extractId) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void verifyRunPermissionsForContent(IAuthenticatedUser user, List<Integer> extractIds) {
    // Example: a linked task whose steps hold Extract content ids 5 and 9 reaches here from the
    // permission manager's run check as the list [5, 9], and the whole check fails; a service
    // process user or system admin of the task's site never gets this far.
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public BackgroundJobParams.Builder setPropertiesOnJobBuilder(int siteId, int flowId,
      ITask flowTask, BackgroundJobParams.Builder backgroundJobParamsBuilder) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void addDataQualityWarning(IAuthenticatedUser user, int contentId, boolean isSevere,
      String dqwMessage) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public IBackgroundJob enqueueBackgroundJobForStep(IAuthenticatedUser svcProcessUser,
      LinkedTaskStepEntity linkedTaskStep) {
    // Any attempt to start a background job for an Extract step ends here, so no job is created.
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public int createTask(IAuthenticatedUser user, TaskParams taskParams, Boolean sendEmailWhenDone,
      SubscriptionParams subscriptionParams, int nonActionableScheduleId) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void updateTask(IAuthenticatedUser user, TaskParams taskParams, int flowId, int taskId,
      Boolean sendEmailWhenDone, SubscriptionParams subscriptionParams) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void deleteTask(IAuthenticatedUser user, int taskId) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public LinkedTaskContentUserActions getUserActions(IAuthenticatedUser user, int id) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void resumeLinkedTasksSteps(IAuthenticatedUser user, List<Integer> taskIds) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public boolean contentExists(IAuthenticatedUser user, int id) {
    // Throws instead of returning false, so the read permission check fails here for Extract
    // content if it reaches its existence filter.
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void auditUpdateTask(IAuthenticatedUser user, ITask task) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public Map<Integer, Boolean> getReadPermissionsForStepIds(IAuthenticatedUser user,
      List<LinkedTaskStepEntity> linkedTaskSteps) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }

  @Override
  public void handleDownstreamFailedStep(IAuthenticatedUser svcProcessUser,
      LinkedTaskStepEntity step) {
    throw new UnsupportedOperationException(
        "Linked tasks do not yet handle extract tasks.");
  }
}
